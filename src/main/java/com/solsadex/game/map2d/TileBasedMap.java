package com.solsadex.game.map2d;

/**
 * A map of cells that a path can be searched on.
 */
public interface TileBasedMap
{
	int getWidthInTiles();

	int getHeightInTiles();

	/**
	 * Told each cell the search looks at.
	 */
	void pathFinderVisited(int x, int y);

	/**
	 * True when the mover cannot stand with its top-left corner on that cell.
	 */
	boolean blocked(Mover mover, int x, int y);

	/**
	 * The cost of stepping from (sx,sy) onto (tx,ty).
	 */
	float getCost(Mover mover, int sx, int sy, int tx, int ty);
}
