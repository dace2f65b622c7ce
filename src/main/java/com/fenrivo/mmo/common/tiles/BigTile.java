package com.fenrivo.mmo.common.tiles;

import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;

/**
 * A square block of the map: its position in map pixels, its ground type and the tiles on it.
 */
public class BigTile {
    private V2d position;
    private ArrayList<Tile> tiles = new ArrayList<>();
    private byte groundType;

    public BigTile() {
    }

    BigTile(V2d position) {
        this.position = position;
    }

    public V2d getPosition() {
        return position;
    }

    public ArrayList<Tile> getTiles() {
        return tiles;
    }

    public byte getGroundType() {
        return groundType;
    }

    void setTiles(ArrayList<Tile> tiles) {
        this.tiles = tiles;
    }

    void setGroundType(byte groundType) {
        this.groundType = groundType;
    }
}
