package com.fenrivo.mmo;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.fenrivo.mmo.screens.MMOGame;

/**
 * Starts the game in a desktop window (libGDX's desktop backend), without device functions. Run it
 * with the assets folder as the working folder.
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("MMORPG client");
		config.setWindowedMode(1280, 720);
		new Lwjgl3Application(new MMOGame(null), config);
	}
}
