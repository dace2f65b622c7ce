package com.fenrivo.mmo;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.fenrivo.mmo.screens.MMOGame;

/**
 * Starts the game on Android: the game's view with the text entry bar and the entity script dialog
 * over it (both hidden until the game opens them), and the device's functions handed to the game.
 */
public class AndroidLauncher extends AndroidApplication {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useImmersiveMode = true;
		TextInput textInput = new TextInput(this);
		EditEntityDialog editEntityDialog = new EditEntityDialog(this);
		editEntityDialog.setVisibility(View.GONE);
		MMOGame game = new MMOGame(new AndroidSystemFunctions(this, this, textInput, editEntityDialog));
		RelativeLayout layout = new RelativeLayout(this);
		layout.addView(initializeForView(game, config));
		layout.addView(textInput, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(editEntityDialog, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}
}
