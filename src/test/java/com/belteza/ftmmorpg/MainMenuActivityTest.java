/*
 * Checks the main menu's navigation and its language. Each of four buttons must start its own
 * screen, help must open a web page with a view intent, and a saved language of de must turn the
 * menu's labels and the game's texts into German.
 */
package com.belteza.ftmmorpg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.solsadex.android.engine.NotificationsManagerImpl;
import com.solsadex.android.engine.io.FilesManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	@Test
	public void eachButtonOpensItsScreenAndHelpItsPage() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// buttons and screens are parallel arrays: the button at index i must start the screen at
		// index i. getNextStartedActivity consumes each intent, so every loop step sees only its
		// own.
		int[] buttons = {R.id.login_button, R.id.register_button, R.id.button_credits, R.id.button_settings};
		Class<?>[] screens = {LoginActivity.class, RegisterActivity.class, CreditsActivity.class, SettingsActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		menu.findViewById(R.id.button_help).performClick();
		// Help starts a view intent for a page rather than a screen of the app.
		Intent help = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http://localhost:18080/help.html", help.getDataString());
	}

	@Test
	public void theLanguageSavedAsDeShowsTheMenuInGerman() {
		// The language is saved before the menu is built, so the labels come out in German.
		new FilesManagerImpl(RuntimeEnvironment.getApplication()).saveSetting("language", "de");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		int[] buttons = {R.id.login_button, R.id.register_button, R.id.button_settings, R.id.button_credits, R.id.button_help};
		String[] texts = {"Anmelden", "Registrieren", "Einstellungen", "Mitwirkende", "Hilfe"};
		for (int i = 0; i < buttons.length; i++) {
			// The texts array follows the order of buttons here, which is not the order used in
			// the first test.
			assertEquals(texts[i], ((Button) menu.findViewById(buttons[i])).getText().toString());
		}
		// the game's texts by key too, such as its menu's friends tab
		assertEquals("Freunde", new NotificationsManagerImpl(menu, menu).getString("friends"));
	}
}
