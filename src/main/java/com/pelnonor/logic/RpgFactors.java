/*
 * Declares three extra FactorType constants, each with its numeric code and name. Calling the
 * empty init() triggers class initialization, which creates these constants.
 */
package com.pelnonor.logic;

import com.solsadex.game.model.FactorType;

public class RpgFactors extends FactorType {

    public static final FactorType DEXTERITY = new FactorType(49, "dexterity");
    public static final FactorType ARMOR = new FactorType(53, "armor");
    public static final FactorType MAX_MANA = new FactorType(58, "mana");

    public static void init() {
    }

    public RpgFactors(int value, String name) {
        super(value, name);
    }
}
