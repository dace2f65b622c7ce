package com.fenrivo.mmo.screens;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EditMode;
import com.fenrivo.mmo.client.EntityView;
import com.fenrivo.mmo.client.ItemView;
import com.fenrivo.mmo.client.Scenario;
import com.fenrivo.mmo.client.view.layer.Layer;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.texture.Pack;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.halfb.HalfBServers;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import static com.fenrivo.mmo.screens.HeadlessGame.all;
import static com.fenrivo.mmo.screens.HeadlessGame.game;
import static com.fenrivo.mmo.screens.HeadlessGame.key;
import static com.fenrivo.mmo.screens.HeadlessGame.onGdx;
import static com.fenrivo.mmo.screens.HeadlessGame.press;
import static com.fenrivo.mmo.screens.HeadlessGame.tap;
import static com.fenrivo.mmo.screens.HeadlessGame.waitFor;
import static com.fenrivo.mmo.screens.HeadlessGame.waitForNotification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The game screen against the half B stand-in servers (on ports of their own), on the headless
 * game: the moderator "admin" logs in from the login screen, and every step goes through the
 * screen's input as taps in window pixels or keys. The world shows 960 pixels across the 1280 of
 * the window, centred on the hero.
 */
public class GameScreenTest {
    private static final float SCALE = 1280 / 960f;
    private static Scenario scenario;
    private static String[] ports;

    @BeforeClass
    public static void start() throws Exception {
        ports = HeadlessGame.freePorts();
        HalfBServers.main(ports);
        HeadlessGame.register(Integer.parseInt(ports[0]), "admin", "pw");
        HeadlessGame.start();
        logIn();
    }

    private static void logIn() throws Exception {
        onGdx(() -> {
            ClientGS.SERVER_ADDRESS = "localhost";
            ClientGS.SERVER_PORT = Integer.parseInt(ports[0]);
            ClientGS.PURCHASE_PORT = Integer.parseInt(ports[2]);
            game.setScreen(new LoginScreen(game, null));
            all(TextField.class).get(0).setText("admin");
            all(TextField.class).get(1).setText("pw");
            return null;
        });
        press("Log in");
        waitFor("game screen", () -> game.getScreen() instanceof GameScreen);
        Field field = GameScreen.class.getDeclaredField("scenario");
        field.setAccessible(true);
        scenario = (Scenario) field.get(game.getScreen());
        waitFor("hero", () -> scenario.getHero() != null);
    }

    @AfterClass
    public static void stop() {
        HeadlessGame.stop();
    }

    private static EntityView entity(int id) throws Exception {
        return onGdx(() -> {
            for (Playable playable : scenario.getLayerManager().getUnitsLayer().getContainedPlayables()) {
                if (((EntityView) playable).getId() == id) {
                    return (EntityView) playable;
                }
            }
            throw new AssertionError("no entity " + id);
        });
    }

    /**
     * Taps the map at that world pixel; the camera stands on the hero.
     */
    private static void tapWorld(V2f world) throws Exception {
        V2f hero = onGdx(() -> new V2f(scenario.getHero().getSpriteModel().getPosition()));
        tap(640 + (world.getX() - (int) hero.getX()) * SCALE, 360 - (world.getY() - (int) hero.getY()) * SCALE);
    }

    private static boolean drawnWith(Playable playable, Pack pack, int frame) {
        TextureInfo texture = playable.getSpriteModel() == null ? null : playable.getSpriteModel().getTextureInfo();
        return texture != null && texture.getPack() == pack && texture.getPosition() == frame;
    }

    /**
     * The playable of the hud, window or popup layer drawn with that texture frame, or holding a
     * child drawn with it (as a tab its icon), or null (on the game's thread).
     */
    private static Playable find(Layer layer, Pack pack, int frame) {
        for (Playable playable : layer.getContainedPlayables()) {
            if (drawnWith(playable, pack, frame) || playable.getContainedPlayables().stream().anyMatch(child -> drawnWith(child, pack, frame))) {
                return playable;
            }
        }
        return null;
    }

