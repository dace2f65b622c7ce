/*
 * Maps each special item kind to a numeric item id, choosing between two id sets by
 * LogicGS.isAlphaOrOmega(), which each ternary reads when the enum class initializes. Several
 * kinds hold -1 in one of the sets, and BUILDING holds -1 in both.
 */
package com.pelnonor.logic;

public enum SpecialItems {
	PLANK(LogicGS.isAlphaOrOmega() ? 620 : 270), 
	STONE(LogicGS.isAlphaOrOmega() ? 621 : 295), 
	/**
	 * Outside the alpha/omega set this shares 295 with STONE.
	 */
	MINED_STONE(LogicGS.isAlphaOrOmega() ? 139 : 295), 
	STEEL(619), 
	FISH(293), 
	RARE_FISH(294), 
	TRUNK(LogicGS.isAlphaOrOmega() ? 587: 257),
	SPEED_POTION(266), 
	UNFREEZE_POTION(263), 
	STONE_MISSILES(378), 
	FIRE_MISSILES(379), 
	HAMMER(499), 
	BUILDING(-1), 
	BINOCULARS(96), 
	ANIMAL_LEATHER(199), 
	COAL(28), 
	SULFUR(656), 
	EXTRA_BACKPACK(LogicGS.isAlphaOrOmega() ? 642 : 609), 
	EXTENDED_BANK(LogicGS.isAlphaOrOmega() ? 643 : 610),
	REMOVE_OUTLAW(LogicGS.isAlphaOrOmega() ? 645 : -1),
	EXTRA_GEARSET(LogicGS.isAlphaOrOmega() ? -1 : 602),
	PET(LogicGS.isAlphaOrOmega() ? 647 : 601),
	RANDOM_FIREARM(LogicGS.isAlphaOrOmega() ? 661 : -1),
	LOOTBOX(LogicGS.isAlphaOrOmega() ? 660 : -1),
	INCREASE_XP(LogicGS.isAlphaOrOmega() ? 646 : -1),
	RESET_SKILLS(LogicGS.isAlphaOrOmega() ? 644 : 673),
	PVP_PROTECTION(LogicGS.isAlphaOrOmega() ? 739 : 608),
	EXTRA_GOLD(LogicGS.isAlphaOrOmega() ? -1 : 606),
	EXTRA_SKIN(LogicGS.isAlphaOrOmega() ? -1 : 607),
	EXTRA_LEVEL(LogicGS.isAlphaOrOmega() ? -1 : 603),
	EXTRA_10LEVEL(LogicGS.isAlphaOrOmega() ? -1 : 604),
	EXTRA_100LEVEL(LogicGS.isAlphaOrOmega() ? -1 : 605),
	CRATE(LogicGS.isAlphaOrOmega() ? 659 : -1),
	EXTENDED_PRIVATE_HOUSE(LogicGS.isAlphaOrOmega() ? -1 : 652),
	/**
	 * The condition is negated here, so 654 applies outside the alpha/omega set.
	 */
	EXTRA_SPECIAL_SKIN(!LogicGS.isAlphaOrOmega() ? 654 : -1);
	
	/**
	 * Public and not final, so any caller can change it.
	 */
	public int id;
	
	private SpecialItems(int id) {
		this.id = id;
	}
}
