package com.solsadex.game.util;

import com.fenrivo.mmo.common.util.V2d;

/**
 * Distances, angles and hit tests on the game's integer vectors.
 */
public class Calculator {

    public static double calcDistance(V2d a, V2d b) {
        return calcDistance(a, b.getX(), b.getY());
    }

    public static double calcDistance(V2d a, int x, int y) {
        return Math.hypot(x - a.getX(), y - a.getY());
    }

    /**
     * The angle of the line from "from" to "to" in degrees, 0 up to (not including) 360: 0 points
     * along +x, 90 along +y (up the screen).
     */
    public static double calcAngel(V2d from, V2d to) {
        double angle = Math.toDegrees(Math.atan2(to.getY() - from.getY(), to.getX() - from.getX()));
        return angle < 0 ? angle + 360 : angle;
    }

    /**
     * True when point lies in the box of that size centred on centre, edges included.
     */
    public static boolean contains(V2d centre, V2d size, V2d point) {
        return Math.abs(point.getX() - centre.getX()) * 2 <= size.getX()
                && Math.abs(point.getY() - centre.getY()) * 2 <= size.getY();
    }
}
