package com.belteza.ftmmorpg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.android.engine.TowerGameActivity;
import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.game.Scenario;
import com.solsadex.game.model.Playable;
import com.solsadex.game.view.texture.Pack;
import com.solsadex.game.view.texture.TextureInfo;

import host.GameFrames;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * A game of a user of the stand-in servers (StandInServers) started as LoginActivity leaves it
 * (login, password and initial server saved, TowerGameActivity started), its frames drawn as by
 * the device, with taps on what it shows.
 */
public class StandInGame {
	public final ActivityController<TowerGameActivity> game;
	public final GameFrames frames;

	/**
	 * The game of that user, played until its hero shows.
	 */
	public StandInGame(String login, String password) throws Exception {
		FilesManagerImpl settings = new FilesManagerImpl(RuntimeEnvironment.getApplication());
		settings.saveSetting("save_slot", login);
		settings.saveSetting("level" + login, password);
		settings.saveSetting("AVAILABLE_MAPS", "localhost:" + StandInServers.start());
		game = Robolectric.buildActivity(TowerGameActivity.class, new Intent()).setup();
		frames = GameFrames.of(game.get());
		play(() -> scenario().getHero() != null);
	}

	public Scenario scenario() {
		return frames.scenario();
	}

	/**
	 * Game frames, as the device draws them, until done (at most 20 s).
	 */
	public void play(BooleanSupplier done) throws InterruptedException {
		play(frames, done);
	}

	public static void play(GameFrames frames, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			frames.draw(1);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (!done.getAsBoolean()) {
			// what the game shows instead
			frames.print(System.out);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Taps the screen there (pixels, y up); the next frame handles it.
	 */
	public void tap(V2d screen) {
		frames.touch(MotionEvent.ACTION_DOWN, screen.getX(), screen.getY());
		frames.touch(MotionEvent.ACTION_UP, screen.getX(), screen.getY());
		frames.draw(1);
	}

	/**
	 * Taps a playable of a layer where it shows.
	 */
	public void tap(Playable playable) {
		tap(onScreen(playable));
	}

	/**
	 * Where a playable of a layer shows: what lies on the map goes with it.
	 */
	public V2d onScreen(Playable playable) {
		V2d position = playable.getSpriteModel().getPosition();
		return playable.getSpriteModel().isShiftable() ? frames.onScreen(position) : new V2d(position);
	}

	/**
	 * The first playable of the list that matches, or null.
	 */
	public static Playable find(Iterable<Playable> playables, Predicate<Playable> matches) {
		for (Playable playable : playables) {
			if (matches.test(playable)) {
				return playable;
			}
		}
		return null;
	}

	/**
	 * Whether the playable shows that frame of the pack (or of a texture of the same name).
	 */
	public static boolean shows(Playable playable, Pack pack, int frame) {
		TextureInfo texture = playable.getSpriteModel() == null ? null : playable.getSpriteModel().getTextureInfo();
		return texture != null && texture.getPack().getName().equals(pack.getName())
				&& texture.getPosition() + playable.getSpriteModel().getTextureNumber() == frame;
	}

	/**
	 * Stops the game as the device pauses it.
	 */
	public void pause() {
		frames.pause(game::pause);
	}
}
