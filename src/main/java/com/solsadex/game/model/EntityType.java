package com.solsadex.game.model;

/**
 * The kind of an entity; an enemy kind is made harder by the game's difficulty.
 */
public interface EntityType {
    boolean isEnemy();
}
