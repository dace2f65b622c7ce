package com.solsadex.game;

import com.solsadex.game.effects.EffectsManager;
import com.solsadex.game.effects.NotificationsManager;
import com.solsadex.game.map2d.impl.GameMap;
import com.solsadex.game.model.EntityManager;
import com.solsadex.game.task.TaskExecutor;
import com.solsadex.game.util.FilesManager;
import com.solsadex.game.view.layer.LayerManager;

/**
 * The game's shared services. The controller, the listener and the services taken from the
 * listener are fixed at construction; the task executor, the game map, the layer manager and the
 * entity view maker stay null until set; the difficulty is the one the level was started with.
 * The entity manager belongs to the offline game, which this client does not run: nothing sets it.
 */
public class GameContext {
	private GameController gameController;
	private GameListener gameListener;
	private FilesManager filesManager;
	private NotificationsManager notificationsManager;
	private EffectsManager effectsManager;
	private Analytics analytics;
	private TaskExecutor taskExecutor;
	private GameMap gameMap;
	private LayerManager layerManager;
	private EntityViewMaker entityViewMaker;
	private EntityManager entityManager;
	private int difficulty;

	public GameContext(GameController gameController, GameListener gameListener) {
		this.gameController = gameController;
		this.gameListener = gameListener;
		filesManager = gameListener.getFilesManager();
		// Replaceable later through setNotificationsManager.
		notificationsManager = gameListener.getNotificationsManager();
		effectsManager = gameListener.getEffectsManager();
		analytics = gameListener.getAnalytics();
	}

	/**
	 * Drops every service; their getters return null afterwards.
	 */
	public void release() {
		gameController = null;
		gameListener = null;
		filesManager = null;
		notificationsManager = null;
		effectsManager = null;
		analytics = null;
		taskExecutor = null;
		gameMap = null;
		layerManager = null;
		entityViewMaker = null;
	}

	public GameController getGameController() {
		return gameController;
	}

	public GameListener getGameListener() {
		return gameListener;
	}

	public FilesManager getFilesManager() {
		return filesManager;
	}

	public NotificationsManager getNotificationsManager() {
		return notificationsManager;
	}

	public void setNotificationsManager(NotificationsManager notificationsManager) {
		this.notificationsManager = notificationsManager;
	}

	public EffectsManager getEffectsManager() {
		return effectsManager;
	}

	public Analytics getAnalytics() {
		return analytics;
	}

	public TaskExecutor getTaskExecutor() {
		return taskExecutor;
	}

	public void setTaskExecutor(TaskExecutor taskExecutor) {
		this.taskExecutor = taskExecutor;
	}

	public GameMap getGameMap() {
		return gameMap;
	}

	public void setGameMap(GameMap gameMap) {
		this.gameMap = gameMap;
	}

	public LayerManager getLayerManager() {
		return layerManager;
	}

	public void setLayerManager(LayerManager layerManager) {
		this.layerManager = layerManager;
	}

	public EntityViewMaker getEntityViewMaker() {
		return entityViewMaker;
	}

	public void setEntityViewMaker(EntityViewMaker entityViewMaker) {
		this.entityViewMaker = entityViewMaker;
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}
}
