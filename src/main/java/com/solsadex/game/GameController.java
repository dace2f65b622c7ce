package com.solsadex.game;

import com.solsadex.game.model.TiledBackground;

import java.util.List;

/**
 * Starts, reloads and ends the game's levels for the engine.
 */
public abstract class GameController {

	/**
	 * The game of this client for the engine that runs it; launchParameters are the initial
	 * server's host and port.
	 */
	public static GameController createInstance(GameListener listener, List<String> launchParameters) {
		return new GameControllerImpl(listener, launchParameters);
	}

	public abstract void start(boolean loadFromSave, String parameter, String secondParameter, LevelParameters lp);

	public abstract void start(TiledBackground startBackground, GameLevel level, LevelParameters parameters);

	public abstract void release();

	public abstract void reloadCurrentLevel();

	public abstract void loadNextLevel();

	public abstract void levelFinished();

	public abstract boolean loadLevel(String jsonLevel, LevelParameters levelParameters);

	public abstract String getCurrentLevelName();
}
