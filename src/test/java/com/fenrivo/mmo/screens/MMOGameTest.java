package com.fenrivo.mmo.screens;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.SnapshotArray;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.common.network.InitialNetwork;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.halfb.HalfBServers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The game on libGDX's headless backend (a GL that draws nothing, a 1280x720 window): it starts on
 * the main menu, and the menu screens' jobs run through their own buttons.
 */
public class MMOGameTest {
    private static final String PREFERENCES = ".prefs/mmo-test-" + System.nanoTime();
    private static HeadlessApplication application;
    private static MMOGame game;
    private static Screen firstScreen;

    @BeforeClass
    public static void start() throws Exception {
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                ((IntBuffer) args[2]).put(0, (int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS ? 1 : 0);
            }
            Class<?> type = method.getReturnType();
            return type == int.class ? (name.startsWith("glCreate") || name.startsWith("glGen") ? 1 : 0)
                    : type == boolean.class ? false : type == float.class ? 0f : type == String.class ? "" : null;
        });
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = PREFERENCES;
        game = new MMOGame(null);
        CompletableFuture<Void> created = new CompletableFuture<>();
        application = new HeadlessApplication(new ApplicationAdapter() {
            @Override
            public void create() {
                Graphics graphics = Gdx.graphics;
                Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[]{Graphics.class},
                        (proxy, method, args) -> method.getName().equals("getWidth") ? 1280 : method.getName().equals("getHeight") ? 720
                                : method.invoke(graphics, args));
                game.create();
                firstScreen = game.getScreen();
                created.complete(null);
            }

            @Override
            public void render() {
                game.render();
            }
        }, config);
        created.get(30, TimeUnit.SECONDS);
    }

    @AfterClass
    public static void stop() {
        application.exit();
        File preferences = new File(System.getProperty("user.home"), PREFERENCES);
        for (File file : preferences.listFiles()) {
            file.delete();
        }
        preferences.delete();
    }

    private static <T> T onGdx(Callable<T> job) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(job.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    private static <T extends Actor> List<T> find(Class<T> type, Group group, List<T> found) {
        SnapshotArray<Actor> children = group.getChildren();
        for (Actor actor : children) {
            if (type.isInstance(actor)) {
                found.add(type.cast(actor));
            }
            if (actor instanceof Group) {
                find(type, (Group) actor, found);
            }
        }
        return found;
    }

    private static <T extends Actor> List<T> all(Class<T> type) {
        return find(type, game.getStage().getRoot(), new ArrayList<>());
    }

    /**
     * Presses the text button with that text, as a click does.
     */
    private static void press(String text) throws Exception {
        onGdx(() -> {
            for (TextButton button : all(TextButton.class)) {
                if (button.getText().toString().equals(text)) {
                    button.toggle();
                    return null;
                }
            }
            throw new AssertionError("no button " + text);
        });
    }

    /**
     * Waits for a notification with that text on the stage.
     */
    private static void waitForNotification(String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (onGdx(() -> all(Label.class).stream().anyMatch(label -> label.getText().toString().equals(text)
                    && "notification".equals(label.getParent().getName())))) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no notification " + text);
    }

    @Test
    public void startsOnMainMenuAndLogsInOnlyWithBothFields() throws Exception {
        assertTrue(firstScreen instanceof MainMenuScreen);
        onGdx(() -> {
            game.setScreen(firstScreen);
            return null;
        });
        press("Log in");
        assertTrue(onGdx(() -> game.getScreen()) instanceof LoginScreen);
        // empty fields: nothing happens, the screen does not fade out to the game
        press("Log in");
        assertTrue(onGdx(() -> game.getScreen()) instanceof LoginScreen);
        assertEquals(0, (int) onGdx(() -> game.getStage().getRoot().getActions().size));

        // saved credentials fill the fields; the question button shows the password
        onGdx(() -> {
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
            all(ImageButton.class).get(1).toggle();
            return null;
        });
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
        assertEquals(1, (int) onGdx(() -> {
            int fading = game.getStage().getRoot().getActions().size;
            game.getStage().getRoot().clearActions();
            return fading;
        }));
    }

    @Test
    public void registerChecksTheFormThenAsksTheServer() throws Exception {
        onGdx(() -> {
            game.getFileManager().saveSetting("server", "Test");
            ClientGS.updateCurrentServer(game.getFileManager());
            game.setScreen(new MainMenuScreen(game));
            return null;
        });
        press("Register");
        assertTrue(onGdx(() -> game.getScreen()) instanceof RegisterScreen);
        press("Register");
        waitForNotification("Choose your hero first.");
        // the hero picker: the first look of the settings' heroes
        onGdx(() -> {
            all(ImageButton.class).get(1).toggle();
            return null;
        });
        onGdx(() -> {
            find(ImageButton.class, all(Dialog.class).get(0), new ArrayList<>()).get(1).toggle();
            return null;
        });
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
        HalfBServers.main(new String[]{"55565", "55566", "55567"});
        CompletableFuture<Object> answer = new CompletableFuture<>();
        Client client = new Client(8192, 2048, ClientGS.getSerialization(InitialNetwork.packetTypes));
        client.addListener(new Listener() {
            @Override
            public void received(Connection connection, Object object) {
                answer.complete(object);
            }
        });
        client.start();
        client.connect(5000, "localhost", 55565);
        client.sendTCP(new InitialNetwork.PacketRegisterUserV3("bob", "other", "human", "swordsman"));
        answer.get(10, TimeUnit.SECONDS);
        client.stop();
        press("Register");
        waitForNotification("This name is taken. Choose another one.");
    }

    @Test
    public void settingsAreSaved() throws Exception {
        onGdx(() -> {
            game.setScreen(new SettingsScreen(game));
            all(Slider.class).get(0).setValue(0.3f);
            all(CheckBox.class).get(0).setChecked(false);
            return null;
        });
        assertEquals(0.3f, Float.parseFloat(game.getFileManager().readSetting("sound_volume", "")), 0.01f);
        assertEquals("false", game.getFileManager().readSetting("vibrate", ""));
        // another language: the texts and the screen follow it
        press("English");
        press("de;Deutsch");
        assertEquals("de", game.getFileManager().readSetting("language", ""));
        assertEquals("Anmelden", game.getString("login_button"));
        assertNotNull(onGdx(() -> all(TextButton.class).stream().filter(b -> b.getText().toString().equals("Deutsch")).findFirst().orElse(null)));
        onGdx(() -> {
            game.getFileManager().saveSetting("language", "en");
            game.getNotificationManager().loadTexts();
            return null;
        });
    }
}
