/*
 * Holds one tile's ground as three bytes: terrain id, tile id and color index. The no-arg
 * constructor leaves all three zero, and getColorIdx widens the byte with its sign.
 */
package com.fenrivo.mmo.common.tiles;

public class Ground {
	byte terrainId;
	byte tileId;
    byte colorIdx;

	public Ground() {

	}

	public Ground(byte terrainId, byte tileId, byte colourIdx) {
		this.terrainId = terrainId;
		this.tileId = tileId;
        this.colorIdx = colourIdx; 
	}

	public byte getTerrainId() {
		return terrainId;
	}

	public byte getTileId() {
		return tileId;
	}

	public int getColorIdx() {
        return colorIdx;
    }

}
