package com.pelnonor.logic;

/**
 * Runs a spawn command of a map's spawn list (SpawnsExecutor calls it at the spawn's time).
 */
public interface Spawner {
	void spawn(String[] cmd);
}
