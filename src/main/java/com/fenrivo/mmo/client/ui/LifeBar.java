package com.fenrivo.mmo.client.ui;

import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.view.texture.TextureInfo;

/**
 * The small life bar over an entity: the life in steps (7 is full) picks the frame of the life
 * texture.
 */
public class LifeBar extends Icon {
    private int life;

    public LifeBar(GameContext ctx, int life) {
        super(ctx, new TextureInfo(CommonPack.LIFE, 0));
        setLife(life);
    }

    public int getLife() {
        return life;
    }

    public void setLife(int life) {
        this.life = life;
        spriteModel.setTextureNumber(life);
    }
}
