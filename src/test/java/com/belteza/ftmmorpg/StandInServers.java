package com.belteza.ftmmorpg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.belteza.mmo.network.InitialNetwork;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.solsadex.android.engine.io.FilesManagerImpl;

import standin.halfa.Servers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * For the menu tests: the half A stand-in servers on free ports, users registered there, and
 * screens opened as the app opens them, pointed at the stand-in initial server.
 */
public final class StandInServers {
	private static int initialPort;
	public static int gamePort;

	private StandInServers() {
	}

	/** Starts the servers (once); returns the initial server's port. */
	public static synchronized int start() throws Exception {
		if (initialPort == 0) {
			initialPort = freePort();
			gamePort = freePort();
			Servers.main(new String[] {String.valueOf(initialPort), String.valueOf(gamePort)});
		}
		return initialPort;
	}

	/** Registers a user at the stand-in initial server, playing the swordsman. */
	static void register(String login, String password) throws Exception {
		register(login, password, 13);
	}

	/** Registers a user at the stand-in initial server, playing the hero of that id. */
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
		client.connect(5000, "localhost", start());
		client.sendTCP(new InitialNetwork.PacketRegisterUserV2(login, password, heroId, login + "@example.com"));
		assertTrue(registered.await(5, TimeUnit.SECONDS));
		client.stop();
	}

	/**
	 * The screen, once its fetch of the remote configuration is over (no configuration server
	 * runs here), pointed at the stand-in initial server with a version the app has.
	 */
	static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) throws Exception {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		waitForConfiguration();
		FilesManagerImpl settings = new FilesManagerImpl(RuntimeEnvironment.getApplication());
		settings.saveSetting("server_address", "localhost:" + start());
		settings.saveSetting("min_version", "1");
		return screen;
	}

	/** Waits until RemoteConfiguration's fetch is over (its wait dialog closed). */
	static void waitForConfiguration() throws InterruptedException {
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog instanceof ProgressDialog && dialog.isShowing()) {
					return false;
				}
			}
			return true;
		});
	}

	/** Runs what the app posts until done (at most 10 s). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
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
