/*
 * Implements the Analytics callbacks as empty methods, so game-end, screen-name, difficulty,
 * level-time and error tracking, and release, all do nothing.
 */
package com.solsadex.game;

public class AnalyticsStub implements Analytics {

	@Override
	public void trackGameEnd(boolean isWin, String levelName) {
	}

	@Override
	public void setScreenName(String name) {
	}

	@Override
	public void trackDifficulty(int level, String levelName) {
	}

	@Override
	public void trackLevelTime(long seconds, String levelName) {
	}

	@Override
	public void trackError(String tag, String log) {
	}

	@Override
	public void release() {
	}
}
