package com.fenrivo.mmo.client;

/**
 * What the built-in map editor edits; None is normal play.
 */
public enum EditMode {
    None, Tiles, Units, Walk
}
