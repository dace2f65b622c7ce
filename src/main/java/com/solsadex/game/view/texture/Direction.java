package com.solsadex.game.view.texture;

import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;

/**
 * The eight ways a unit faces, clockwise from north, with y growing up the screen (north), as
 * the renderer draws the map and the GUI places its joystick's up and down arrows. Sent over the
 * network by ordinal, so the order stays. The name in lower case ends texture names ("walk_sw").
 */
public enum Direction {
    N(0, 1), NE(1, 1), E(1, 0), SE(1, -1), S(0, -1), SW(-1, -1), W(-1, 0), NW(-1, 1);

    private final V2d vector;

    Direction(int x, int y) {
        vector = new ConstantV2d(x, y);
    }

    /**
     * The one-cell step this way, e.g. (-1,-1) for SW; it cannot be changed.
     */
    public V2d getVector() {
        return vector;
    }

    public String getDirectionName() {
        return name().toLowerCase();
    }

    /**
     * The way from "from" to "to", by the nearest of the eight 45-degree sectors; S when they are
     * the same point.
     */
    public static Direction getDirection(V2d from, V2d to) {
        int dx = to.getX() - from.getX();
        int dy = to.getY() - from.getY();
        if (dx == 0 && dy == 0) {
            return S;
        }
        // 0 degrees is north, turning clockwise (east is 90).
        double angle = Math.toDegrees(Math.atan2(dx, dy));
        int sector = (int) Math.round((angle < 0 ? angle + 360 : angle) / 45) % 8;
        return values()[sector];
    }
}
