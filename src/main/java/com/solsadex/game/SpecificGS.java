/*
 * Compile-time constants shared across the game: debug and obstacle-display switches, the protocol
 * number, the map folder and suffix, a spell animation length and two message keys.
 */
package com.solsadex.game;

public class SpecificGS
{
    public static final boolean DEBUG = false;
    public static final int PROTOCOL_VERSION = 101;
    public static final String MAP_DIRECTORY = "maps";
    public static final String MAP_SUFFIX = ".tileset";
    public static final long SPELL_ANIMATION_LENGTH = 4800;
    public static final boolean SHOW_OBSTACLES = false;
    public static final String STORAGE_IS_FULL = "STORAGE_IS_FULL";
    public static final String LEVEL_UPGRADED = "LEVEL_UPGRADED";
}
