package com.solsadex.game.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The game's log. The tag is the object that logs (or its class); its class name names the
 * logger. Debug lines are logged at FINE, errors at SEVERE.
 */
public class L {

    private static Logger logger(Object tag) {
        Class<?> cls = tag instanceof Class ? (Class<?>) tag : tag.getClass();
        return Logger.getLogger(cls.getName());
    }

    public static void d(Object tag, String msg) {
        logger(tag).fine(msg);
    }

    public static void d(Object tag, String msg, Throwable e) {
        logger(tag).log(Level.FINE, msg, e);
    }

    public static void error(Object tag, String msg) {
        logger(tag).severe(msg);
    }

    public static void error(Object tag, String msg, Throwable e) {
        logger(tag).log(Level.SEVERE, msg, e);
    }
}
