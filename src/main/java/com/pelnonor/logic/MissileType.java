package com.pelnonor.logic;

public enum MissileType {
    DEFAULT, ARROW, MAGIC, CANON, FIRE_ARROW, FISH, KNIFE, AXE, ICE, FIRE;

    /**
     * Ids are ordinals, so reordering constants changes them. Ids past the end give DEFAULT, while
     * negative ids throw.
     */
    public static MissileType getMissile(int id) {
        return id < values().length ? values()[id] : DEFAULT;
    }

    public int getId() {
        return ordinal();
    }

}
