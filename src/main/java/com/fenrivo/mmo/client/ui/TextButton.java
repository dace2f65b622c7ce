/*
 * Puts a TextLabel child on a button, centring the given TextInfo both ways so the text sits on
 * the button's middle.
 */
package com.fenrivo.mmo.client.ui;

import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;

/**
 * A button with a text centred on it.
 */
public class TextButton extends Button {
    private final TextLabel label;

    public TextButton(GameContext ctx, TextureInfo textureInfo, TextInfo textInfo) {
        super(ctx, textureInfo);
        // The caller's TextInfo is changed in place before the label takes it.
        textInfo.setAlign(TextAlign.CENTER);
        textInfo.setVCentered(true);
        label = new TextLabel(ctx, textInfo);
        add(label);
    }

    public void setText(String text) {
        label.setText(text);
    }
}
