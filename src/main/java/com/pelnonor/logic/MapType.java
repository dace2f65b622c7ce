/*
 * Map themes, picked from the ground type of the tile at the map's centre.
 */
package com.pelnonor.logic;

import com.solsadex.game.model.TiledBackground;

public enum MapType {
	FOREST, SNOWLAND, DUNGEON, LAVA, TAVERN;

	/**
	 * Ground types 4 and 7 give LAVA, 6 SNOWLAND, 10 DUNGEON, and anything else FOREST; TAVERN is
	 * never returned here.
	 */
	public static MapType getMapType(TiledBackground tiledBackground) {
		final int groundType = tiledBackground.getBigTile(
				tiledBackground.getMapTilesSize().getX() / 2, tiledBackground.getMapTilesSize().getY() / 2
		).getGroundType();
		final MapType type;
		switch (groundType) {
			case 4:
			case 7:
				type = LAVA;
				break;
			case 6:
				type = SNOWLAND;
				break;
			case 10:
				type = DUNGEON;
				break;
			default:
				type = FOREST;
		}
		return type;
	}
}
