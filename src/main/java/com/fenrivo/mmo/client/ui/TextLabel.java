package com.fenrivo.mmo.client.ui;

import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.view.model.SpriteModel;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;

/**
 * A text on the screen, which can be clicked. Without a position it sits relative to its parent at
 * the parent's centre; with one it sits at that place on the screen. GameScreen draws the text
 * from its position by its alignment (the top edge, or the middle when vertically centred) and
 * sets the sprite's requested size to the laid-out text, which is also the clickable area.
 */
public class TextLabel extends Button {

    public TextLabel(GameContext ctx, TextInfo textInfo) {
        super(ctx, new SpriteModel(textInfo, ConstantV2d.V0, true));
    }

    public TextLabel(GameContext ctx, TextInfo textInfo, V2d position) {
        super(ctx, new SpriteModel(textInfo, position));
    }

    public void onClickListener(OnClickListener onClickListener) {
        setOnClickListener(onClickListener);
    }

    public String getText() {
        return spriteModel.getTextInfo().getText();
    }

    public int getColor() {
        return spriteModel.getTextInfo().getColor();
    }

    public void setText(String text) {
        setText(text, getColor());
    }

    public void setText(String text, int color) {
        TextInfo old = spriteModel.getTextInfo();
        replaceTextInfo(text, old.getFontSize(), color);
    }

    public void setTextSize(int size) {
        TextInfo old = spriteModel.getTextInfo();
        replaceTextInfo(old.getText(), size, old.getColor());
    }

    /**
     * Text, size and colour are fixed in a TextInfo, so a new one takes the old one's styling; its
     * empty private data makes GameScreen lay the text out again.
     */
    private void replaceTextInfo(String text, int size, int color) {
        TextInfo old = spriteModel.getTextInfo();
        TextInfo textInfo = new TextInfo(text, size, color, old.getFont(), old.getAlign(), old.getBackgroundColor(),
                old.isVCentered(), old.getBorderColor());
        textInfo.setSpaceBetweenLines(old.getSpaceBetweenLines());
        textInfo.setScaleX(old.getTextScaleX());
        textInfo.setShadow(old.getShadow());
        spriteModel.setTextInfo(textInfo);
    }

    @Override
    protected V2f getCenter(V2f position) {
        TextInfo textInfo = spriteModel.getTextInfo();
        V2d size = spriteModel.getRequestedSize();
        float x = position.getX();
        switch (textInfo.getAlign()) {
            case LEFT:
                x += size.getX() / 2f;
                break;
            case RIGHT:
                x -= size.getX() / 2f;
                break;
            default:
                break;
        }
        return new V2f(x, textInfo.isVCentered() ? position.getY() : position.getY() - size.getY() / 2f);
    }
}
