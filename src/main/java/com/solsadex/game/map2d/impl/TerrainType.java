package com.solsadex.game.map2d.impl;

/**
 * A kind of ground units walk on; its id is what a big tile and a terrain store.
 */
public interface TerrainType
{
	byte getId();
}
