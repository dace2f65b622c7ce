package com.fenrivo.mmo.common;

/**
 * Game-wide state shared by client and common code: the flavour being played, set by
 * ClientGS.init.
 */
public class GS {

    public static GAME gameType;

    public static boolean isFT() {
        return gameType == GAME.MMO;
    }

    public static boolean isMMORTS() {
        return gameType == GAME.MMORTS;
    }

    public static boolean isOmega() {
        return gameType == GAME.OMEGA;
    }
}
