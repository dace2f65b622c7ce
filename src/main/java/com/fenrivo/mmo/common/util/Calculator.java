package com.fenrivo.mmo.common.util;

/**
 * Geometry of boxes given by their centre and size (contains, hasIntersection) or by their lower
 * left corner (contains2). Edges count as inside, but for contains2 only the near ones.
 */
public class Calculator {

    public static boolean contains(V2d center, V2d size, V2d point) {
        return contains(center.getX(), center.getY(), size, point.getX(), point.getY());
    }

    public static boolean contains(V2f center, V2d size, V2d point) {
        return contains(center.getX(), center.getY(), size, point.getX(), point.getY());
    }

    public static boolean contains(V2f center, V2d size, V2f point) {
        return contains(center.getX(), center.getY(), size, point.getX(), point.getY());
    }

    /**
     * True when any part of the second box lies in the first one (the camera and a sprite).
     */
    public static boolean contains(V2f center, V2d size, V2f center2, V2d size2) {
        return hasIntersection(center2, size2, center, size);
    }

    public static boolean hasIntersection(V2f center, V2d size, V2f center2, V2d size2) {
        return Math.abs(center.getX() - center2.getX()) * 2 <= size.getX() + size2.getX()
                && Math.abs(center.getY() - center2.getY()) * 2 <= size.getY() + size2.getY();
    }

    /**
     * The box starts at corner and spans size; the far edges are outside, so a tile at (2,3) of
     * size (1,1) contains (2,3) only.
     */
    public static boolean contains2(V2d corner, V2d size, V2d point) {
        return point.getX() >= corner.getX() && point.getX() < corner.getX() + size.getX()
                && point.getY() >= corner.getY() && point.getY() < corner.getY() + size.getY();
    }

    public static double calcDistance(V2d a, V2d b) {
        return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
    }

    private static boolean contains(float x, float y, V2d size, float px, float py) {
        return Math.abs(px - x) * 2 <= size.getX() && Math.abs(py - y) * 2 <= size.getY();
    }
}
