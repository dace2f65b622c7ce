/*
 * Drives the game headlessly through the HeadlessGame helpers. Every screen change and widget
 * access goes inside onGdx, which returns the lambda's result, and press and waitForNotification
 * act on the current screen. The single game and its saved settings are shared by all tests in the
 * class. So each test first sets its own screen, and the settings test restores English at the
 * end.
 */
package com.fenrivo.mmo.screens;

import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.fenrivo.mmo.client.ClientGS;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.halfb.HalfBServers;

import java.util.ArrayList;
import java.util.List;

import static com.fenrivo.mmo.screens.HeadlessGame.all;
import static com.fenrivo.mmo.screens.HeadlessGame.find;
import static com.fenrivo.mmo.screens.HeadlessGame.game;
import static com.fenrivo.mmo.screens.HeadlessGame.onGdx;
import static com.fenrivo.mmo.screens.HeadlessGame.press;
import static com.fenrivo.mmo.screens.HeadlessGame.waitForNotification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The game on libGDX's headless backend (a GL that draws nothing, a 1280x720 window): it starts on
 * the main menu, and the menu screens' jobs run through their own buttons.
 */
public class MMOGameTest {

    /**
     * One game is started for the whole class, not per test, so screens and saved settings carry
     * over from one test to the next.
     */
    @BeforeClass
    public static void start() throws Exception {
        HeadlessGame.start();
    }

    @AfterClass
    public static void stop() {
        HeadlessGame.stop();
    }

    @Test
    public void startsOnMainMenuAndLogsInOnlyWithBothFields() throws Exception {
        // The screen is set again because an earlier test may already have replaced the first
        // screen.
        assertTrue(HeadlessGame.firstScreen instanceof MainMenuScreen);
        onGdx(() -> {
            game.setScreen(HeadlessGame.firstScreen);
            return null;
        });
        press("Log in");
        assertTrue(onGdx(() -> game.getScreen()) instanceof LoginScreen);
        // empty fields: nothing happens, the screen does not fade out to the game
        press("Log in");
        assertTrue(onGdx(() -> game.getScreen()) instanceof LoginScreen);
        // An empty action list on the stage root shows that no fade-out began.
        assertEquals(0, (int) onGdx(() -> game.getStage().getRoot().getActions().size));

        // saved credentials fill the fields; the question button shows the password
        onGdx(() -> {
            // Both settings are written before the LoginScreen is built, so its fields pick them
            // up: login in field 0, password in field 1.
            game.getFileManager().saveSetting("login", "alice");
            game.getFileManager().saveSetting("password", "secret");
            game.setScreen(new LoginScreen(game, "no_such_user"));
            return null;
        });
        List<TextField> fields = onGdx(() -> all(TextField.class));
        assertEquals("alice", fields.get(0).getText());
        assertEquals("secret", fields.get(1).getText());
        assertTrue(fields.get(1).isPasswordMode());
        onGdx(() -> {
            // In libGDX, toggle() flips the checked state and fires the button's change listeners,
            // the same as a tap.
            all(ImageButton.class).get(1).toggle();
            return null;
        });
        // The list was fetched before the toggle, and the screen was not replaced, so it still
        // holds the live widgets.
        assertFalse(fields.get(1).isPasswordMode());
        // a failed login comes back with the recovery dialog, another message as a notification
        assertEquals(1, (int) onGdx(() -> all(Dialog.class).size()));
        onGdx(() -> {
            game.setScreen(new LoginScreen(game, "server_connection_problem"));
            return null;
        });
        waitForNotification("Cannot reach the server. Check your connection and try again.");

        // with both fields the screen fades out towards the game (stopped here: no game server)
        press("Log in");
        // Exactly one action on the root means the fade began. Clearing it keeps the fade from
        // completing and leaves the root empty for later tests.
        assertEquals(1, (int) onGdx(() -> {
            int fading = game.getStage().getRoot().getActions().size;
            game.getStage().getRoot().clearActions();
            return fading;
        }));
    }

