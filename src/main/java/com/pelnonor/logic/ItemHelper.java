/*
 * Static rules for whether an item suits a character's weapon class and level, and for turning a
 * weapon's speed into an attack frequency.
 */
package com.pelnonor.logic;

public class ItemHelper {
    public static boolean isForCharacterClass(WeaponType weaponType, Item item) {
        boolean result = false;
        // Each nested condition rejects one case, in order: a MANA item for a class that is not
        // wand; a weapon whose SUBTYPE differs from the class weapon's ordinal; for wand users,
        // armor, helmet or pants without MANA, or any shield; then a FOR_RANGED mismatch.
        if (!(item.hasParam(ItemParam.MANA) && !weaponType.equals(WeaponType.WAND))) {
            if (!(item.getType() == ItemType.WEAPON && item.hasParam(ItemParam.SUBTYPE) && item.getParam(ItemParam.SUBTYPE) != weaponType
                    .ordinal())) {
                if (!(weaponType.equals(WeaponType.WAND) && ((item.getType() == ItemType.ARMOR && !item.hasParam(ItemParam.MANA))
                        || (item.getType() == ItemType.HELMET && !item.hasParam(ItemParam.MANA))
                        || (item.getType() == ItemType.PANTS && !item.hasParam(ItemParam.MANA)) || (item.getType() == ItemType.SHIELD)))) {
                    if (item.hasParam(ItemParam.FOR_RANGED)) {
                        // 1: only for ranged and mage, otherwise only for melee
                        int onlyRanged = item.getParam(ItemParam.FOR_RANGED);
                        // FOR_RANGED 1 rejects classes other than wand and bow. Any other value
                        // rejects wand and bow.
                        if (((onlyRanged == 1) ? (!weaponType.equals(WeaponType.WAND) && !weaponType.equals(WeaponType.BOW))
                                : (weaponType.equals(WeaponType.WAND) || weaponType.equals(WeaponType.BOW)))) {
                            return result;
                        }
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    public static boolean checkLevelRequirement(Item item, int characterLevel) {
        if (item.hasParam(ItemParam.LEVEL)) {
            if (item.getParam(ItemParam.LEVEL) > characterLevel)
                return false;
        }
        return true;
    }

    public static int getWeaponFrequency(Item weapon) {
        // Speed defaults to 5, and each point above 4 subtracts 100. For example, speed 5 gives
        // 900, speed 2 gives 1200, and speed 14 gives 0.
        return 1000 - ((weapon.hasParam(ItemParam.SPEED) ? weapon.getParam(ItemParam.SPEED) : 5) - 4) * 100;
    }
}
