package com.belteza.ftmmorpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.android.engine.TowerGameActivity;
import com.solsadex.android.engine.io.FilesManagerImpl;

import host.GameFrames;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/**
 * Log in and play, from the login screen through TowerGameActivity's game loop against the
 * stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@BeforeClass
	public static void startServersAndRegister() throws Exception {
		StandInServers.register("tester", "secret");
	}

	@Test
	public void loginReachesTheMapWithTheHeroWhoWalksWhereTapped() throws Exception {
		ActivityController<LoginActivity> login = openLoginScreen();
		ActivityController<TowerGameActivity> game = logIn(login, "secret");
		final GameFrames frames = GameFrames.of(game.get());
		// PacketLogged loads the map; the hero is the entity created as the player's own
		StandInGame.play(frames, () -> frames.scenario().getHero() != null);
		final V2d start = new V2d(frames.scenario().getHero().getSpriteModel().getPosition());

		// a tap below and right of the hero (the centre) sends PacketClickedMapPoint; the server walks him
		int x = game.get().getWindow().getDecorView().getWidth() / 2 + 60;
		int y = game.get().getWindow().getDecorView().getHeight() / 2 - 100;
		frames.touch(MotionEvent.ACTION_DOWN, x, y);
		frames.touch(MotionEvent.ACTION_UP, x, y);
		StandInGame.play(frames, () -> !frames.scenario().getHero().getSpriteModel().getPosition().equals(start));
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
		StandInGame.play(GameFrames.of(activity), activity::isFinishing);
		GameFrames.of(activity).pause(game::pause);
		game.stop().destroy();

		login.restart().resume();
		TextView message = (TextView) login.get().findViewById(R.id.error_message);
		assertEquals("Wrong password.", message.getText().toString());
		// shown once
		assertEquals("", new FilesManagerImpl(RuntimeEnvironment.getApplication()).readSetting("error_message", ""));
	}

	private static ActivityController<LoginActivity> openLoginScreen() throws Exception {
		return StandInServers.open(LoginActivity.class, null);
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
}