    @Test
    public void registerChecksTheFormThenAsksTheServer() throws Exception {
        // The first port becomes the game server's port. The whole array is later handed to
        // HalfBServers.main, so nothing listens there until then.
        String[] ports = HeadlessGame.freePorts();
        onGdx(() -> {
            game.getFileManager().saveSetting("server", "Test");
            ClientGS.updateCurrentServer(game.getFileManager());
            // Setting SERVER_PORT after updateCurrentServer leaves the free port in place,
            // whatever the update assigns.
            ClientGS.SERVER_PORT = Integer.parseInt(ports[0]);
            game.setScreen(new MainMenuScreen(game));
            return null;
        });
        press("Register");
        assertTrue(onGdx(() -> game.getScreen()) instanceof RegisterScreen);
        // Each press below fails one check in turn: hero, matching passwords, accepted rules, then
        // the network. This shows the checks run in that order and stop at the first failure.
        press("Register");
        waitForNotification("Choose your hero first.");
        // the hero picker: the first look of the settings' heroes
        onGdx(() -> {
            all(ImageButton.class).get(1).toggle();
            return null;
        });
        onGdx(() -> {
            // The search is limited to the picker dialog's own image buttons, so screen buttons
            // with the same index are not counted.
            find(ImageButton.class, all(Dialog.class).get(0), new ArrayList<>()).get(1).toggle();
            return null;
        });
        // Fields in order: name, password, repeated password.
        List<TextField> fields = onGdx(() -> all(TextField.class));
        onGdx(() -> {
            fields.get(0).setText("bob");
            fields.get(1).setText("pw1");
            fields.get(2).setText("pw2");
            return null;
        });
        press("Register");
        waitForNotification("The passwords do not match.");
        onGdx(() -> {
            fields.get(2).setText("pw1");
            return null;
        });
        press("Register");
        waitForNotification("Please accept the rules.");
        onGdx(() -> {
            all(CheckBox.class).get(0).setChecked(true);
            return null;
        });
        // nothing listens on the test server's port
        press("Register");
        waitForNotification("Cannot reach the server. Check your connection and try again.");

        // the stand-in server there, where someone has just taken the name
        HalfBServers.main(ports);
        // Taking "bob" on the server first makes the screen's request for the same name fail with
        // the taken-name notification.
        HeadlessGame.register(Integer.parseInt(ports[0]), "bob", "other");
        press("Register");
        waitForNotification("This name is taken. Choose another one.");
    }

    @Test
    public void settingsAreSaved() throws Exception {
        onGdx(() -> {
            game.setScreen(new SettingsScreen(game));
            // The slider and checkbox are checked against saved settings with no confirm step, so
            // changing the value alone saves it.
            all(Slider.class).get(0).setValue(0.3f);
            all(CheckBox.class).get(0).setChecked(false);
            return null;
        });
        // The value goes through a string and a float parse, hence the 0.01 tolerance.
        assertEquals(0.3f, Float.parseFloat(game.getFileManager().readSetting("sound_volume", "")), 0.01f);
        assertEquals("false", game.getFileManager().readSetting("vibrate", ""));
        // another language: the texts and the screen follow it
        press("English");
        press("de;Deutsch");
        assertEquals("de", game.getFileManager().readSetting("language", ""));
        assertEquals("Anmelden", game.getString("login_button"));
        // A button labelled in German after the switch shows the screen was rebuilt in the new
        // language.
        assertNotNull(onGdx(() -> all(TextButton.class).stream().filter(b -> b.getText().toString().equals("Deutsch")).findFirst().orElse(null)));
        onGdx(() -> {
            // Restores English so later tests that look for English button texts and notifications
            // still find them.
            game.getFileManager().saveSetting("language", "en");
            game.getNotificationManager().loadTexts();
            return null;
        });
    }
}
