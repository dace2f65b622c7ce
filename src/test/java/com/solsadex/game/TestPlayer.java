package com.solsadex.game;

import static org.junit.Assert.assertTrue;

import com.belteza.ftmmorpg.StandInServers;
import com.fenrivo.mmo.common.util.V2d;
import com.pelnonor.commons.EntityView;
import com.pelnonor.commons.RpgPack;
import com.solsadex.game.effects.EffectsManager;
import com.solsadex.game.effects.NotificationsManager;
import com.solsadex.game.effects.Sound;
import com.solsadex.game.event.Event;
import com.solsadex.game.event.ScreenResizeEvent;
import com.solsadex.game.event.TextInputEvent;
import com.solsadex.game.event.UIEvent;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.TiledBackground;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.task.Executable;
import com.solsadex.game.util.FilesManager;
import com.solsadex.game.view.layer.Layer;
import com.solsadex.game.view.texture.Pack;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;


/**
 * A player of the FT game (the shipped assets) logged in to the stand-in servers through the
 * client's own GameController and Scenario on an 800x480 screen. The engine's part is a
 * GameListenerStub: it hands in the assets, settings and tile sizes, keeps the notifications,
 * music and zooms asked for and takes the text input; the test plays the game's frames as the
 * renderer would.
 */
class TestPlayer {
	/** Sounds and vibration that do nothing; the soundtracks last asked for are kept. */
	static class SilentEffects implements EffectsManager {
		final ArrayList<String> music = new ArrayList<String>();
		public void playSound(Sound sound) {}
		public void playSound(String name) {}
		public void playMusic(List<String> soundtracks) { music.clear(); music.addAll(soundtracks); }
		public void vibrate(int millis) {}
		public void pause(boolean pause) {}
	}


	final Scenario scenario;
	final ArrayList<String> notifications = new ArrayList<String>();
	final SilentEffects effects = new SilentEffects();
	final ArrayList<Float> zooms = new ArrayList<Float>();
	private Executable executable;
	TiledBackground map;
	private TextInputListener textInput;

	TestPlayer(String login, int heroId) throws Exception {
		this(login, heroId, "");
	}

	/**
	 * Registers the login with that hero and logs in with that language saved ("" for the
	 * default); returns once the hero shows.
	 */
	TestPlayer(String login, int heroId, String language) throws Exception {
		int initialPort = StandInServers.start();
		StandInServers.register(login, "pw", heroId);
		final HashMap<String, String> settings = new HashMap<String, String>();
		settings.put("language", language);
		final FilesManager files = new FilesManager() {
			public InputStream openAssetsInputStream(String name) {
				try {
					return new FileInputStream(new File("src/main/assets", name));
				} catch (IOException e) {
					return null;
				}
			}
			public InputStream openInputStream(String name) { return null; }
			public OutputStream openOutputStream(String name) { return null; }
			public String[] dirList(String dir) { return new File("src/main/assets", dir).list(); }
			public String readSetting(String key, String def) { return settings.containsKey(key) ? settings.get(key) : def; }
			public void saveSetting(String key, String value) { settings.put(key, value); }
		};
		final Playable[] registered = new Playable[1];
		GameListenerStub engine = new GameListenerStub() {
			@Override
			public void registerPlayable(Playable p) { registered[0] = p; }
			@Override
			public void registerExecutable(Executable e) { executable = e; }
			@Override
			public void registerTiledBackground(TiledBackground tb) { map = tb; }
			@Override
			public FilesManager getFilesManager() { return files; }
			@Override
			public Analytics getAnalytics() { return new AnalyticsStub(); }
			@Override
			public void showTextInput(TextInputType type, TextInputListener listener, String text) { textInput = listener; }
			@Override
			public NotificationsManager getNotificationsManager() {
				return new NotificationsManager() {
					public String getString(String key) { return key; }
					public void showNotification(String message, int duration) { notifications.add(message); }
					public boolean showDialog(String text) { return false; }
					public String getDialogText() { return ""; }
				};
			}
			@Override
			public EffectsManager getEffectsManager() { return effects; }
			@Override
			public void zoom(float zoom) { zooms.add(zoom); }
			@Override
			public V2d getTextureDimensions(String textureName) {
				try {
					BufferedImage image = ImageIO.read(new File("src/main/assets/textures/tiles/" + textureName + ".png"));
					return new V2d(image.getWidth(), image.getHeight());
				} catch (IOException e) {
					return new V2d();
				}
			}
		};
		GameController.createInstance(engine, Arrays.asList("localhost", String.valueOf(initialPort)))
				.start(false, login, "pw", new LevelParameters(1));
		scenario = (Scenario) registered[0];
		scenario.onEvent(new ScreenResizeEvent(new V2d(800, 480), false));
		scenario.onEvent(new ScreenResizeEvent(new V2d(800, 480), true));
		play(() -> scenario.getHero() != null && scenario.getLayerManager().getUnitsLayer().getContainedPlayables().size() > 3);
	}

