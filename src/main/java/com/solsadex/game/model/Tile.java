package com.solsadex.game.model;

import com.fenrivo.mmo.common.util.V2d;

/**
 * One terrain piece of a big tile: its cell inside the big tile, its terrain id, the subtype (the
 * frame in the terrain's image) and a transformation (1..3 turn it by n*90 degrees, 4 mirrors x,
 * 5 mirrors y). Sent over the network, so it keeps a no-arg constructor.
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
