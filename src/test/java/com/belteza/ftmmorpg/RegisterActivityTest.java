/*
 * Checks registration from the register screen. A full form must reach the server, save the login
 * and password, ask for a backup and open the login screen. The second test walks the checks one
 * at a time: each step satisfies the checks before it, so the next check's toast or dialog shows.
 * A login or hero missing must end with no toast at all. fill and assertToastAfterRegister are
 * shared by both tests.
 */
package com.belteza.ftmmorpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupManager;
import android.widget.TextView;

import com.solsadex.android.engine.io.FilesManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Test
	public void registerSendsTheUserToTheServerSavesTheLoginAndOpensTheLoginScreen() throws Exception {
		RegisterActivity register = StandInServers.open(RegisterActivity.class, null).get();
		fill(register, "newcomer", "pw", "pw", "newcomer@example.com");
		register.findViewById(R.id.checkBoxAcceptRules).performClick();
		// The view with id 1000 + 416 is clicked after the rules box and before the register
		// button.
		register.findViewById(1000 + 416).performClick();
		register.findViewById(R.id.button_register).performClick();

		// The server answers asynchronously; the login screen starting is the sign that
		// registration succeeded.
		StandInServers.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		FilesManagerImpl settings = new FilesManagerImpl(RuntimeEnvironment.getApplication());
		assertEquals("newcomer", settings.readSetting("save_slot", ""));
		// The password is saved under level followed by the login, here levelnewcomer.
		assertEquals("pw", settings.readSetting("levelnewcomer", ""));
		// the changed settings ask the backup service to run the game's agent
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(GameBackupAgent.class.getName(), app.getApplicationInfo().backupAgentName);
		// Saving the login and password must have marked the backup data as changed, which makes
		// the backup service run the agent declared in the manifest.
		assertTrue(shadowOf(new BackupManager(app)).isDataChanged());

		// the server has the login now
		register.findViewById(R.id.button_register).performClick();
		// The same form sent again must fail, because the server now holds the login newcomer.
		StandInServers.waitFor(() -> "Registration failed: that login is taken.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void eachCheckInTurnStopsTheRegistration() throws Exception {
		RegisterActivity register = StandInServers.open(RegisterActivity.class, null).get();
		FilesManagerImpl settings = new FilesManagerImpl(RuntimeEnvironment.getApplication());
		// server_address is emptied before the checks. Each toast below must then come from the
		// screen's own checks or from the failed connection.
		settings.saveSetting("server_address", "");
		fill(register, "", "pw", "other", "");
		// Mismatched passwords are reported first, even though the login and e-mail fields are
		// empty.
		assertToastAfterRegister(register, "The passwords do not match.");
		fill(register, "", "pw", "pw", "");
		assertToastAfterRegister(register, "Please accept the rules first.");

		register.findViewById(R.id.checkBoxAcceptRules).performClick();
		// With min_version -1 the expected toast is the no-connection one. waitForConfiguration
		// then waits for the wait dialog to close before the settings are overwritten.
		settings.saveSetting("min_version", "-1");
		assertToastAfterRegister(register, "No connection to the server. Trying again…");
		StandInServers.waitForConfiguration();
		settings.saveSetting("server_address", "");
		settings.saveSetting("min_version", "2");
		register.findViewById(R.id.button_register).performClick();
		// With min_version 2 the click must open the update-required dialog rather than show a
		// toast.
		assertEquals(register.getString(R.string.update_required_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		settings.saveSetting("min_version", "1");
		// At version 1 the version check passes, and the empty e-mail field fails next.
		assertToastAfterRegister(register, "The e-mail address is not valid.");

		// then no login, or no hero: nothing said, nothing sent (the login loses a trailing space when sent)
		int toasts = ShadowToast.shownToastCount();
		fill(register, "", "pw", "pw", "me@example.com");
		register.findViewById(R.id.button_register).performClick();
		fill(register, "me ", "pw", "pw", "me@example.com");
		register.findViewById(R.id.button_register).performClick();
		// After the first click with this login, the field still ends in a space.
		assertEquals("me ", ((TextView) register.findViewById(R.id.username)).getText().toString());
		// View 1000 + 13 is clicked before the next register click. After that click the login
		// field reads me, without the trailing space.
		register.findViewById(1000 + 13).performClick();
		register.findViewById(R.id.button_register).performClick();
		assertEquals("me", ((TextView) register.findViewById(R.id.username)).getText().toString());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	private static void fill(RegisterActivity register, String login, String password, String confirm, String email) {
		((TextView) register.findViewById(R.id.username)).setText(login);
		((TextView) register.findViewById(R.id.password)).setText(password);
		((TextView) register.findViewById(R.id.password_confirm)).setText(confirm);
		((TextView) register.findViewById(R.id.recovery_email)).setText(email);
	}

	/**
	 * The click is expected to show its toast synchronously, with no looper idling before the
	 * check.
	 */
	private static void assertToastAfterRegister(RegisterActivity register, String toast) {
		register.findViewById(R.id.button_register).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
