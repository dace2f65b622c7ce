package com.fenrivo.mmo.client;

/**
 * A state drawn with another state's textures, cut to length frames (-1 keeps them all).
 */
public class UnitStateReplace {
    public UnitState state;
    public int length;

    public UnitStateReplace(UnitState state, int length) {
        this.state = state;
        this.length = length;
    }
}
