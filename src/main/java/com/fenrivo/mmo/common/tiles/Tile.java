package com.fenrivo.mmo.common.tiles;

import com.fenrivo.mmo.common.util.V2d;

/**
 * One terrain piece inside a big tile. The position is in tiles from the big tile's corner; the
 * transformation is 0 none, 1-3 a rotation by 270, 180 or 90 degrees, 4 a horizontal and 5 a
 * vertical mirror, -1 a shadow.
 */
public class Tile {
    private V2d position;
    private byte terrain;
    private byte subtype;
    private byte transformation;

    public Tile() {
    }

    public Tile(V2d position, byte terrain, byte subtype, byte transformation) {
        this.position = position;
        this.terrain = terrain;
        this.subtype = subtype;
        this.transformation = transformation;
    }

    public V2d getPosition() {
        return position;
    }

    public byte getTerrain() {
        return terrain;
    }

    public byte getSubtype() {
        return subtype;
    }

    public byte getTransformation() {
        return transformation;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Tile)) {
            return false;
        }
        Tile t = (Tile) o;
        return position.equals(t.position) && terrain == t.terrain && subtype == t.subtype
                && transformation == t.transformation;
    }

    @Override
    public int hashCode() {
        return position.hashCode() * 31 + terrain;
    }
}
