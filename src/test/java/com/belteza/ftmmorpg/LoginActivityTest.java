package com.belteza.ftmmorpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belteza.mmo.network.InitialNetwork;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.android.engine.TowerGameActivity;
import com.solsadex.android.engine.io.FilesManagerImpl;

import host.GameFrames;
import standin.halfa.Servers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Log in and play, from the login screen through TowerGameActivity's game loop against the
 * stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private static int initialPort;

	@BeforeClass
	public static void startServersAndRegister() throws Exception {
		initialPort = freePort();
		Servers.main(new String[] {String.valueOf(initialPort), String.valueOf(freePort())});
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
		client.sendTCP(new InitialNetwork.PacketRegisterUserV2("tester", "secret", 13, "tester@example.com"));
		assertTrue(registered.await(5, TimeUnit.SECONDS));
		client.stop();
	}

	@Test
	public void loginReachesTheMapWithTheHeroWhoWalksWhereTapped() throws Exception {
		ActivityController<LoginActivity> login = openLoginScreen();
		ActivityController<TowerGameActivity> game = logIn(login, "secret");
		final GameFrames frames = GameFrames.of(game.get());
		// PacketLogged loads the map; the hero is the entity created as the player's own
		play(frames, () -> frames.scenario().getHero() != null);
		final V2d start = new V2d(frames.scenario().getHero().getSpriteModel().getPosition());

		// a tap below and right of the hero (the centre) sends PacketClickedMapPoint; the server walks him
		int x = game.get().getWindow().getDecorView().getWidth() / 2 + 60;
		int y = game.get().getWindow().getDecorView().getHeight() / 2 - 100;
		frames.touch(MotionEvent.ACTION_DOWN, x, y);
		frames.touch(MotionEvent.ACTION_UP, x, y);
		play(frames, () -> !frames.scenario().getHero().getSpriteModel().getPosition().equals(start));
		V2d walked = V2d.sub(frames.scenario().getHero().getSpriteModel().getPosition(), start);
		// towards the tapped point
		assertTrue(walked.getX() * 60 - walked.getY() * 100 > 0);
		frames.pause(game::pause);
	}

	@Test
	public void aWrongPasswordEndsOnTheLoginScreenWithTheMessage() throws Exception {
		ActivityController<LoginActivity> login = openLoginScreen();
		ActivityController<TowerGameActivity> game = logIn(login, "wrong");
		final TowerGameActivity activity = game.get();
		play(GameFrames.of(activity), activity::isFinishing);
		GameFrames.of(activity).pause(game::pause);
		game.stop().destroy();

		login.restart().resume();
		TextView message = (TextView) login.get().findViewById(R.id.error_message);
		assertEquals("Wrong password.", message.getText().toString());
		// shown once
		assertEquals("", new FilesManagerImpl(RuntimeEnvironment.getApplication()).readSetting("error_message", ""));
	}

	/**
	 * The login screen, once its fetch of the remote configuration is over (no configuration
	 * server runs here), pointed at the stand-in initial server.
	 */
	private static ActivityController<LoginActivity> openLoginScreen() throws InterruptedException {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		FilesManagerImpl settings = new FilesManagerImpl(RuntimeEnvironment.getApplication());
		settings.saveSetting("server_address", "localhost:" + initialPort);
		settings.saveSetting("min_version", "1");
		return login;
	}

	private static ActivityController<TowerGameActivity> logIn(ActivityController<LoginActivity> login, String password) {
		((TextView) login.get().findViewById(R.id.username)).setText("tester");
		((TextView) login.get().findViewById(R.id.password)).setText(password);
		login.get().findViewById(R.id.login_button).performClick();
		Intent started = shadowOf(login.get()).getNextStartedActivity();
		assertEquals(TowerGameActivity.class.getName(), started.getComponent().getClassName());
		login.pause().stop();
		return Robolectric.buildActivity(TowerGameActivity.class, started).setup();
	}

	/**
	 * Game frames, as the device draws them, until done (at most 10 s).
	 */
	private static void play(GameFrames frames, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			frames.draw(1);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
