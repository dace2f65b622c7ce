/*
 * Displays a gold amount as an icon with a number label attached as a child. The texture, the
 * label's offset and font size, and the icon's requested size each depend on the LogicGS.isOmega
 * and LogicGS.isAlpha modes. setNumber replaces the shown value, and addNumber adds a delta to the
 * label's current value.
 */
package com.pelnonor.commons;

import com.pelnonor.logic.LogicGS;
import com.solsadex.game.GameContext;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.Icon;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextureInfo;

public class GoldCounter extends Icon {

	private com.solsadex.game.model.ui.Number goldNumber;

	public GoldCounter(GameContext ctx, long gold, int iconSize, boolean vertical, FontType fontType) {
		super(ctx, LogicGS.isOmega() ? new TextureInfo(RpgPack.UI_ICONS, 7) : LogicGS.isAlpha() ? new TextureInfo(RpgPack.CASH_WIDGET)
				: new TextureInfo(RpgPack.ITEMS1, 2), V2d.V0, false);

		V2d pos;
		if (vertical) {
			// A vertical layout centres the label and shifts it half an icon on the y axis; for
			// example, an iconSize of 48 gives an offset of (0, -24).
			pos = new V2d(0, -iconSize / 2);
		} else {
			pos = new V2d((LogicGS.isAlphaOrOmega() ? 0.6 : 0.5) * iconSize, 0);
		}
		
		// The font size is the full icon size in alpha-or-omega mode, otherwise a third (vertical)
		// or half of it using integer division; for example, iconSize 50 in vertical mode gives
		// 16.
		goldNumber = new com.solsadex.game.model.ui.Number(ctx, pos, gold, fontType, (int) (LogicGS.isAlphaOrOmega() ? iconSize * 1.0 : vertical ? iconSize / 3 : iconSize / 2),
				vertical ? TextAlign.CENTER : TextAlign.LEFT, true, "");

		if (LogicGS.isAlpha()) {
			// Alpha mode requests a 2:1 box, so iconSize 40 becomes 280x140.
			getSpriteModel().setRequestedSize(new V2d(iconSize * 7, iconSize * 3.5));
		} else {
			getSpriteModel().setRequestedSize(new V2d(iconSize));
		}
		add(goldNumber);
	}

	public GoldCounter(GameContext ctx, long gold, int iconSize) {
		this(ctx, gold, iconSize, false, FontType.BLACK);
	}
	
	public void setNumber(long gold) {
		goldNumber.setNumber(gold);
	}
	
	public void addNumber(long number) {
		goldNumber.setNumber(goldNumber.getNumber() + number);
	}
}
