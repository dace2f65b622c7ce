package com.fenrivo.mmo.common;

/**
 * The game flavour; settings.json names it in GAME_TYPE (ClientGS reads it with valueOf).
 */
public enum GAME {
    MMO, OMEGA, MMORTS
}
