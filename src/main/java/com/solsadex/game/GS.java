package com.solsadex.game;

/**
 * Global switches of the game.
 */
public class GS
{
    public static final boolean DEBUG = false;
    /**
     * Set in a map editor build: it shows the editor-only skeleton textures.
     */
    public static final boolean EDITOR = false;
    /**
     * Milliseconds a dead unit stays on the map; Scenario shortens it outside FT.
     */
    public static int DEATH_TIME = 30000;
}
