package com.pelnonor.logic;

import com.solsadex.game.model.UnitState;

/**
 * What a unit does: stands, walks, attacks or lies dead.
 */
public enum UnitStateDefinitions implements UnitState {
	STOP, WALK, ATTACK, DEATH
}
