package com.solsadex.game;

/**
 * A controller that loads levels one after another and tells a listener about the next map.
 */
public interface LevelLoader {

	void setOnLoadNextMapListener(OnLoadNextMapListener listener);
}
