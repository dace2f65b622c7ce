/*
 * Drives the login screen against the servers that StandInServers runs, then hands over to
 * TowerGameActivity, whose frames GameFrames draws until the map, the hero or a finish shows.
 * logIn repeats the handover LoginActivity makes: it checks that the login button starts
 * TowerGameActivity, then builds the game from that same intent. The failure test and the store
 * test tear the game down, then restart the login screen to read what it shows afterwards. The
 * store test also feeds ExtraStuffActivity's result back into the login screen by hand.
 */
package com.belteza.ftmmorpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenrivo.mmo.common.util.V2d;
import com.pelnonor.commons.EntityView;
import com.pelnonor.commons.ItemView;
import com.pelnonor.commons.RpgPack;
import com.solsadex.android.engine.TowerGameActivity;
import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.engine.view.GameViewICS;
import com.solsadex.game.model.Playable;
import com.solsadex.game.view.layer.Layer;

import host.GameFrames;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.Predicate;


/**
 * Log in and play, from the login screen through TowerGameActivity's game loop against the
 * stand-in servers, and back from the game, the extra stuff it asked to buy.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * Runs once for the class. Registering tester also starts the servers, because register
	 * connects to start()'s port, so each test can log in with secret.
	 */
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
		// The walk below is measured from this position.
		final V2d start = new V2d(frames.scenario().getHero().getSpriteModel().getPosition());

		// a tap below and right of the hero (the centre) sends PacketClickedMapPoint; the server walks him
		int x = game.get().getWindow().getDecorView().getWidth() / 2 + 60;
		int y = game.get().getWindow().getDecorView().getHeight() / 2 - 100;
		frames.touch(MotionEvent.ACTION_DOWN, x, y);
		frames.touch(MotionEvent.ACTION_UP, x, y);
		// Frames are drawn until the hero has moved. StandInGame.play fails the test after 2000
		// frames without a move.
		StandInGame.play(frames, () -> !frames.scenario().getHero().getSpriteModel().getPosition().equals(start));
		// This is the hero's displacement. The next check takes its dot product with the tap
		// offset (60, -100) and needs it to be positive, so any walk within 90 degrees of that
		// direction passes: a walk of (1, -1) gives 60 + 100 = 160.
		V2d walked = V2d.sub(frames.scenario().getHero().getSpriteModel().getPosition(), start);
		// towards the tapped point
		assertTrue(walked.getX() * 60 - walked.getY() * 100 > 0);
		// Pausing through GameFrames stops the game loop the way StandInGame.pause does.
		frames.pause(game::pause);
	}

	@Test
	public void theGameViewOfAndroid4DrawsTheActivitysViewsInSoftware() throws Exception {
		LoginActivity activity = openLoginScreen().get();
		// Only the constructor's side effect matters here: building the view must switch the
		// activity's decor view to a software layer.
		new GameViewICS(activity, new FilesManagerImpl(activity), false);
		assertEquals(View.LAYER_TYPE_SOFTWARE, activity.getWindow().getDecorView().getLayerType());
	}

	@Test
	public void aWrongPasswordEndsOnTheLoginScreenWithTheMessage() throws Exception {
		ActivityController<LoginActivity> login = openLoginScreen();
		ActivityController<TowerGameActivity> game = logIn(login, "wrong");
		final TowerGameActivity activity = game.get();
		// With a wrong password the game activity finishes itself; frames are drawn until
		// isFinishing turns true.
		StandInGame.play(GameFrames.of(activity), activity::isFinishing);
		GameFrames.of(activity).pause(game::pause);
		// The game is stopped and destroyed before the login screen comes back, as when the user
		// returns to it.
		game.stop().destroy();

		login.restart().resume();
		TextView message = (TextView) login.get().findViewById(R.id.error_message);
		// The message shows only after the restart and resume. The check after it expects the
		// error_message setting to be emptied by then, so the message is not shown a second time.
		assertEquals("Wrong password.", message.getText().toString());
		// shown once
		assertEquals("", new FilesManagerImpl(RuntimeEnvironment.getApplication()).readSetting("error_message", ""));
	}

	@Test
	public void aStoreItemBoughtAtTheMerchantIsChosenAmongTheExtraStuffAndTheStoreAnswersUnpaid() throws Exception {
		StandInGame game = new StandInGame("tester", "secret");
		// Finds the merchant by its UId among the units layer's playables. The cast assumes each
		// playable there is an EntityView.
		final EntityView merchant = (EntityView) StandInGame.find(game.scenario().getLayerManager().getUnitsLayer()
				.getContainedPlayables(), p -> "Merchant".equals(((EntityView) p).getUId()));
		// The trade button is the playable drawn with frame 4 of the context buttons pack. Tapping
		// the merchant makes it appear among his contained playables.
		final Predicate<Playable> trade = p -> StandInGame.shows(p, RpgPack.CONTEXT_BUTTONS, 4);
		game.tap(merchant);
		game.play(() -> StandInGame.find(merchant.getContainedPlayables(), trade) != null);
		// The button's position is taken relative to the merchant, so the two positions are added
		// before onScreen converts the sum to pixels.
		game.tap(game.frames.onScreen(V2d.add(merchant.getSpriteModel().getPosition(),
				StandInGame.find(merchant.getContainedPlayables(), trade).getSpriteModel().getPosition())));
		// the hunting bow, which the app store sells: the server sends the player there
		final Layer user = game.scenario().getLayerManager().getUserLayer();
		final Predicate<Playable> bow = p -> p instanceof ItemView && ((ItemView) p).getItem().getId() == 2;
		// Waits until item 2 appears in the user layer, then taps it. The next tap hits the
		// popup's button drawn with frame 0 of the action buttons pack.
		game.play(() -> StandInGame.find(user.getContainedPlayables(), bow) != null);
		game.tap(StandInGame.find(user.getContainedPlayables(), bow));
		game.tap(StandInGame.find(game.scenario().getLayerManager().getPopupLayer().getContainedPlayables(),
				p -> StandInGame.shows(p, RpgPack.ACTION_BUTTONS, 0)));
		// Frames are drawn until the game activity finishes. It is then paused and torn down
		// before the login screen opens.
		game.play(game.game.get()::isFinishing);
		game.pause();
		game.game.stop().destroy();

		// the login screen opens the extra stuff (the configuration's purchases) for the choice
		new FilesManagerImpl(RuntimeEnvironment.getApplication()).saveSetting("purchasable_items", "1:2");
		// With 1:2 saved, opening the login screen must start an activity for a result. That
		// started intent is taken from the shadow and builds ExtraStuffActivity.
		ActivityController<LoginActivity> login = openLoginScreen();
		ShadowActivity.IntentForResult started = shadowOf(login.get()).getNextStartedActivityForResult();
		ExtraStuffActivity extra = Robolectric.buildActivity(ExtraStuffActivity.class, started.intent).setup().get();
		// The login screen is paused and stopped while the extra stuff screen is on top, and it is
		// restarted only after the result has been handed back.
		login.pause().stop();
		// The row is found by its tag item_2, the same key the screen returns as RESULT_STRING.
		extra.getWindow().getDecorView().findViewWithTag("item_2").performClick();
		// receiveResult passes the extra screen's result code and intent to the login screen as if
		// that screen had returned to it.
		shadowOf(login.get()).receiveResult(started.intent, shadowOf(extra).getResultCode(), shadowOf(extra).getResultIntent());
		login.restart().resume();
		// The chosen store item comes back from the store unpaid, and the login screen shows that
		// answer.
		assertEquals("unpaid: item_2", ((TextView) login.get().findViewById(R.id.error_message)).getText().toString());
	}

	/**
	 * Opening through StandInServers waits out the configuration fetch, then points the settings
	 * at the initial server.
	 */
	private static ActivityController<LoginActivity> openLoginScreen() throws Exception {
		return StandInServers.open(LoginActivity.class, null);
	}

	/**
	 * Fills in tester with the given password and taps login. The started intent must target
	 * TowerGameActivity, and the game is built from it, so even a wrong password reaches the game.
	 */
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
