/*
 * Keeps one sprite whose frame setMana picks from the mana as a share of maxMana, while callers
 * set its position and maximum.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.model.SpriteModel;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;

/**
 * The mana bar over an entity: the mana in 7 steps picks the frame of the mana texture.
 */
public class ManaBar extends Playable {

    public static final int MAX_LEVEL = 7;

    private int maxMana;

    public ManaBar(GameContext gameContext, int maxMana) {
        super(gameContext);
        this.maxMana = maxMana;

        spriteModel = new SpriteModel(new TextureInfo(CommonPack.MANA, 0), ConstantV2d.V0, true);
        setMana(maxMana);
    }

    public void setMana(int mana) {
        // Mana of 0 or less keeps the frame already shown.
        if (mana > 0) {
            // Integer division floors before the round: mana 50 of 100 gives 350 / 100 = 3, so
            // frame 3.
            spriteModel.setTextureNumber(Math.round(mana * MAX_LEVEL / maxMana));
        }
    }

    /**
     * The shown frame changes only at the next setMana.
     */
    public void setMaxMana(int maxMana) {
        this.maxMana = maxMana;
    }

    public void setPosition(V2d position) {
        spriteModel.setPosition(position);
    }
}
