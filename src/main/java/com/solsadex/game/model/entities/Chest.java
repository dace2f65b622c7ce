/*
 * Building that shows being opened or damaged by stepping its sprite's texture number.
 */
package com.solsadex.game.model.entities;

import com.pelnonor.logic.SoundDefinitions;
import com.solsadex.game.GameContext;

/**
 * An object that can be opened.
 *
 */
public class Chest extends Building {

    public Chest(GameContext gameContext) {
        super(gameContext);
    }

    public void setOpened() {
        // Moves to the next texture frame, then plays the open sound.
        spriteModel.setTextureNumber(spriteModel.getTextureNumber() + 1);
        ctx.getEffectsManager().playSound(SoundDefinitions.OPEN);
    }

    @Override
	public void changeLife(int life) {
        // Adds life to the texture number instead of tracking health, so a call with 2 moves two
        // frames.
        spriteModel.setTextureNumber(spriteModel.getTextureNumber() + life);
	}

}
