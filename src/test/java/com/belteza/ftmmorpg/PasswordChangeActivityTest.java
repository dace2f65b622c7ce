/*
 * Checks password changes against the servers. The change screen shows the saved login, a wrong
 * current password gives a failure toast, and the right one changes the password, stores it and
 * opens the login screen. The forgot-password screen then changes it again with the current field
 * left empty.
 */
package com.belteza.ftmmorpg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.solsadex.android.engine.io.FilesManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordChangeActivityTest {

	@Test
	public void theServerChangesThePasswordWhenTheCurrentOneIsRightAndForgotPasswordUsesTheSavedOne() throws Exception {
		StandInServers.register("changer", "first");
		// save_slot names the login the screen shows and changes. Its password is stored under
		// level followed by the login, which is what savedPassword reads.
		new FilesManagerImpl(RuntimeEnvironment.getApplication()).saveSetting("save_slot", "changer");
		PasswordChangeActivity change = StandInServers.open(PasswordChangeActivity.class, null).get();
		assertEquals("Login: changer", ((TextView) change.findViewById(R.id.username_label)).getText().toString());

		enter(change, "wrong", "second", "second");
		// The server's answer arrives asynchronously, so waitFor idles the main looper until the
		// toast shows, for up to 1000 rounds.
		StandInServers.waitFor(() -> "The password could not be changed.".equals(ShadowToast.getTextOfLatestToast()));
		enter(change, "first", "second", "second");
		// A started activity is the sign that the change went through; it is peeked here and
		// consumed in the check below.
		StandInServers.waitFor(() -> shadowOf(change).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		assertEquals("second", savedPassword());

		// the saved password stands for the forgotten one
		ForgotPasswordActivity forgot = StandInServers.open(ForgotPasswordActivity.class, null).get();
		// The current password is left empty here; the change must still succeed, with the saved
		// password taking its place.
		enter(forgot, "", "third", "third");
		StandInServers.waitFor(() -> shadowOf(forgot).peekNextStartedActivity() != null);
		assertEquals("third", savedPassword());
	}

	private static String savedPassword() {
		return new FilesManagerImpl(RuntimeEnvironment.getApplication()).readSetting("levelchanger", "");
	}

	/**
	 * Both screens use the same three field ids and button id, so one helper fills either of them.
	 */
	private static void enter(Activity screen, String current, String password, String confirm) {
		((TextView) screen.findViewById(R.id.current_password)).setText(current);
		((TextView) screen.findViewById(R.id.password)).setText(password);
		((TextView) screen.findViewById(R.id.password_confirm)).setText(confirm);
		screen.findViewById(R.id.change_password).performClick();
	}
}
