/*
 * Tests that GameController starts a game and lays out its HUD, using fakes in place of the
 * engine. The FilesManager fake reads assets and settings from two maps, and the engine stub
 * records what the game hands back: the registered Playable, the queued Executable, the end flag
 * and the joystick points. startGame fills the config, writes empty list files, picks a port
 * nobody listens on and starts the controller. Each test then runs the captured Executable or
 * feeds events to the Scenario, and checks the state the stubs recorded.
 */
package com.solsadex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.effects.EffectsManager;
import com.solsadex.game.effects.NotificationsManager;
import com.solsadex.game.event.ScreenResizeEvent;
import com.solsadex.game.event.UIEvent;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.task.Executable;
import com.solsadex.game.util.FilesManager;
import com.solsadex.game.view.layer.LayerManager;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class GameControllerTest {

	/** The FT flavour's start data, its lists empty. */
	private final HashMap<String, String> assets = new HashMap<String, String>();
	/**
	 * Holds what the game saves through saveSetting, so a test can read the stored error_message
	 * afterwards.
	 */
	private final HashMap<String, String> settings = new HashMap<String, String>();
	/**
	 * Fields from here down are set only by the engine stub's callbacks while the game runs.
	 */
	private Playable registered;
	private Executable executable;
	private boolean ended;
	private List<V2d> joystick;

	private final FilesManager files = new FilesManager() {
		public InputStream openAssetsInputStream(String name) {
			// Unknown asset names give null, and known ones are served as their UTF-8 bytes.
			return assets.containsKey(name) ? new ByteArrayInputStream(assets.get(name).getBytes(StandardCharsets.UTF_8)) : null;
		}
		public InputStream openInputStream(String name) { return null; }
		public OutputStream openOutputStream(String name) { return null; }
		public String[] dirList(String dir) { return new String[0]; }
		// Falls back to the caller's default when the game never saved the key.
		public String readSetting(String key, String def) { return settings.containsKey(key) ? settings.get(key) : def; }
		public void saveSetting(String key, String value) { settings.put(key, value); }
	};

	private final GameListenerStub engine = new GameListenerStub() {
		@Override
		public void registerPlayable(Playable p) { registered = p; }
		@Override
		public void registerExecutable(Executable e) { executable = e; }
		@Override
		public FilesManager getFilesManager() { return files; }
		@Override
		public NotificationsManager getNotificationsManager() {
			return new NotificationsManager() {
				public String getString(String key) { return key; }
				public void showNotification(String message, int duration) {}
				public boolean showDialog(String text) { return false; }
				public String getDialogText() { return ""; }
			};
		}
		@Override
		public EffectsManager getEffectsManager() { return new TestPlayer.SilentEffects(); }
		@Override
		public void onEndGame() { ended = true; }
		@Override
		public void setUserInputParameters(int longClickTimeOut, int layerGestureThreshold, List<V2d> controls) { joystick = controls; }
	};

	/** Starts the FT game as TowerGameActivity does, against a port nothing listens on. */
	private Scenario startGame() throws Exception {
		assets.put("config.properties", "GAME_TYPE=MMO\n");
		for (String list : new String[] {"clouds", "terrain", "entities", "animations", "skills", "buildings", "items"}) {
			assets.put(list + ".list", "");
		}
		// Binding port 0 gets a free port from the system; closing the socket at once leaves
		// nothing listening there, so the login's connection fails.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		GameController controller = GameController.createInstance(engine, Arrays.asList("localhost", String.valueOf(port)));
		controller.start(true, "hero", "secret", new LevelParameters(1));
		// The cast assumes start called registerPlayable, which fills registered.
		return (Scenario) registered;
	}

	/** The HUD button showing that frame of the FT main buttons, if it is on the user layer. */
	private static Button mainButton(LayerManager layers, int frame) {
		// Searches only the user layer and returns null when no button shows that frame, which the
		// assertNull checks rely on.
		for (Playable p : layers.getUserLayer().getContainedPlayables()) {
			if (p instanceof Button && p.getSpriteModel().getTextureInfo().getPack() == SpecificPack.MAIN_BUTTONS
					&& p.getSpriteModel().getTextureInfo().getPosition() == frame) {
				return (Button) p;
			}
		}
		return null;
	}

	@Test
	public void startRegistersTheScenarioWhoseStartEventLogsIn() throws Exception {
		Scenario scenario = startGame();
		assertEquals(scenario.getLayerManager(), scenario.getContainedPlayables().get(0));
		// the queued start event connects to the initial server; with none there the game ends
		assertFalse(ended);
		// Running the queued start task tries the connection; its failure stores the error message
		// and calls onEndGame.
		executable.execute();
		assertTrue(ended);
		assertEquals("server_connection_problem", settings.get("error_message"));
	}

	@Test
	public void ftHudLaysItselfOutForTheScreen() throws Exception {
		Scenario scenario = startGame();
		LayerManager layers = scenario.getLayerManager();
		scenario.onEvent(new ScreenResizeEvent(new V2d(1280, 720), false));
		// icons are a tenth of the short side, 72 px: the menu, backpack and chat buttons
		// go down the right edge 76 px apart
		assertEquals(new V2d(1237, 676), mainButton(layers, 2).getSpriteModel().getPosition());
		assertEquals(new V2d(1237, 600), mainButton(layers, 0).getSpriteModel().getPosition());
		assertEquals(new V2d(1237, 524), mainButton(layers, 1).getSpriteModel().getPosition());
		// Frame 3 is the quest log button, absent until a quest is added.
		assertNull(mainButton(layers, 3));
		// the first quest brings the quest log button under them; a tap opens the log
		scenario.addQuestLog(7, "Find the sword");
		Button questLog = mainButton(layers, 3);
		assertEquals(new V2d(1237, 447), questLog.getSpriteModel().getPosition());
		// The press and release points are the same, on the button itself, so the event is a tap;
		// onEvent returns true when it is handled.
		assertTrue(scenario.onEvent(new UIEvent(Button.CLICK, new V2d(1237, 447), new V2d(1237, 447))));
		assertFalse(layers.getPopupLayer().getContainedPlayables().isEmpty());
		scenario.removeQuestLog(7);
		// Removing the only quest takes the quest log button away again.
		assertNull(mainButton(layers, 3));
		// portrait: the column follows the new corner; the engine gets the joystick's nine points
		scenario.onEvent(new ScreenResizeEvent(new V2d(720, 1280), false));
		// The column moves to the new bottom-right corner, 43 and 44 px in from the edges as in
		// landscape.
		assertEquals(new V2d(677, 1236), mainButton(layers, 2).getSpriteModel().getPosition());
		// Filled by setUserInputParameters during the resize.
		assertEquals(9, joystick.size());
		assertEquals(new V2d(93, 144), joystick.get(1));
	}
}
