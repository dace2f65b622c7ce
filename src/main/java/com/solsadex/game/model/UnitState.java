package com.solsadex.game.model;

/**
 * What a unit is doing (UnitStateDefinitions lists them); its textures depend on it.
 */
public interface UnitState {
}
