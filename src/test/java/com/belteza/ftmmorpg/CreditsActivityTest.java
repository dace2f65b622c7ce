/*
 * Robolectric test of the credits screen. It builds the activity and checks the version label and
 * the URL of the music credit link. It then clicks the app name, types a key = value command into
 * the dialog that opens and confirms it. Last, it checks that the value was stored as a setting
 * and echoed in a toast.
 */
package com.belteza.ftmmorpg;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.solsadex.android.engine.io.FilesManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreditsActivityTest {

	@Test
	public void creditsShowTheVersionAndLinksAndTheAppNameTakesCommands() {
		CreditsActivity activity = Robolectric.buildActivity(CreditsActivity.class).setup().get();
		assertEquals("1.0", ((TextView) activity.findViewById(R.id.versionLabel)).getText().toString());
		Spanned link = (Spanned) ((TextView) activity.findViewById(R.id.credits_music_link)).getText();
		assertEquals("http://localhost:18080/help.html#music", link.getSpans(0, link.length(), URLSpan.class)[0].getURL());

		activity.findViewById(R.id.credits_app_name).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText command = (EditText) dialog.findViewById(android.R.id.edit);
		command.setText("server_address = localhost:54555");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks posted to the main looper, so the setting is saved and the toast shown
		// before the asserts.
		ShadowLooper.idleMainLooper();

		assertEquals("localhost:54555", new FilesManagerImpl(activity).readSetting("server_address", ""));
		// The toast shows the command with the spaces around '=' dropped.
		assertEquals("server_address=localhost:54555", ShadowToast.getTextOfLatestToast());
	}
}