    /**
     * Taps that playable (drawn in window pixels from the bottom).
     */
    private static void tapFrame(Layer layer, Pack pack, int frame) throws Exception {
        V2f position = onGdx(() -> {
            Playable playable = find(layer, pack, frame);
            if (playable == null) {
                throw new AssertionError("no " + pack.getName() + " " + frame);
            }
            return playable.getSpriteModel().getPosition();
        });
        tap(position.getX(), 720 - position.getY());
    }

    /**
     * The views of that item on the layer (on the game's thread).
     */
    private static List<Playable> views(Layer layer, int itemId) {
        return layer.getContainedPlayables().stream()
                .filter(playable -> playable instanceof ItemView && ((ItemView) playable).getItem().getId() == itemId).collect(Collectors.toList());
    }

    /**
     * How many views of that item the window layer shows (on the game's thread).
     */
    private static long shown(int itemId) {
        return views(scenario.getLayerManager().getWindowLayer(), itemId).size();
    }

    /**
     * Taps the first view of that item on the layer.
     */
    private static void tapItem(Layer layer, int itemId) throws Exception {
        V2f position = onGdx(() -> views(layer, itemId).get(0).getSpriteModel().getPosition());
        tap(position.getX(), 720 - position.getY());
    }

    @Test
    public void loginReachesTheMapAndTheHeroAndATapWalksThere() throws Exception {
        assertEquals(new V2d(2048, 2048), onGdx(() -> scenario.getMapPixelSize()));
        assertEquals("swordsman", onGdx(() -> scenario.getHero().getSpec()));
        // drawn: its look came out of the swordsman's atlas
        waitFor("hero drawn", () -> scenario.getHero().getSpriteModel().getTextureInfo().getPack().getPrivateData() instanceof Array
                && ((Array<?>) scenario.getHero().getSpriteModel().getTextureInfo().getPack().getPrivateData()).size > 0);

        // a tap three tiles east of the hero sends PacketClickedMapPoint: the server walks it there
        V2d start = onGdx(() -> new V2d(scenario.getHero().getPosition()));
        tapWorld(new V2f(start.getX() * 32 + 16 + 96, start.getY() * 32 + 16));
        waitFor("hero at the tapped tile", () -> scenario.getHero().getPosition().equals(new V2d(start.getX() + 3, start.getY())));
    }

    @Test
    public void theMerchantsShopSellsThroughItsWindow() throws Exception {
        EntityView merchant = entity(11);
        tapWorld(onGdx(() -> merchant.getSpriteModel().getPosition()));
        waitFor("context menu", () -> !merchant.getContextButtons().isEmpty());
        // the shop button (command 2): PacketFollowerCommandV2, answered by PacketEnterShopV3
        tapWorld(onGdx(() -> {
            for (Playable button : merchant.getContextButtons()) {
                if (button.getSpriteModel().getTextureInfo().getPosition() == 2) {
                    return V2f.add(merchant.getSpriteModel().getPosition(), button.getSpriteModel().getPosition());
                }
            }
            throw new AssertionError("no shop button");
        }));
        waitFor("shop", () -> shown(2) == 1);

        // the bow (35 gold of 100) from the shop, bought through its description's button
        tapItem(scenario.getLayerManager().getWindowLayer(), 2);
        tapFrame(scenario.getLayerManager().getPopupLayer(), CommonPack.ACTION_BUTTONS, 0);
        waitFor("bow in the backpack", () -> shown(2) == 2);

        tapFrame(scenario.getLayerManager().getWindowLayer(), CommonPack.UI_CONTROLLS, 11);
        assertEquals(0L, (long) onGdx(() -> shown(2)));
    }

