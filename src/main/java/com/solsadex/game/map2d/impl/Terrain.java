package com.solsadex.game.map2d.impl;

import com.fenrivo.mmo.common.util.V2d;

/**
 * A kind of tile from terrain.list: its size in 32-pixel cells, the terrain type units need to
 * walk on it, its walking cost (Byte.MAX_VALUE: none) and, per subtype, an obstacle mask (one
 * value per cell: 1 or 3 blocks the cell, 4 leaves it transparent).
 */
public interface Terrain
{
	byte getId();

	V2d getSize();

	byte getType();

	byte getSubType();

	byte getWalkingCost();

	boolean hasObstacleMask();

	byte[] getObstacleMask(int subtype);

	int getObstacleMaskLength();

	void setObstacleMask(byte[][] obstacleMask);
}
