/*
 * Holds the settings for drawing one piece of text. The text, font size and color are fixed at
 * construction. Font, alignment, background and border colors, vertical centering, line spacing,
 * horizontal scale and shadow offset can be changed afterwards. Every shorter constructor
 * delegates to the eight-argument one, which fills omitted values with LEFT alignment, a null
 * font, zero background and border colors and no vertical centering. A measured size and an opaque
 * private-data slot are written separately through setSize and setPrivateData.
 */
package com.fenrivo.mmo.client.view.texture;

import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;

public class TextInfo {

    /**
     * Defaults to 0 and is only changed through setSpaceBetweenLines.
     */
    private float spaceBetweenLines = 0;
    private final String text;
    private final int fontSize;
    private final int color;
    private String font;
    private TextAlign align;
    private Object privateData;
    /**
     * Both stay 0 unless given to a constructor or setter; the shorter constructors always pass 0.
     */
    private int backgroundColor,borderColor;
    private boolean vCentered;
    /**
     * Final and mutated in place by setSize, so a V2d obtained earlier from getSize reflects later
     * setSize calls.
     */
    private final V2d size = new V2d();
    /**
     * Starts at 1 and is read back through getTextScaleX, which pairs with setScaleX despite the
     * different name.
     */
    private float scaleX=1;
    /**
     * Stays null until setShadow is called; no constructor sets it.
     */
    private V2f shadow;

    /**
     * The full constructor; the others end here, and the boolean argument becomes vCentered.
     */
    public TextInfo(String text, int fontSize, int color, String font, TextAlign align, int backgroundColor, boolean centered, int borderColor){
        this.text = text;
        this.fontSize = fontSize;
        this.color = color;
        this.font = font;
        this.align = align;
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
        this.vCentered = centered;
    }

    public TextInfo(String text, int fontSize, int color, String font, TextAlign align, int backgroundColor, boolean centered) {
        this(text, fontSize, color, font, align, backgroundColor, centered, 0);
    }

    public TextInfo(String text, int fontSize, int color, String font, TextAlign align, int backgroundColor) {
        this(text, fontSize, color, font, align, backgroundColor, false, 0);
    }

    public TextInfo(String text, int fontSize, int color, String font) {
        this(text, fontSize, color, font, TextAlign.LEFT, 0, false, 0);
    }

    public TextInfo(String text, int fontSize, int color) {
        this(text, fontSize, color, null, TextAlign.LEFT, 0, false, 0);
    }
    public TextInfo(String text, int fontSize, int color, TextAlign align) {
        this(text, fontSize, color, null, align, 0, false, 0);
    }
    public TextInfo(String text, int fontSize, int color, String font, TextAlign align) {
        this(text, fontSize, color, font, align, 0, false, 0);
    }

    public String getText(){
        return text;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public Object getPrivateData() {
        return privateData;
    }

    public void setPrivateData(Object privateData) {
        this.privateData = privateData;
    }

    /**
     * Returns the internal V2d itself, so changes made by a caller alter this TextInfo's size.
     */
    public V2d getSize() {
        return size;
    }

    public int getColor() {
        return color;
    }
    /**
     * Writes into the existing size object instead of replacing it; getWidth and getHeight read
     * its x and y.
     */
    public void setSize(int x, int y){
        size.setXY(x, y);
    }
    public int getFontSize() {
        return fontSize;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isVCentered() {
        return vCentered;
    }

    public void setVCentered(boolean vCentered) {
        this.vCentered = vCentered;
    }

    public int getWidth() {
        return size.getX();
    }

    public int getHeight() {
        return size.getY();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public TextAlign getAlign() {
        return align;
    }

    public void setAlign(TextAlign align) {
        this.align = align;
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

    public void setShadow(V2f shadow) {
        this.shadow = shadow;
    }

    public V2f getShadow() {
        return shadow;
    }
}
