package com.solsadex.android.engine.view;

import android.app.Activity;
import android.view.View;

import com.solsadex.android.engine.io.FilesManagerImpl;

/**
 * The game view for Android 4.0 to 4.1, whose hardware-accelerated windows draw a GL surface with
 * glitches: the activity's views are drawn in software (a window's acceleration cannot be turned
 * off), the game itself still by OpenGL.
 */
public class GameViewICS extends GameView {

	public GameViewICS(Activity activity, FilesManagerImpl fileManager, boolean joystick) {
		super(activity, fileManager, joystick);
		activity.getWindow().getDecorView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
}
