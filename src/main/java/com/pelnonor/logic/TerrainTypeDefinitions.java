/*
 * Defines three terrain ids and gives every big tile one of them from its ground type. In
 * alpha/omega mode every tile becomes GROUND; otherwise ground types 4 and 10 become OBSTACLE and
 * the rest are sorted below.
 */
package com.pelnonor.logic;

import com.solsadex.game.map2d.impl.TerrainType;
import com.solsadex.game.model.BigTile;
import com.solsadex.game.model.TiledBackground;

public enum TerrainTypeDefinitions implements TerrainType {
	OBSTACLE((byte) 0), GROUND((byte) 1), WATER((byte) 2);

	private byte id;

	private TerrainTypeDefinitions(byte id) {
		this.id = id;
	}

	@Override
	public byte getId() {
		return id;
	}
	
	public static void updateTiledBackground(TiledBackground tiledBackground) {
		for (int x = 0; x < tiledBackground.getMapTilesSize().getX(); x++) {
			for (int y = 0; y < tiledBackground.getMapTilesSize().getY(); y++) {
				BigTile bigTile = tiledBackground.getBigTile(x, y);
				int type = bigTile.getGroundType();
				if(LogicGS.isAlphaOrOmega()) {
					bigTile.setTerrainType(GROUND.getId());
				}
				else {
					if (type == 4 || type == 10) {
						bigTile.setTerrainType(OBSTACLE.getId());
					} else if (type >= 9 && type != 11 && type != 12) {
						if(type == 9) {
							bigTile.setTerrainType(WATER.getId());
						}
					} else {
						bigTile.setTerrainType(GROUND.getId());
					}
				}
			}
		}
	}
}
