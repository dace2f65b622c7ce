/*
 * String keys for the items list file, level, xp, gold and backpack extras, pet, skin and gearset
 * extras, a private house and PVP protection.
 */
package com.belteza.mmo.network;

/**
 * Specific to game series or game modification.
 *
 */
public class SpecificGS {
    public static final String ITEMS_LIST_FILE = "items.list";

	public static final String EXTRA_100LEVEL = "extra_100_level";
	public static final String EXTRA_10LEVEL = "extra_10_level";
	public static final String EXTRA_XP = "extra_xp";
	public static final String EXTRA_GOLD = "extra_gold";
	public static final String EXTRA_BACKPACK = "extra_backpack";
    public static final String EXTRA_LEVEL = "extra_level";

	//extra's
	public static final String EXTRA_PET = "extra_pet";
    public static final String EXTRA_SKIN = "extra_skin";
    public static final String EXTRA_GEARSET = "extra_gearset";
    /**
     * Unlike the other extras, its value has no extra_ prefix.
     */
    public static final String EXTRA_HOUSE = "private_house";

	public static final String PVP_PROTECTION = "pvp_protection";
}
