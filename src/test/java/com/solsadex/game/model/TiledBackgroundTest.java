/*
 * Builds a tileset stream in code and checks how TiledBackground reads it, scrolls over it and
 * picks the big tiles in view. The writer loops x outer and y inner, so the reader must read in
 * that order; the asserts on big tile (2,1) test that order. In the second test the screen size is
 * set before the offset, because the offset limits depend on it.
 */
package com.solsadex.game.model;

import com.fenrivo.mmo.common.tiles.Tile;

import static org.junit.Assert.assertEquals;

import com.fenrivo.mmo.common.util.V2d;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TiledBackgroundTest {

	/** A 3x2 map of 256-pixel big tiles; big tile (x,y) has ground type 10x+y and x+y tiles. */
	private static byte[] tileset() throws IOException {
		// DataOutputStream writes ints as four big-endian bytes. The layout is: tile size,
		// columns, rows, then for each big tile one ground byte, a tile count and five bytes per
		// tile.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(256);
		out.writeInt(3);
		out.writeInt(2);
		for (int x = 0; x < 3; x++) {
			for (int y = 0; y < 2; y++) {
				out.writeByte(10 * x + y);
				out.writeInt(x + y);
				for (int i = 0; i < x + y; i++) {
					out.write(new byte[]{(byte) i, (byte) (15 - i), 7, (byte) i, 4});
				}
			}
		}
		return bytes.toByteArray();
	}

	@Test
	public void readsATileset() throws IOException {
		TiledBackground bg = TiledBackground.readTiledBackground(new ByteArrayInputStream(tileset()));
		assertEquals(new V2d(3, 2), bg.getMapTilesSize());
		// 3 × 256 = 768 and 2 × 256 = 512.
		assertEquals(new V2d(768, 512), bg.getMapPixelSize());
		// Ground type 10 × 2 + 1 = 21 and tile count 2 + 1 = 3.
		assertEquals(21, bg.getBigTile(2, 1).getGroundType());
		assertEquals(3, bg.getBigTile(2, 1).getTiles().size());
		assertEquals(new Tile(new V2d(2, 13), (byte) 7, (byte) 2, (byte) 4), bg.getBigTile(2, 1).getTiles().get(2));
	}

	@Test
	public void offsetStaysOnTheMapAndPicksTheVisibleBigTiles() throws IOException {
		TiledBackground bg = TiledBackground.readTiledBackground(new ByteArrayInputStream(tileset()));
		bg.setScreenSize(new V2d(300, 200));
		bg.addOffset(new V2d(1000, 1000));
		// The requested scroll is clamped to the map less the screen: 768 − 300 = 468 and 512 −
		// 200 = 312.
		assertEquals(new V2d(468, 312), bg.getOffset());
		// columns 1 and 2, row 1
		assertEquals(2, bg.getVisibleBigTiles().size());
		// Column 1 starts at pixel 256, so on screen it sits at 256 minus the offset.
		assertEquals(new V2d(256 - 468, 256 - 312), bg.getVisibleBigTiles().get(0).getPosition());

		bg.setCenter(new V2d(0, 0));
		assertEquals(new V2d(0, 0), bg.getOffset());
		// A 300 × 200 screen at the origin spans pixels 0 to 300 across and 0 to 200 down: columns
		// 0 and 1 of row 0.
		assertEquals(2, bg.getVisibleBigTiles().size());

		bg.setFog(true);
		bg.showTile(new V2d(1, 0));
		// With fog on, only the big tile that was shown still counts as visible.
		assertEquals(1, bg.getVisibleBigTiles().size());
	}
}
