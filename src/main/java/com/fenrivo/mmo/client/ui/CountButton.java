package com.fenrivo.mmo.client.ui;

import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.util.V2d;

/**
 * A button that shows a count below its centre while the count is above 1.
 */
public class CountButton extends Button {

    private Number number;
    private int count = 1;

    public CountButton(GameContext ctx, TextureInfo texture, V2d position) {
        super(ctx, texture, position, false);
    }

    /**
     * The number label exists only while count is above 1. It is created on first need and removed
     * when count drops to 1 or below.
     */
    public void setCount(int count) {
        this.count = count;
        if (count > 1) {
            if (number == null) {
                // Label sits a quarter icon off centre on y. With a 96 px icon that is -24, and
                // the font is 32 (Omega) or 24.
                number = new Number(ctx, new V2d(0, -UIHelper.getIconSize().getX() / 4), count,
                        GS.isOmega() ? FontType.OMEGA_BOLD : FontType.BLACK,
                        UIHelper.getIconSize().getX() / (GS.isOmega() ? 3 : 4), TextAlign.CENTER);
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

    public int getCount() {
        return count;
    }
}
