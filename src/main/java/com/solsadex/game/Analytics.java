package com.solsadex.game;

/**
 * Usage tracking; the engine hands one in through GameListener.getAnalytics().
 */
public interface Analytics {

	void trackGameEnd(boolean isWin, String levelName);

	void setScreenName(String name);

	void trackDifficulty(int level, String levelName);

	void trackLevelTime(long seconds, String levelName);

	void trackError(String tag, String log);

	void release();
}
