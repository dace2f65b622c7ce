/*
 * Android GL view that hosts GameRenderer and forwards touches and keys to an input listener
 * chosen at construction. The register, release, stop and zoom calls fan out to the renderer and,
 * where they apply, to the listener.
 */
package com.solsadex.android.engine.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.TiledBackground;
import com.solsadex.game.task.Executable;
import com.fenrivo.mmo.common.util.V2d;

import java.util.List;

public class GameView extends GLSurfaceView2 implements GameViewInterface {

	private GameRenderer gameRenderer;
	private UserInputListenerInterface userInputListener;

	/**
	 * In joystick mode, JoystickUserInputListener is used on Eclair or later and
	 * JoystickOldUserInputListener on older devices. Otherwise UserInputListenerMulti is loaded by
	 * name on Froyo or later, so that class is referenced only there; older devices get
	 * UserInputListener. If the reflective load throws, the exception is printed and the listener
	 * stays null.
	 */
	@SuppressLint("NewApi")
	public GameView(Context context, FilesManagerImpl fileManager, boolean joystick) {
		super(context);

		gameRenderer = new GameRenderer(fileManager, context.getAssets());
		if (joystick) {
			if (Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.ECLAIR) {
				userInputListener = new JoystickUserInputListener(gameRenderer);
			} else {
				userInputListener = new JoystickOldUserInputListener(gameRenderer);
			}
		} else {
			if (Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.FROYO) {
				try {
					userInputListener = (UserInputListenerInterface) Class.forName("com.solsadex.android.engine.view.UserInputListenerMulti")
					.getDeclaredConstructor(Context.class, GameRenderer.class).newInstance(context, gameRenderer);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				userInputListener = new UserInputListener(gameRenderer);
			}
		}
		
		setRenderer(gameRenderer);
		setOnTouchListener(userInputListener);
		setOnKeyListener(userInputListener);
		onWindowFocusChanged(true);
	}
	
    /**
     * Key events are passed to the listener with a null view.
     */
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return userInputListener.onKey(null, keyCode, event);
    } 
    @Override 
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return userInputListener.onKeyUp(null, keyCode, event);
    }

	public void registerExecutable(Executable executable) {
		userInputListener.registerExecutable(executable);
		gameRenderer.registerExecutable(executable);
	}

	public void registerPlayable(Playable playable) {
		gameRenderer.registerPlayable(playable);
		userInputListener.registerPlayable(playable);
	}

	/**
	 * Both fields are null afterwards, so no other method of this view may be called again.
	 */
	public void release() {
		gameRenderer.release();
		userInputListener.release();
		gameRenderer = null;
		userInputListener = null;
	}

	public void registerTiledBackground(TiledBackground tiledBackground) {
		gameRenderer.registerTiledBackground(tiledBackground);
	}

	public void stop() {
		gameRenderer.stop();
	}

	/**
	 * Ignored when no listener was created.
	 */
	public void setUserInputParameters(int longClickWaitingTime,
			int movingMinimumRange, List<V2d> joystickParameters) {
		if (userInputListener != null) {
			userInputListener.setUserInputParameters(longClickWaitingTime, movingMinimumRange, joystickParameters);
		}
	}	

	public View getView() {
		return this;
	}

	public void zoom(float parameter) {
		gameRenderer.zoom(parameter);
	}
}
