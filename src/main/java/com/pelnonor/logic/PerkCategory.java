/*
 * The six perk categories, from STRENGTH through OTHER.
 */
package com.pelnonor.logic;

public enum PerkCategory {
    STRENGTH, AGILITY, ENDURANCE, PERCEPTION, INTELLIGENCE, OTHER;
}
