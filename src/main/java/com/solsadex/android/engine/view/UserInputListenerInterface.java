package com.solsadex.android.engine.view;

import android.view.KeyEvent;
import android.view.View;

import com.solsadex.game.model.Playable;
import com.solsadex.game.task.Executable;
import com.fenrivo.mmo.common.util.V2d;

import java.util.List;

/**
 * Turns the game view's touches and keys into the game's events (taps, long presses, the
 * joystick, the back key), queued through the executable for the registered playable.
 */
public interface UserInputListenerInterface extends View.OnTouchListener, View.OnKeyListener {

	boolean onKeyUp(View view, int keyCode, KeyEvent event);

	void registerExecutable(Executable executable);

	void registerPlayable(Playable playable);

	/**
	 * See {@link GameViewInterface#setUserInputParameters}.
	 */
	void setUserInputParameters(int longClickWaitingTime, int movingMinimumRange, List<V2d> joystickParameters);

	/**
	 * Afterwards nothing more is queued.
	 */
	void release();
}
