/*
 * Item categories, with canWearIt marking the twelve types that can be equipped.
 */
package com.pelnonor.logic;

public enum ItemType {
	EMPTY, WEAPON, ARROWS, GOLD, ARMOR, SHIELD, HELMET, RING, TROPHY, POTION, QUEST, SPELL, AMULET, TOOL, ELEMENT, BEAST, BOOTS, GLOVES, PANTS, FOOD, TOP_CLOTH, ARMLET_LEFT,
	ARMLET_RIGHT, AMMO, SUIT, SCRAP, VALUABLE, WATER, VEGE, RAW, MEAL, DRUG, BROKEN, DRINK, BOOK, ELEMENT2, ALCO, CANNED, BUILD, PURCHASE;

	/**
	 * Only the twelve listed cases return true; SUIT, AMMO and all others are not wearable.
	 */
	public boolean canWearIt() {
		switch (this) {
			case HELMET:
			case ARMLET_LEFT:
			case ARMLET_RIGHT:
			case SHIELD:
			case RING:
			case TOP_CLOTH:
			case PANTS:
			case GLOVES:
			case AMULET:
			case BOOTS:
			case ARMOR:
			case WEAPON:
				return true;
			default:
				return false;
		}
	}
}
