package com.solsadex.game.map2d.impl;

import com.solsadex.game.map2d.Mover;
import com.solsadex.game.map2d.TileBasedMap;

import java.util.Arrays;
import java.util.PriorityQueue;

/**
 * A* search for the cheapest way over a TileBasedMap. The map says which cells are blocked and
 * what a step costs; a diagonal step costs 1.4 times that. Paths longer than maxSearchDistance
 * steps are not searched.
 */
public class AStarPathFinder
{
	private static final float DIAGONAL = 1.4f;

	private final TileBasedMap map;
	private final int maxSearchDistance;
	private final boolean allowDiagMovement;

	public AStarPathFinder(TileBasedMap map, int maxSearchDistance, boolean allowDiagMovement)
	{
		this.map = map;
		this.maxSearchDistance = maxSearchDistance;
		this.allowDiagMovement = allowDiagMovement;
	}

	/**
	 * The steps from (sx,sy), which is left out, to (tx,ty); null when the target is blocked or
	 * cannot be reached within maxSearchDistance steps. A target equal to the start gives an empty
	 * path.
	 */
	public Path findPath(Mover mover, int sx, int sy, int tx, int ty)
	{
		final int width = map.getWidthInTiles();
		final int height = map.getHeightInTiles();
		if (tx < 0 || ty < 0 || tx >= width || ty >= height || map.blocked(mover, tx, ty)) {
			return null;
		}
		final float[] cost = new float[width * height];
		final int[] parent = new int[width * height];
		final int[] depth = new int[width * height];
		final boolean[] closed = new boolean[width * height];
		Arrays.fill(cost, Float.MAX_VALUE);
		final int start = sy * width + sx;
		final int target = ty * width + tx;
		cost[start] = 0;
		parent[start] = -1;
		// Entries are {f, cell}; a cell may be queued again with a lower cost, the stale entry is
		// skipped once the cell is closed.
		PriorityQueue<float[]> open = new PriorityQueue<float[]>(64, (a, b) -> Float.compare(a[0], b[0]));
		open.add(new float[]{heuristic(sx, sy, tx, ty), start});
		while (!open.isEmpty()) {
			int current = (int) open.poll()[1];
			if (closed[current]) {
				continue;
			}
			if (current == target) {
				Path path = new Path();
				for (int cell = target; cell != start; cell = parent[cell]) {
					path.prependStep(cell % width, cell / width);
				}
				return path;
			}
			closed[current] = true;
			int x = current % width;
			int y = current / width;
			map.pathFinderVisited(x, y);
			if (depth[current] >= maxSearchDistance) {
				continue;
			}
			for (int dx = -1; dx <= 1; dx++) {
				for (int dy = -1; dy <= 1; dy++) {
					boolean diagonal = dx != 0 && dy != 0;
					if ((dx == 0 && dy == 0) || (diagonal && !allowDiagMovement)) {
						continue;
					}
					int nx = x + dx;
					int ny = y + dy;
					if (nx < 0 || ny < 0 || nx >= width || ny >= height) {
						continue;
					}
					int next = ny * width + nx;
					if (closed[next] || map.blocked(mover, nx, ny)) {
						continue;
					}
					float step = map.getCost(mover, x, y, nx, ny) * (diagonal ? DIAGONAL : 1);
					if (cost[current] + step < cost[next]) {
						cost[next] = cost[current] + step;
						parent[next] = current;
						depth[next] = depth[current] + 1;
						open.add(new float[]{cost[next] + heuristic(nx, ny, tx, ty), next});
					}
				}
			}
		}
		return null;
	}

	/**
	 * The fewest steps from (x,y) to the target.
	 */
	private float heuristic(int x, int y, int tx, int ty)
	{
		int dx = Math.abs(tx - x);
		int dy = Math.abs(ty - y);
		return allowDiagMovement ? Math.max(dx, dy) : dx + dy;
	}
}
