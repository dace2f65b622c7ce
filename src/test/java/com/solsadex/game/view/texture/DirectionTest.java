/*
 * Checks that Direction.getDirection turns the offset from one point to another into the nearest
 * of eight compass directions, with north toward growing y.
 */
package com.solsadex.game.view.texture;

import static org.junit.Assert.assertEquals;

import com.fenrivo.mmo.common.util.V2d;

import org.junit.Test;

public class DirectionTest {

	@Test
	public void facesTheNearestOfEightWays() {
		V2d from = new V2d(10, 10);
		assertEquals(Direction.N, Direction.getDirection(from, new V2d(10, 15)));
		assertEquals(Direction.NW, Direction.getDirection(from, new V2d(7, 13)));
		// Offset (10, -1) lies a few degrees below east, so it rounds to E rather than SE.
		assertEquals(Direction.E, Direction.getDirection(from, new V2d(20, 9)));
		assertEquals(Direction.S, Direction.getDirection(from, new V2d(9, 0)));
		assertEquals(Direction.SW, Direction.getDirection(from, new V2d(0, 0)));
		// When both points are the same, the offset is zero and the result is S.
		assertEquals(Direction.S, Direction.getDirection(from, from));
	}
}
