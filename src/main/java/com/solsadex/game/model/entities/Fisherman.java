/*
 * Building that adds no behaviour of its own.
 */
package com.solsadex.game.model.entities;

import com.solsadex.game.GameContext;

public class Fisherman extends Building {

	public Fisherman(GameContext gameContext) {
		super(gameContext);
	}
	
}
