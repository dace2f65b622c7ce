package com.pelnonor.commons;

import com.solsadex.game.model.Playable;

/**
 * Holds the hero's unspent level points and shows the controls that spend them.
 */
public interface LevelPoints {

	public int getLevelPoints();

	/**
	 * Spends count points on the factor with that id.
	 */
	public void spendLevelPoint(int factorId, int count);

	public Playable add(Playable playable);

	public void remove(Playable playable);
}
