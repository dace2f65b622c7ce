package com.solsadex.game.model.ui;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.GameContext;
import com.solsadex.game.model.Playable;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextInfo;

/**
 * A text on the screen (not shiftable unless set so). Made without a position it is placed
 * relative to what it is added to (callers set the offset); made at a position it stands there on
 * the screen, unless the caller makes it relative. Changing the text or colour keeps the rest of
 * the style.
 */
public class TextLabel extends Playable implements TextWidget {

	public TextLabel(GameContext ctx, TextInfo textInfo) {
		this(ctx, textInfo, new V2d());
		spriteModel.setContainsRelativePositioning(true);
	}

	public TextLabel(GameContext ctx, TextInfo textInfo, V2d position) {
		super(ctx);
		spriteModel = new SpriteModel(textInfo, new V2d(position), false);
		spriteModel.setShiftable(false);
	}

	@Override
	public void setText(String text) {
		setText(text, getColor());
	}

	public void setText(String text, int color) {
		TextInfo old = spriteModel.getTextInfo();
		if (old.getText().equals(text) && old.getColor() == color) {
			return;
		}
		TextInfo textInfo = new TextInfo(text, old.getFontSize(), color, old.getFont(), old.getAlign(),
				old.getBackgroundColor(), old.isVCentered());
		textInfo.setSpaceBetweenLines(old.getSpaceBetweenLines());
		textInfo.setScaleX(old.getTextScaleX());
		spriteModel.setTextInfo(textInfo);
	}

	public String getText() {
		return spriteModel.getTextInfo().getText();
	}

	public int getColor() {
		return spriteModel.getTextInfo().getColor();
	}

	public void setColor(int color) {
		setText(getText(), color);
	}
}
