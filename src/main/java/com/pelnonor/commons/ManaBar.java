/*
 * Shows mana as one frame of the MANA sheet, chosen from the ratio of current to maximum mana.
 */
package com.pelnonor.commons;

import com.solsadex.game.GameContext;
import com.solsadex.game.model.Playable;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextureInfo;

public class ManaBar extends Playable {

    public static final int MAX_LEVEL = 7;

    private int maxMana;

    public ManaBar(GameContext gameContext, int maxMana) {
        super(gameContext);
        this.maxMana = maxMana;

        spriteModel = new SpriteModel(new TextureInfo(RpgPack.MANA, 0), V2d.V0, true);
        setMana(maxMana);
    }

    public void setMana(int mana) {
        if (mana > 0) {
            // Integer division runs before Math.round, so 5 of 10 mana gives frame 3 (35 / 10).
            // Mana of 0 or less leaves the previous frame.
            spriteModel.setTextureNumber(Math.round(mana * MAX_LEVEL / maxMana));
        }
    }

    public void setMaxMana(int maxMana) {
        // Does not redraw; the new maximum takes effect on the next setMana call.
        this.maxMana = maxMana;
    }

    public void setPosition(V2d position) {
        spriteModel.setPosition(position);
    }
}
