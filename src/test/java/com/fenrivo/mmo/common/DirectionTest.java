/*
 * Checks Direction.getDirection on points around (10, 10). Growing y is north, a point equal to
 * the start gives O, and an offset of (5, 2) still counts as E while (3, 2) counts as NE.
 */
package com.fenrivo.mmo.common;

import static org.junit.Assert.assertEquals;

import com.fenrivo.mmo.common.util.V2d;

import org.junit.Test;

public class DirectionTest {

    @Test
    public void directionBetweenTwoPoints() {
        V2d from = new V2d(10, 10);
        assertEquals(Direction.N, Direction.getDirection(from, new V2d(10, 11)));
        assertEquals(Direction.SW, Direction.getDirection(from, new V2d(9, 9)));
        assertEquals(Direction.E, Direction.getDirection(from, new V2d(15, 12)));
        assertEquals(Direction.NE, Direction.getDirection(from, new V2d(13, 12)));
        assertEquals(Direction.S, Direction.getDirection(from, new V2d(11, 0)));
        assertEquals(Direction.O, Direction.getDirection(from, from));
    }
}
