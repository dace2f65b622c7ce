package com.fenrivo.mmo.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The game's log: debug lines at FINE, errors at SEVERE, on the "com.fenrivo.mmo" logger.
 */
public class L {
    private static final Logger LOGGER = Logger.getLogger("com.fenrivo.mmo");

    public static void d(String msg) {
        LOGGER.fine(msg);
    }

    public static void d(String msg, Throwable e) {
        LOGGER.log(Level.FINE, msg, e);
    }

    public static void error(String msg, Throwable e) {
        LOGGER.log(Level.SEVERE, msg, e);
    }
}
