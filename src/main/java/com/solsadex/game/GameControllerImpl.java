/*
 * Sets up and tears down the online game session. The constructor builds the shared GameContext
 * and reads the server address from the launch parameters. start creates the task executor and a
 * Scenario for that server and registers both with the game listener, and release tears them down.
 * The level-loading methods required by GameController and LevelLoader are empty or return fixed
 * values.
 */
package com.solsadex.game;

import com.fenrivo.mmo.common.network.ServerAddress;
import com.solsadex.game.model.TiledBackground;
import com.solsadex.game.task.TaskExecutor;
import com.solsadex.game.util.L;

import java.util.List;

public final class GameControllerImpl extends GameController implements LevelLoader {
	
	private GameContext ctx;
	private Scenario scenario;
	private TaskExecutor taskExecutor;
	private GameListener gameListener;
	private ServerAddress serverAddress;

	public GameControllerImpl(GameListener listener, List<String> launchParameters) {
		this.gameListener=listener;
		ctx = new GameContext(this, gameListener);
		// launchParameters needs at least two entries, host then port; a non-numeric port makes
		// Integer.valueOf throw NumberFormatException.
		serverAddress=new ServerAddress(launchParameters.get(0), Integer.valueOf(launchParameters.get(1)));
		// Per the parameter names, this sets a 2000 long-click timeout and a 60 gesture threshold,
		// with no control positions.
		ctx.getGameListener().setUserInputParameters(2000, 60, null);
		TerrainDefinitions.addFromFile(ctx.getFilesManager());
		L.d(this, "GameControllerImpl");
	}

	@Override
	public void start(boolean loadFromSave, String parameter, String secondParameter, LevelParameters lp) {
		L.d(this, "start");
		ctx.setDifficulty(lp.getDifficulty());
		taskExecutor = new TaskExecutor();
		// The executor goes into the context before Scenario is constructed, so it is already
		// there when the scenario's constructor receives ctx.
		ctx.setTaskExecutor(taskExecutor);
		gameListener.registerPlayable(null);
		gameListener.registerExecutable(taskExecutor);
		scenario = new Scenario(ctx, parameter, secondParameter, serverAddress);
		gameListener.registerPlayable(scenario);
	}
	
	@Override
	public void start(TiledBackground startBackground, GameLevel level, LevelParameters parameters) {}
	
	@Override
	public void release() {
		L.d(this, "release");
		taskExecutor.release();
		if (scenario != null) {
			scenario.release();
		}
		taskExecutor = null;
		gameListener = null;
		scenario = null;
		ctx.release();
		ctx = null;
	}

	@Override
	public void reloadCurrentLevel() {}

	@Override
	public void loadNextLevel() {}

	@Override
	public void levelFinished() {
		gameListener.onEndGame();
	}

	@Override
	public boolean loadLevel(String jsonLevel, LevelParameters levelParameters) {
		return true;
	}

	@Override
	public String getCurrentLevelName() {
		return null;
	}

	public void setOnLoadNextMapListener(OnLoadNextMapListener listener) {}
}
