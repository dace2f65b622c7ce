package com.solsadex.game;

/**
 * What a level is started with: the difficulty the player chose.
 */
public class LevelParameters {
	private final int difficulty;

	public LevelParameters(int difficulty) {
		this.difficulty = difficulty;
	}

	public int getDifficulty() {
		return difficulty;
	}
}