	/**
	 * Frames until done, at most 10 s: the game's tasks (the packets among them), then the
	 * sprites' moves and the view following the hero, as the renderer runs them.
	 */
	void play(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			executable.execute();
			scenario.preUpdate();
			update(scenario);
			scenario.postUpdate();
			if (map != null) {
				map.update();
			}
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static void update(Playable playable) {
		if (playable.getSpriteModel() != null) {
			playable.getSpriteModel().updatePosition();
		}
		for (Playable p : new ArrayList<Playable>(playable.getContainedPlayables())) {
			update(p);
		}
	}

	/**
	 * Enters the text in the input the game asked for last.
	 */
	void type(String text) {
		scenario.onEvent(new TextInputEvent(text, textInput));
	}

	/**
	 * The back key: closes the topmost window.
	 */
	void back() {
		scenario.onEvent(new Event(5));
	}

	/**
	 * A tap on a control of the screen, where it shows.
	 */
	void tap(Playable control) {
		V2d position = new V2d(control.getSpriteModel().getPosition());
		scenario.onEvent(new UIEvent(Button.CLICK, position, position));
	}

	/**
	 * A tap on the map at that pixel (a cell is 32 pixels), off the controls of the screen.
	 */
	void tapMap(V2d mapPosition) {
		scenario.onEvent(new UIEvent(Button.CLICK, new V2d(-100, -100), mapPosition));
	}

	/**
	 * Taps the entity, waits for its context menu and taps the action's button.
	 */
	void command(final EntityView entity, final int action) throws InterruptedException {
		tapMap(new V2d(entity.getSpriteModel().getPosition()));
		play(() -> find(entity, RpgPack.CONTEXT_BUTTONS, action) != null);
		click(entity, RpgPack.CONTEXT_BUTTONS, action);
	}

	/**
	 * The first entity on the map with that name.
	 */
	EntityView entity(String label) {
		for (Playable p : scenario.getLayerManager().getUnitsLayer().getContainedPlayables()) {
			if (label.equals(((EntityView) p).getUId())) {
				return (EntityView) p;
			}
		}
		return null;
	}

	Layer user() {
		return scenario.getLayerManager().getUserLayer();
	}

	Layer popup() {
		return scenario.getLayerManager().getPopupLayer();
	}

	/**
	 * The control showing that frame of the pack (or a texture of its name), anywhere under the
	 * root, or null.
	 */
	static Playable find(Playable root, final Pack pack, final int frame) {
		return find(root, p -> p.getSpriteModel() != null && p.getSpriteModel().getTextureInfo() != null
				&& p.getSpriteModel().getTextureInfo().getPack().getName().equals(pack.getName())
				&& p.getSpriteModel().getTextureInfo().getPosition() == frame);
	}

	/**
	 * The button under the root that shows that frame of the pack on it, or null.
	 */
	static Button buttonWith(Playable root, final Pack pack, final int frame) {
		return (Button) find(root, p -> p instanceof Button && find(p, pack, frame) != null);
	}

	/**
	 * Clicks the button showing that frame of the pack under the root.
	 */
	static void click(Playable root, Pack pack, int frame) {
		((Button) find(root, pack, frame)).click();
	}

	static Playable find(Playable root, Predicate<Playable> which) {
		for (Playable p : new ArrayList<Playable>(root.getContainedPlayables())) {
			if (which.test(p)) {
				return p;
			}
			Playable found = find(p, which);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
