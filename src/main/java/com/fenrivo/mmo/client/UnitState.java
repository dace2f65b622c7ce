package com.fenrivo.mmo.client;

/**
 * A state a unit can be drawn in; the name is the prefix of its textures.
 */
public interface UnitState {
    String getName();
}
