package com.solsadex.android.engine.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.solsadex.game.model.Playable;
import com.solsadex.game.model.TiledBackground;
import com.solsadex.game.task.Executable;
import com.fenrivo.mmo.common.util.V2d;

import java.util.List;

/**
 * The game's view as the Engine sees it: the GL surface that draws the game (GameView, or
 * GameViewICS on Android 4.0 to 4.1) and passes the player's touches and keys to the game.
 */
public interface GameViewInterface {

	void registerExecutable(Executable executable);

	void registerPlayable(Playable playable);

	void registerTiledBackground(TiledBackground tiledBackground);

	/**
	 * The long click time in ms, how far (in pixels) a touch may move and still be a tap, and the
	 * on-screen joystick (its button size, then the up, down, right and left buttons' centres and
	 * the four diagonals, in screen pixels with y up); null when there is none.
	 */
	void setUserInputParameters(int longClickWaitingTime, int movingMinimumRange, List<V2d> joystickParameters);

	/**
	 * Stops drawing; waits for the frame being drawn.
	 */
	void stop();

	void onPause();

	void release();

	boolean onKeyDown(int keyCode, KeyEvent event);

	boolean onKeyUp(int keyCode, KeyEvent event);

	Context getContext();

	View getView();

	/**
	 * A positive step shows more of the map, a negative one less.
	 */
	void zoom(float parameter);
}
