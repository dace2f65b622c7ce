package com.pelnonor.logic;

/**
 * Three perk types, PASSIVE, ACTIVE and TOGGLE, one held by each Perk.
 */
public enum PerkType{
	PASSIVE,ACTIVE,TOGGLE
}
