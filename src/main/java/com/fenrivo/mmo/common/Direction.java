package com.fenrivo.mmo.common;

import com.fenrivo.mmo.common.util.V2d;

import java.util.Locale;

/**
 * The eight compass directions in clockwise order from north (y grows northwards), and O for no
 * direction. The id is the position in that order; names are lower case ("ne"), as texture names
 * use them ("walk_ne").
 */
public enum Direction {
    N, NE, E, SE, S, SW, W, NW, O;

    public int getDirectionId() {
        return ordinal();
    }

    public String getDirectionName() {
        return name().toLowerCase(Locale.ENGLISH);
    }

    /**
     * The direction of the step from one point to another: a pure axis when the other axis is
     * less than half as long (from (0,0) to (5,2) is E), else the diagonal; O when the points are
     * equal.
     */
    public static Direction getDirection(V2d from, V2d to) {
        int dx = to.getX() - from.getX();
        int dy = to.getY() - from.getY();
        if (2 * Math.abs(dy) < Math.abs(dx)) {
            dy = 0;
        } else if (2 * Math.abs(dx) < Math.abs(dy)) {
            dx = 0;
        }
        if (dy > 0) {
            return dx > 0 ? NE : dx < 0 ? NW : N;
        } else if (dy < 0) {
            return dx > 0 ? SE : dx < 0 ? SW : S;
        }
        return dx > 0 ? E : dx < 0 ? W : O;
    }
}
