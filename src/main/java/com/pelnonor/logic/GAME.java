package com.pelnonor.logic;

/**
 * The flavour of the game, read from GAME_TYPE in config.properties (LogicGS.init); MMO is FT.
 */
public enum GAME {
	ALPHA, OMEGA, MMO, RPG
}
