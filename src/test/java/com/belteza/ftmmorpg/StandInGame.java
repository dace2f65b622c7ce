package com.belteza.ftmmorpg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.belteza.mmo.network.InitialNetwork;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.android.engine.TowerGameActivity;
import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.game.Scenario;
import com.solsadex.game.model.Playable;
import com.solsadex.game.view.texture.Pack;
import com.solsadex.game.view.texture.TextureInfo;

import host.GameFrames;
import standin.halfa.Servers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The half A stand-in servers on free ports, users registered on them, and a game of one of them
 * started as LoginActivity leaves it (login, password and initial server saved, TowerGameActivity
 * started), its frames drawn as by the device, with taps on what it shows.
 */
public class StandInGame {
	public static int initialPort;
	public static int gamePort;

	public final ActivityController<TowerGameActivity> game;
	public final GameFrames frames;

	public static void startServers() throws Exception {
		initialPort = freePort();
		gamePort = freePort();
		Servers.main(new String[] {String.valueOf(initialPort), String.valueOf(gamePort)});
	}

	/**
	 * A new user on the stand-in initial server, playing the hero of that id.
	 */
	public static void register(String login, String password, int heroId) throws Exception {
		Client client = new Client();
		InitialNetwork.register(client);
		final CountDownLatch registered = new CountDownLatch(1);
		client.addListener(new Listener() {
			@Override
			public void received(Connection connection, Object object) {
				if (object instanceof InitialNetwork.PacketRegisterUserResponse) {
					registered.countDown();
				}
			}
		});
		client.start();
		client.connect(5000, "localhost", initialPort);
		client.sendTCP(new InitialNetwork.PacketRegisterUserV2(login, password, heroId, login + "@example.com"));
		assertTrue(registered.await(5, TimeUnit.SECONDS));
		client.stop();
	}

	/**
	 * The game of that user, played until its hero shows.
	 */
	public StandInGame(String login, String password) throws InterruptedException {
		FilesManagerImpl settings = new FilesManagerImpl(RuntimeEnvironment.getApplication());
		settings.saveSetting("save_slot", login);
		settings.saveSetting("level" + login, password);
		settings.saveSetting("AVAILABLE_MAPS", "localhost:" + initialPort);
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

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
