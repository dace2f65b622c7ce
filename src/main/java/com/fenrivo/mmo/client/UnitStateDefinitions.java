package com.fenrivo.mmo.client;

import java.util.Locale;

/**
 * What a unit does. WALK2 and ATTACK2 mark a second variant of the walk and attack textures.
 */
public enum UnitStateDefinitions implements UnitState {
    STOP, WALK, WALK2, ATTACK, ATTACK2, DEATH, SPELL;

    @Override
    public String getName() {
        return name().toLowerCase(Locale.ENGLISH);
    }
}
