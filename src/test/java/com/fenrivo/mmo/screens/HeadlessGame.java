package com.fenrivo.mmo.screens;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.EntityView;
import com.fenrivo.mmo.client.Scenario;
import com.fenrivo.mmo.common.Direction;
import com.fenrivo.mmo.common.network.InitialNetwork;
import com.fenrivo.mmo.common.util.V2d;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * MMOGame on libGDX's headless backend, with a GL that draws nothing and a 1280x720 window; the
 * tests run their steps on its thread, press its buttons and tap its screen through the game's
 * own input processor.
 */
final class HeadlessGame {
    static MMOGame game;
    static Screen firstScreen;
    private static HeadlessApplication application;
    private static InputProcessor input;
    private static String preferences;

    /**
     * Starts the game with the shipped settings, but for the given ones, in pairs of a name and
     * its JSON value (as "GAME_TYPE", "\"OMEGA\"" for another flavour): the game reads its
     * settings.json through a copy with those values.
     */
    static void start(String... settings) throws Exception {
        // Every GL20 call lands here and draws nothing. Queries are answered so libGDX's setup
        // passes: shaders report compiled, programs report linked and framebuffers report
        // complete. Created or generated objects get handle 1, and any other result gets 0, false,
        // an empty string or null.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                ((IntBuffer) args[2]).put(0, (int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS ? 1 : 0);
            }
            Class<?> type = method.getReturnType();
            return name.equals("glCheckFramebufferStatus") ? GL20.GL_FRAMEBUFFER_COMPLETE
                    : type == int.class ? (name.startsWith("glCreate") || name.startsWith("glGen") ? 1 : 0)
                    : type == boolean.class ? false : type == float.class ? 0f : type == String.class ? "" : null;
        });
        // The name is unique for each start, so preferences such as a stored password do not carry
        // over between runs. stop looks for the folder under the user's home.
        preferences = ".prefs/mmo-test-" + System.nanoTime();
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = preferences;
        // Each application draws its own game: the one a test class before left may still run a frame.
        MMOGame own = new MMOGame(null);
        game = own;
        // Completed at the end of create on the game's thread; start blocks on it for up to 30
        // seconds, and a TimeoutException follows if create never finishes.
        CompletableFuture<Void> created = new CompletableFuture<>();
        application = new HeadlessApplication(new ApplicationAdapter() {
            @Override
            public void create() {
                Graphics graphics = Gdx.graphics;
                // Only the width and height are overridden. Every other Graphics call goes to the
                // backend's own instance, captured just before.
                Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[]{Graphics.class},
                        (proxy, method, args) -> method.getName().equals("getWidth") ? 1280 : method.getName().equals("getHeight") ? 720
                                : method.invoke(graphics, args));
                Files files = Gdx.files;
                // With no settings given, file requests pass through unchanged. Otherwise only
                // internal("settings.json") is answered, with a rewritten copy.
                Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[]{Files.class}, (proxy, method, args) ->
                        settings.length > 0 && method.getName().equals("internal") && args[0].equals("settings.json")
                                ? settings(files.internal("settings.json"), settings) : method.invoke(files, args));
                Input mock = Gdx.input;
                // Records whichever processor the game sets, so key and tap can hand events
                // straight to it. getInputProcessor returns that same processor.
                Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[]{Input.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setInputProcessor")) {
                        input = (InputProcessor) args[0];
                    }
                    return method.getName().equals("getInputProcessor") ? input : method.invoke(mock, args);
                });
                // The proxies are installed before create runs, so whatever create reads or
                // registers already goes through them. firstScreen keeps the screen create leaves.
                own.create();
                firstScreen = own.getScreen();
                created.complete(null);
            }

            @Override
            public void render() {
                own.render();
            }
        }, config);
        created.get(30, TimeUnit.SECONDS);
    }

    private static FileHandle settings(FileHandle shipped, String... settings) {
        String text = shipped.readString("UTF-8");
        // Settings are taken in name and value pairs, so an odd count throws on the missing value.
        // A name's old value runs up to the next comma or line break. The name is used as a regex
        // and the value as a replacement string, so a $ or a backslash in either takes on a
        // special meaning. A name the file lacks changes nothing. For example, GAME_TYPE with
        // "OMEGA" (quotes included) sets that key to the quoted string.
        for (int i = 0; i < settings.length; i += 2) {
            text = text.replaceAll("\"" + settings[i] + "\": [^,\n]+", "\"" + settings[i] + "\": " + settings[i + 1]);
        }
        // The copy is a temp file, deleted when the JVM exits.
        FileHandle copy = FileHandle.tempFile("settings");
        copy.file().deleteOnExit();
        copy.writeString(text, false, "UTF-8");
        return copy;
    }

    static void stop() {
        application.exit();
        File folder = new File(System.getProperty("user.home"), preferences);
        for (File file : folder.listFiles()) {
            file.delete();
        }
        folder.delete();
    }

    /** Three free ports, for the stand-in's initial, game and purchase servers. */
    static String[] freePorts() throws Exception {
        // Binding port 0 lets the system pick a free port. All three sockets stay open until each
        // has been chosen, so the ports differ, and then they close so the servers can bind them.
        String[] ports = new String[3];
        java.net.ServerSocket[] sockets = new java.net.ServerSocket[3];
        for (int i = 0; i < 3; i++) {
            sockets[i] = new java.net.ServerSocket(0);
            ports[i] = String.valueOf(sockets[i].getLocalPort());
        }
        for (java.net.ServerSocket socket : sockets) {
            socket.close();
        }
        return ports;
    }

    /**
     * Registers a swordsman on the stand-in initial server at that port and waits for its answer.
     */
    static void register(int port, String login, String password) throws Exception {
        CompletableFuture<Object> answer = new CompletableFuture<>();
        // Built with the initial server's packet types, so the registration packet can be
        // serialised.
        Client client = new Client(8192, 2048, ClientGS.getSerialization(InitialNetwork.packetTypes));
        client.addListener(new Listener() {
            @Override
            public void received(Connection connection, Object object) {
                answer.complete(object);
            }
        });
        client.start();
        client.connect(5000, "localhost", port);
        client.sendTCP(new InitialNetwork.PacketRegisterUserV3(login, password, "human", "swordsman"));
        // Whatever packet arrives first completes the future, and its content is not checked. No
        // answer within ten seconds throws a TimeoutException.
        answer.get(10, TimeUnit.SECONDS);
        client.stop();
    }

    /**
     * Blocks the caller for up to 30 seconds. An exception from the job, assertion errors
     * included, comes back wrapped in an ExecutionException. Called on the game's thread itself,
     * it would wait for a runnable that thread cannot run until it returns.
     */
    static <T> T onGdx(Callable<T> job) throws Exception {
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

    /**
     * Waits up to ten seconds for the condition, checked on the game's thread.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // 100 checks 100 ms apart make about ten seconds, plus the time each check takes on the
        // game's thread.
        for (int i = 0; i < 100; i++) {
            if (onGdx(condition)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + what);
    }

    /**
     * Depth-first, in child order, parents before their children. A matching group is added and
     * also searched.
     */
    static <T extends Actor> List<T> find(Class<T> type, Group group, List<T> found) {
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) {
                found.add(type.cast(actor));
            }
            if (actor instanceof Group) {
                find(type, (Group) actor, found);
            }
        }
        return found;
    }

    static <T extends Actor> List<T> all(Class<T> type) {
        return find(type, game.getStage().getRoot(), new ArrayList<>());
    }

    /**
     * Presses the text button with that text, as a click does.
     */
    static void press(String text) throws Exception {
        onGdx(() -> {
            for (TextButton button : all(TextButton.class)) {
                if (button.getText().toString().equals(text)) {
                    // The first button with exactly that text is used. toggle flips its checked
                    // state, which fires its change listeners.
                    button.toggle();
                    return null;
                }
            }
            throw new AssertionError("no button " + text);
        });
    }

    static void waitForNotification(String text) throws Exception {
        // Counts only labels whose parent actor is named "notification", so the same text
        // elsewhere on the screen does not match.
        waitFor("notification " + text, () -> all(Label.class).stream().anyMatch(label -> label.getText().toString().equals(text)
                && "notification".equals(label.getParent().getName())));
    }

    /**
     * Presses or lets go a key, given to the screen's input.
     */
    static void key(int keycode, boolean down) throws Exception {
        onGdx(() -> down ? input.keyDown(keycode) : input.keyUp(keycode));
    }

    /**
     * A tap at that window pixel (from the top left), given to the screen's input as a touch down
     * and up.
     */
    static void tap(float x, float y) throws Exception {
        // A point outside the window fails at once instead of reaching the game.
        if (x < 0 || y < 0 || x >= 1280 || y >= 720) {
            throw new AssertionError("a tap off the window at " + x + ", " + y);
        }
        onGdx(() -> {
            // Coordinates are cut to whole pixels. Pointer 0 and button 0 (the left button) are
            // used, with no frame between down and up.
            input.touchDown((int) x, (int) y, 0, 0);
            input.touchUp((int) x, (int) y, 0, 0);
            return null;
        });
    }

    /**
     * Walks the hero with the keys up to the nearest wolf, until it bites (monsters turn on heroes
     * that come near).
     */
    static void meetAWolf(Scenario scenario) throws Exception {
        // Indexed by a Direction's ordinal, so this order must follow the order of Direction's
        // constants.
        int[] keys = {Input.Keys.W, Input.Keys.E, Input.Keys.D, Input.Keys.X, Input.Keys.S, Input.Keys.Z, Input.Keys.A, Input.Keys.Q};
        int life = onGdx(() -> scenario.getHero().getLife());
        // Stops once the hero's life differs from its starting value, or after 150 steps of at
        // least 100 ms each.
        for (int i = 0; i < 150 && onGdx(() -> scenario.getHero().getLife()) == life; i++) {
            Direction way = onGdx(() -> {
                V2d hero = scenario.getHero().getPosition();
                // Each playable on the units layer must be an EntityView. The nearest unit with id
                // 20 wins by straight-line distance, and get throws if there is none.
                EntityView wolf = scenario.getLayerManager().getUnitsLayer().getContainedPlayables().stream().map(EntityView.class::cast)
                        .filter(unit -> unit.getId() == 20).min(Comparator.comparing(unit -> V2d.sub(unit.getPosition(), hero).length())).get();
                // Neighbouring tiles, diagonals included (about 1.41 apart), fall under 1.5, so
                // the hero stops next to the wolf.
                return V2d.sub(wolf.getPosition(), hero).length() < 1.5 ? Direction.O : Direction.getDirection(hero, wolf.getPosition());
            });
            // Direction O sends a key-up of W. Any other direction presses the key for that
            // direction.
            key(way == Direction.O ? Input.Keys.W : keys[way.ordinal()], way != Direction.O);
            Thread.sleep(100);
        }
        key(Input.Keys.W, false);
    }
}
