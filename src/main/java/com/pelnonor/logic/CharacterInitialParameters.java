/*
 * Holds a fixed table of starting character stats keyed by an integer id, built once in the static
 * block and read through getParameters. Each value is an eight-element list in the order given by
 * the index comment, with the weapon slot stored as a WeaponType ordinal. Several ids map to
 * identical lists.
 */
package com.pelnonor.logic;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CharacterInitialParameters {

	private static HashMap<Integer, List<Integer>> parameters;

	static {
		parameters = new HashMap<Integer, List<Integer>>();
		// 0 - STR; 1 - AGI; 2 - INT; 3 - POINTS; 4 - LEVEL; 5 - HP; 6 - WEAPON TYPE;
		// 7- MANA;
		parameters
				.put(12, Arrays.asList(3, 2, 1, 0, 7, 120, WeaponType.AXE.ordinal(), 90));
		parameters
				.put(83, Arrays.asList(3, 2, 1, 0, 7, 120, WeaponType.AXE.ordinal(), 90));

		parameters
				.put(13, Arrays.asList(2, 2, 2, 0, 8, 100, WeaponType.SWORD.ordinal(), 80));
		parameters
				.put(416, Arrays.asList(2, 2, 2, 0, 8, 100, WeaponType.SWORD.ordinal(), 80));

		parameters.put(14, Arrays.asList(2, 1, 3, 0, 9, 80, WeaponType.BOW.ordinal(), 50));
		parameters.put(415, Arrays.asList(2, 1, 3, 0, 9, 80, WeaponType.BOW.ordinal(), 50));

		parameters.put(19, Arrays.asList(1, 1, 2, 2, 9, 70, WeaponType.WAND.ordinal(), 20));
		parameters.put(405, Arrays.asList(1, 1, 2, 2, 9, 70, WeaponType.WAND.ordinal(), 20));
		
		parameters.put(76, Arrays.asList(3, 1, 1, 0, 7, 140, WeaponType.CLUB.ordinal(), 100));
		
		parameters.put(7, Arrays.asList(2, 2, 2, 0, 8, 190, WeaponType.SWORD.ordinal(), 80));
		// A weapon slot of -1 is not a valid ordinal, so code that turns index 6 back into a
		// WeaponType must check for it first.
		parameters.put(70, Arrays.asList(0, 0, 0, 0, 8, 60, -1, 80));		
		parameters.put(82, Arrays.asList(0, 0, 0, 0, 8, 60, WeaponType.SWORD.ordinal(), 80));
	}

	/**
	 * Returns null for an id missing from the table. The list comes from Arrays.asList, so add or
	 * remove throws, but set would change the shared table entry.
	 */
	public static List<Integer> getParameters(int id) {
		return parameters.get(id);
	}
}
