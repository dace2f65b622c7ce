package com.solsadex.game.model;

import java.util.HashMap;

/**
 * A named number an entity has (life, damage, ...). Each one registers itself by id and by name
 * when it is created, so getFactor finds it; a later one with the same id or name replaces the
 * earlier one there. The ids go over the network: the base ones below stay under 24, the game's
 * own (SpecificFactors) start at 24.
 */
public class FactorType {

    private static final HashMap<Integer, FactorType> factorsById = new HashMap<Integer, FactorType>();
    private static final HashMap<String, FactorType> factorsByName = new HashMap<String, FactorType>();

    public static final FactorType LIFE = new FactorType(0, "life");
    public static final FactorType MAX_LIFE = new FactorType(1, "max_life");
    public static final FactorType RANGE = new FactorType(2, "range");
    public static final FactorType DAMAGE = new FactorType(3, "damage");
    public static final FactorType STRENGTH = new FactorType(4, "strength");
    public static final FactorType AGILITY = new FactorType(5, "agility");
    public static final FactorType ENDURANCE = new FactorType(6, "endurance");
    public static final FactorType PERCEPTION = new FactorType(7, "perception");
    public static final FactorType INTELLIGENCE = new FactorType(8, "intelligence");

    private final int id;
    private final String name;

    public FactorType(int id, String name) {
        this.id = id;
        this.name = name;
        factorsById.put(id, this);
        factorsByName.put(name, this);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Null for an id no factor has.
     */
    public static FactorType getFactor(int id) {
        return factorsById.get(id);
    }

    public static FactorType getFactor(String name) {
        return factorsByName.get(name);
    }
}
