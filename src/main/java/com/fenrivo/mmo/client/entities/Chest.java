/*
 * Building whose look is driven by the sprite's texture number: opening advances it by one and
 * plays the open sound, and a life change shifts it by the given value.
 */
package com.fenrivo.mmo.client.entities;

import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.SoundDefinitions;

public class Chest extends Building {

    public Chest(GameContext ctx) {
        super(ctx);
    }

    public void setOpened() {
        spriteModel.setTextureNumber(spriteModel.getTextureNumber() + 1);
        ctx.getEffectsManager().playSound(SoundDefinitions.OPEN.getName());
    }

    @Override
    public void changeLife(int value) {
        spriteModel.setTextureNumber(spriteModel.getTextureNumber() + value);
    }
}
