/*
 * Names the weapon kinds, with NO_WEAPON and SPECIAL counted as kinds too.
 */
package com.fenrivo.mmo.common;

public enum WeaponType {
    SWORD, BOW, AXE, CLUB, WAND, NO_WEAPON, PUNCH, GUN, SPECIAL
}
