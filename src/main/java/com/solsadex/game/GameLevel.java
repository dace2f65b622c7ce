package com.solsadex.game;

/**
 * The content of a level beside its map (SpecificGameLevel holds its entities and NPCs).
 */
public abstract class GameLevel {
}
