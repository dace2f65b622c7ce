/*
 * Button that can show a count over its icon. The Number label exists only while the count is
 * above one, and it is added to or removed from the button's playables whenever the count changes.
 */
package com.solsadex.game;

import com.pelnonor.logic.LogicGS;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.Number;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextureInfo;

public class CountButton extends Button {

	private Number number;
	private int count = 1;

	public CountButton(GameContext ctx, TextureInfo texture, V2d size) {
		super(ctx, texture, size, false);
	}

	public void setCount(int count) {
		this.count = count;
		if (count > 1) {
			if (number == null) {
				// The label is offset on y by a quarter of the icon width. When
				// LogicGS.isAlphaOrOmega() holds, it uses the bold Omega font at a third of the
				// icon width; otherwise it uses a black font at a quarter.
				number = new Number(ctx, new V2d(0, -UIHelper.getIconSize().getX() / 4), count,
						LogicGS.isAlphaOrOmega() ? FontType.OMEGA_BOLD : FontType.BLACK,
						UIHelper.getIconSize().getX() / (LogicGS.isAlphaOrOmega() ? 3 : 4), TextAlign.CENTER);
				playables.add(number);
			} else {
				number.setNumber(count);
			}
		} else {
			if (number != null) {
				playables.remove(number);
				number = null;
			}
		}
	}

	public void incCount() {
		// The pre-increment updates the field first, so setCount gets the new value: a count of 1
		// becomes 2 and the label appears.
		setCount(++count);
	}

	public int getCount() {
		return count;
	}

}
