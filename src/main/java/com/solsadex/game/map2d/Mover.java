package com.solsadex.game.map2d;

import com.fenrivo.mmo.common.util.V2d;

/**
 * What moves on the map: its cell, its size in cells and the terrain type it may stand on.
 */
public interface Mover
{
	V2d getPosition();

	V2d getSize();

	byte getValidTerrain();
}
