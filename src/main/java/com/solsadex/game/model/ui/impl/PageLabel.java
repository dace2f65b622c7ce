/*
 * Builds a "current / total" page indicator. This label draws the slash, and two child labels 0.7
 * × size to its left and right hold the numbers, using relative positioning. In alpha builds a
 * frame icon of 3 × 1.5 size is added before the numbers. For example, size 20 puts the numbers at
 * −14 and +14 with a 60×30 frame.
 */
package com.solsadex.game.model.ui.impl;

import com.pelnonor.logic.LogicGS;
import com.solsadex.game.GameContext;
import com.solsadex.game.alpha.AlphaPack;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.TextLabel;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

public class PageLabel extends TextLabel {

	public PageLabel(GameContext ctx, int size, int currentPage, int totalPages, V2d position) {
		super(ctx, new TextInfo("/", size, LogicGS.getDefaultFontColor(), LogicGS.getDefaultBoldFont(),
				TextAlign.CENTER, 0, true), position);
		getSpriteModel().setContainsRelativePositioning(true);

		final TextLabel currentPageLabel = new TextLabel(ctx, new TextInfo(String.valueOf(currentPage), size,
				LogicGS.getDefaultFontColor(), LogicGS.getDefaultBoldFont(),
				TextAlign.CENTER, 0, true), new V2d(-size * 0.7, 0));

		final TextLabel totalPagesLabel = new TextLabel(ctx, new TextInfo(String.valueOf(totalPages), size,
				LogicGS.getDefaultFontColor(), LogicGS.getDefaultBoldFont(),
				TextAlign.CENTER, 0, true), new V2d(size * 0.7, 0));

		currentPageLabel.getSpriteModel().setContainsRelativePositioning(true);
		totalPagesLabel.getSpriteModel().setContainsRelativePositioning(true);

		if (LogicGS.isAlpha()) {
			Icon icon = new Icon(ctx, new TextureInfo(AlphaPack.PAGE_LABEL_FRAME), V2d.V0,
					false);
			icon.getSpriteModel().setRequestedSize(new V2d(3 * size, 1.5 * size));
			playables.add(icon);
		}
		playables.add(currentPageLabel);
		playables.add(totalPagesLabel);
	}

}
