package com.solsadex.game.view.model;

/**
 * Changes a sprite over time (its frame or its position); SpriteModel calls update() each frame
 * and setSpriteModel when the modifier is attached.
 */
public interface SpriteModifier {

    void update();

    void setSpriteModel(SpriteModel spriteModel);
}
