package com.solsadex.android.engine.view;

import android.app.Activity;
import android.view.WindowManager;

import com.solsadex.android.engine.io.FilesManagerImpl;

/**
 * The game view for Android 4.0 to 4.1, whose hardware-accelerated windows draw a GL surface with
 * glitches: the activity's window is drawn in software, the game itself still by OpenGL.
 */
public class GameViewICS extends GameView {

	public GameViewICS(Activity activity, FilesManagerImpl fileManager, boolean joystick) {
		super(activity, fileManager, joystick);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}
}
