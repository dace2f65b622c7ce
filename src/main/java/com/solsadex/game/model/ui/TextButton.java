/*
 * Lays a text label over a button. The caller's TextInfo is set to centred and vertically centred
 * before the label is built from it, and setText passes straight to that label.
 */
package com.solsadex.game.model.ui;

import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.GameContext;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

/**
 * A button with a text centred on it.
 */
public class TextButton extends Button implements TextWidget {

	private final TextLabel label;

	public TextButton(GameContext ctx, TextureInfo textureInfo, TextInfo textInfo) {
		super(ctx, textureInfo);
		// This changes the caller's own TextInfo object.
		textInfo.setAlign(TextAlign.CENTER);
		textInfo.setVCentered(true);
		label = new TextLabel(ctx, textInfo);
		playables.add(label);
	}

	@Override
	public void setText(String text) {
		label.setText(text);
	}
}
