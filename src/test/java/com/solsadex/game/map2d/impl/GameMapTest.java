/*
 * Drives GameMap's path search and tile fitting on small maps built in code. A path request is
 * answered through the task executor attached to the GameContext, so the helper keeps running that
 * executor until the Walker receives a FoundPathEvent. Each GameMap is released in a finally
 * block, so this also happens when an assertion fails.
 */
package com.solsadex.game.map2d.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrivo.mmo.common.tiles.Tile;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.GameContext;
import com.solsadex.game.GameListenerStub;
import com.solsadex.game.TerrainDefinitions;
import com.solsadex.game.event.Event;
import com.solsadex.game.event.FoundPathEvent;
import com.solsadex.game.map2d.Mover;
import com.solsadex.game.model.EventReceiver;
import com.solsadex.game.model.TiledBackground;
import com.solsadex.game.task.TaskExecutor;
import com.solsadex.game.util.FilesManager;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class GameMapTest {

	/** A one-cell walker on ground (terrain type 1) that keeps the path it is told. */
	private static class Walker implements Mover, EventReceiver {
		/**
		 * Holds the last event delivered; it stays null until the map answers.
		 */
		FoundPathEvent found;
		public V2d getPosition() { return V2d.V0; }
		public V2d getSize() { return V2d.V1; }
		public byte getValidTerrain() { return 1; }
		public boolean onEvent(Event event) {
			// Every event is cast to FoundPathEvent, because the map's path answer is the only
			// event this walker expects to receive.
			found = (FoundPathEvent) event;
			return true;
		}
	}

	/**
	 * Starts the search and pumps the executor up to 500 times with 10 ms sleeps, so the answer
	 * can take about 5 s. The returned path can be null: the unreachable case checks exactly that.
	 */
	private static Path findPath(GameMap map, TaskExecutor executor, V2d from, V2d to) throws InterruptedException {
		Walker walker = new Walker();
		map.findPath(walker, from, to);
		for (int i = 0; i < 500 && walker.found == null; i++) {
			Thread.sleep(10);
			// Without this call the answer queued on the executor would never reach the walker.
			executor.execute();
		}
		assertTrue(walker.found != null);
		return walker.found.getPath();
	}

	@Test
	public void findsAPathAroundAWall() throws InterruptedException {
		// 4x4 big tiles of 64 px = 8x8 cells; big tiles (1,0)..(1,2) are water, so cells x 2..3,
		// y 0..5 block the way
		TiledBackground bg = new TiledBackground(new V2d(4, 4), 64);
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				// Only column 1, rows 0 to 2, gets terrain 2. The walker is valid only on terrain
				// 1, so that column is blocked for it.
				bg.getBigTile(x, y).setTerrainType((byte) (x == 1 && y < 3 ? 2 : 1));
			}
		}
		GameContext ctx = new GameContext(null, new GameListenerStub());
		TaskExecutor executor = new TaskExecutor();
		// The map's path work runs on this executor, which findPath pumps.
		ctx.setTaskExecutor(executor);
		GameMap map = new GameMap(bg, ctx, 100, true);
		try {
			// The start (0,0) and target (7,0) lie on either side of the water column.
			Path path = findPath(map, executor, new V2d(0, 0), new V2d(7, 0));
			assertEquals(new V2d(7, 0), path.getDestination());
			V2d previous = new V2d(0, 0);
			for (V2d step : path.getSteps()) {
				// Each step must be open to the same walker, and it must touch the previous step,
				// diagonals included, starting from (0,0).
				assertTrue(step + " is blocked", !map.blocked(new Walker(), step));
				assertTrue(Math.abs(step.getX() - previous.getX()) <= 1 && Math.abs(step.getY() - previous.getY()) <= 1);
				previous = step;
			}
			// down to row 6 under the wall and back up: 6 + 1 + 6 steps
			assertEquals(13, path.getSteps().size());

			// Cell (2,2) lies inside the water, so the walker can never reach it and the path is
			// null.
			assertNull(findPath(map, executor, new V2d(0, 0), new V2d(2, 2)));
		} finally {
			map.release();
		}
	}

	@Test
	public void aTileFitsOnlyWhereEveryCellOfItsMaskIsFree() {
		// terrain 100 is two cells wide, both in its mask; a one-cell rock (terrain 3) lies at (1,0)
		TerrainDefinitions.addFromFile(new FilesManager() {
			public InputStream openAssetsInputStream(String name) { return new ByteArrayInputStream("3 1.1 0 -1\n100 2.1 0 -1 0 11\n".getBytes()); }
			public InputStream openInputStream(String name) { return null; }
			public OutputStream openOutputStream(String name) { return null; }
			public String[] dirList(String dir) { return null; }
			public String readSetting(String key, String def) { return def; }
			public void saveSetting(String key, String value) {}
		});
		// One big tile of 128 px is enough to hold the rock at (1,0) and free cells to its right.
		TiledBackground bg = new TiledBackground(new V2d(1, 1), 128);
		bg.getBigTile(0, 0).getTiles().add(new Tile(new V2d(1, 0), (byte) 3, (byte) 0, (byte) 0));
		GameMap map = new GameMap(bg, new GameContext(null, new GameListenerStub()), 100, true);
		try {
			Tile wide = new Tile(new V2d(0, 0), (byte) 100, (byte) 0, (byte) 0);
			// At (0,0) the wide tile's second cell would be (1,0), where the rock lies, so it does
			// not fit.
			assertFalse(map.isTileEmpty(new V2d(0, 0), wide));
			// At (2,0) both cells, (2,0) and (3,0), are free.
			assertTrue(map.isTileEmpty(new V2d(2, 0), wide));
		} finally {
			map.release();
		}
	}
}
