/*
 * Builds the language chooser under Robolectric and taps its fifth of six buttons. It checks that
 * "pl" is saved under "language", that the main menu activity is started with CLEAR_TOP, and that
 * an activity created afterwards runs with the Polish locale.
 */
package com.solsadex.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belteza.ftmmorpg.CreditsActivity;
import com.solsadex.android.engine.io.FilesManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageChooserActivityTest {

	@Test
	public void aChosenLanguageIsSavedAndTheAppRelaunchesInIt() {
		LanguageChooserActivity activity = Robolectric.buildActivity(LanguageChooserActivity.class).setup().get();
		LinearLayout buttons = (LinearLayout) activity.findViewById(R.id.language_buttons_placeholder);
		assertEquals(6, buttons.getChildCount());
		Button polish = (Button) buttons.getChildAt(4);
		assertEquals("Polski", polish.getText().toString());

		polish.performClick();
		assertEquals("pl", new FilesManagerImpl(activity).readSetting("language", ""));
		Intent relaunch = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.belteza.ftmmorpg.MainMenuActivity", relaunch.getComponent().getClassName());
		// CLEAR_TOP is checked as a single bit, since other flags may also be set on the intent.
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// This activity is created after the click, so its configuration shows the locale applied
		// at creation.
		CreditsActivity next = Robolectric.buildActivity(CreditsActivity.class).setup().get();
		assertEquals("pl", next.getResources().getConfiguration().locale.getLanguage());
	}
}