    @Test
    public void aWolfFoughtDropsAPeltForArmorAndTheNextOneDefeatsTheHero() throws Exception {
        HeadlessGame.meetAWolf(scenario);
        // the fire button (PacketAttackHero) hits it until it dies; its pelt drops into the gravepack
        Layer hud = scenario.getLayerManager().getHudLayer();
        for (int i = 0; i < 40 && onGdx(() -> views(hud, 6).isEmpty()); i++) {
            tapFrame(hud, CommonPack.JOYSTICK_FIRE, 0);
        }
        // taken from there (PacketItemAction TAKE), it is what the crafting tab's armor recipe needs
        tapItem(hud, 6);
        tapFrame(hud, CommonPack.MAIN_BUTTONS, 0);
        tapFrame(scenario.getLayerManager().getWindowLayer(), CommonPack.TAB_ICONS, 6);
        waitFor("the armor recipe", () -> shown(3) == 2);
        tapFrame(scenario.getLayerManager().getWindowLayer(), CommonPack.UI_CONTROLLS, 0);
        waitForNotification("Crafted!");
        // the backpack tab: the starter sword, checked (PacketCheckItem), offers wear; worn, it moves to the hero and offers take off
        Layer window = scenario.getLayerManager().getWindowLayer();
        Layer popup = scenario.getLayerManager().getPopupLayer();
        tapFrame(window, CommonPack.TAB_ICONS, 0);
        waitFor("the sword", () -> shown(1) == 1);
        V2f inBackpack = onGdx(() -> new V2f(views(window, 1).get(0).getSpriteModel().getPosition()));
        tapItem(window, 1);
        waitFor("wear", () -> find(popup, CommonPack.ACTION_BUTTONS, 4) != null);
        tapFrame(popup, CommonPack.ACTION_BUTTONS, 4);
        waitFor("the sword worn", () -> shown(1) == 1 && !views(window, 1).get(0).getSpriteModel().getPosition().equals(inBackpack));
        // a second weapon (the bow) coming with the sword in hand adds no swap button to FT's HUD
        assertFalse(onGdx(() -> {
            scenario.onChangeWeapon(2, 1);
            return scenario.getLayerManager().getHudLayer().getContainedPlayables().contains(null);
        }));
        tapItem(window, 1);
        waitFor("take off", () -> find(popup, CommonPack.ACTION_BUTTONS, 5) != null);
        tapFrame(popup, CommonPack.ACTION_BUTTONS, 5);
        // back closes the panel: the window layer empties
        key(Input.Keys.ESCAPE, false);
        waitFor("the panel closed", () -> scenario.getLayerManager().getWindowLayer().getContainedPlayables().isEmpty());

        // the next wolf bites the hero to death: defeated, the game ends on the login screen
        HeadlessGame.meetAWolf(scenario);
        waitFor("defeat", () -> find(scenario.getLayerManager().getPopupLayer(), CommonPack.DEFEATED, 0) != null);
        tapFrame(scenario.getLayerManager().getPopupLayer(), CommonPack.DEFEATED, 0);
        waitFor("login screen", () -> game.getScreen() instanceof LoginScreen);
        logIn();
    }

    @Test
    public void theModeratorsEditorSavesAnEntitysScript() throws Exception {
        // the edit button sends "/e"; the server's PacketEditMode opens the map editor
        tapFrame(scenario.getLayerManager().getHudLayer(), CommonPack.MAIN_BUTTONS, 6);
        GameScreen screen = (GameScreen) game.getScreen();
        waitFor("map editor", () -> screen.getEditMode() == EditMode.Tiles);
        onGdx(() -> {
            for (ImageButton button : all(ImageButton.class)) {
                if (button.getStyle().imageUp == game.getSkin().getDrawable("units_button")) {
                    button.toggle();
                }
            }
            return null;
        });
        assertEquals(EditMode.Units, onGdx(screen::getEditMode));

        // a tap on the villager's tile asks "/inspect 28.35"; its script comes in PacketEditEntity
        tapWorld(new V2f(28 * 32 + 16, 35 * 32 + 16));
        waitFor("entity dialog", () -> !all(TextArea.class).isEmpty());
        onGdx(() -> {
            all(TextArea.class).get(0).setText("greet:Welcome");
            return null;
        });
        press("save");
        waitForNotification("Saved.");

        onGdx(() -> {
            all(ImageButton.class).get(0).toggle();
            return null;
        });
        assertTrue(onGdx(() -> screen.getEditMode() == EditMode.None));
    }
}
