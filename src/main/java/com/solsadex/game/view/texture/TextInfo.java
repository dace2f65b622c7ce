package com.solsadex.game.view.texture;

import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.model.TextureState;

/**
 * A text the engine draws into a texture, with its styling. Text, font size and colour are fixed
 * at construction. The engine sets the size of the drawn texture (setSize) when it draws it.
 */
public class TextInfo implements Texture {

    private final String text;
    private final int fontSize;
    private final int color;
    private final String font;
    private TextAlign align;
    private int backgroundColor;
    // No caller outlines a text, so this stays 0 (no outline).
    private int borderColor;
    private boolean vCentered;
    // 1 puts each line one line height under the one before.
    private float spaceBetweenLines = 1;
    private float scaleX = 1;
    private final V2d size = new V2d();
    private int privateData;
    private TextureState loaded = TextureState.UNLOADED;

    /**
     * The shorter constructors give font null, align LEFT, background 0 and vCentered false for
     * whatever they omit.
     */
    public TextInfo(String text, int fontSize, int color, String font, TextAlign align, int backgroundColor, boolean vCentered) {
        this.text = text;
        this.fontSize = fontSize;
        this.color = color;
        this.font = font;
        this.align = align;
        this.backgroundColor = backgroundColor;
        this.vCentered = vCentered;
    }

    public TextInfo(String text, int fontSize, int color, String font, TextAlign align) {
        this(text, fontSize, color, font, align, 0, false);
    }

    public TextInfo(String text, int fontSize, int color, String font) {
        this(text, fontSize, color, font, TextAlign.LEFT);
    }

    public TextInfo(String text, int fontSize, int color) {
        this(text, fontSize, color, null);
    }

    public String getText() {
        return text;
    }

    public String getFont() {
        return font;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getColor() {
        return color;
    }

    public TextAlign getAlign() {
        return align;
    }

    public void setAlign(TextAlign align) {
        this.align = align;
    }

    public boolean isVCentered() {
        return vCentered;
    }

    public void setVCentered(boolean vCentered) {
        this.vCentered = vCentered;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public float getSpaceBetweenLines() {
        return spaceBetweenLines;
    }

    public void setSpaceBetweenLines(float spaceBetweenLines) {
        this.spaceBetweenLines = spaceBetweenLines;
    }

    public float getTextScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    /**
     * The live size of the drawn texture, (0,0) until the engine has drawn it.
     */
    public V2d getSize() {
        return size;
    }

    public void setSize(int width, int height) {
        size.setXY(width, height);
    }

    @Override
    public int getWidth() {
        return size.getX();
    }

    @Override
    public int getHeight() {
        return size.getY();
    }

    @Override
    public int getPrivateData() {
        return privateData;
    }

    @Override
    public void setPrivateData(int data) {
        privateData = data;
    }

    @Override
    public TextureState isLoaded() {
        return loaded;
    }

    @Override
    public void setLoaded(TextureState state) {
        loaded = state;
    }
}
