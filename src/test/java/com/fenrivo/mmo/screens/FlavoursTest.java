package com.fenrivo.mmo.screens;

import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.Scenario;
import com.fenrivo.mmo.client.UnitStateDefinitions;
import com.fenrivo.mmo.client.mmorts.MMORTSGUI;
import com.fenrivo.mmo.client.mmorts.MMORTSPack;
import com.fenrivo.mmo.client.omega.OmegaGUI;
import com.fenrivo.mmo.client.omega.OmegaPack;
import com.fenrivo.mmo.client.ui.SimpleProgressBar;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.layer.Layer;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.texture.Pack;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.util.V2f;

import org.junit.After;
import org.junit.Test;

import standin.halfb.HalfBServers;

import java.lang.reflect.Field;

import static com.fenrivo.mmo.screens.HeadlessGame.all;
import static com.fenrivo.mmo.screens.HeadlessGame.game;
import static com.fenrivo.mmo.screens.HeadlessGame.onGdx;
import static com.fenrivo.mmo.screens.HeadlessGame.press;
import static com.fenrivo.mmo.screens.HeadlessGame.tap;
import static com.fenrivo.mmo.screens.HeadlessGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Omega and MMORTS flavours (GAME_TYPE) against the half B stand-in servers, on the headless
 * game: each enters the game, shows its own GUI, and one of its own controls works.
 */
public class FlavoursTest {
    private String[] ports;
    private Scenario scenario;

    private void start(String... settings) throws Exception {
        ports = HeadlessGame.freePorts();
        HalfBServers.main(ports);
        HeadlessGame.start(settings);
        onGdx(() -> {
            ClientGS.SERVER_ADDRESS = "localhost";
            ClientGS.SERVER_PORT = Integer.parseInt(ports[0]);
            ClientGS.PURCHASE_PORT = Integer.parseInt(ports[2]);
            return null;
        });
    }

    private Object gui() throws Exception {
        waitFor("game screen", () -> game.getScreen() instanceof GameScreen);
        Field field = GameScreen.class.getDeclaredField("scenario");
        field.setAccessible(true);
        scenario = (Scenario) field.get(game.getScreen());
        waitFor("hero", () -> scenario.getHero() != null);
        field = Scenario.class.getDeclaredField("gui");
        field.setAccessible(true);
        return field.get(scenario);
    }

    @After
    public void stop() {
        HeadlessGame.stop();
    }

    private static boolean drawnWith(Playable playable, Pack pack, int frame) {
        TextureInfo texture = playable.getSpriteModel() == null ? null : playable.getSpriteModel().getTextureInfo();
        return texture != null && texture.getPack() == pack && texture.getPosition() == frame
                || playable.getContainedPlayables().stream().anyMatch(child -> drawnWith(child, pack, frame));
    }

    /**
     * The playable of that layer drawn with that texture frame, or holding one drawn with it, or
     * null (on the game's thread).
     */
    private static Playable find(Layer layer, Pack pack, int frame) {
        return layer.getContainedPlayables().stream().filter(playable -> drawnWith(playable, pack, frame)).findFirst().orElse(null);
    }

    private void tapFrame(Layer layer, Pack pack, int frame) throws Exception {
        V2f position = onGdx(() -> find(layer, pack, frame).getSpriteModel().getPosition());
        tap(position.getX(), 720 - position.getY());
    }

    /** Starts the Omega flavour, registers that login and logs in: its own GUI shows. */
    private void omegaLogsIn(String login) throws Exception {
        start("GAME_TYPE", "\"OMEGA\"");
        HeadlessGame.register(Integer.parseInt(ports[0]), login, "pw");
        onGdx(() -> {
            game.setScreen(new LoginScreen(game, null));
            all(TextField.class).get(0).setText(login);
            all(TextField.class).get(1).setText("pw");
            return null;
        });
        press("Log in");
        assertTrue(gui() instanceof OmegaGUI);
    }

    @Test
    public void omegaLogsInAndItsMenuButtonOpensThePerksAndClanTabs() throws Exception {
        omegaLogsIn("omega");
        // the menu button (frame 6 of Omega's buttons, on the top bar) opens the back GUI on its
        // backpack; the perks tab (its icon not chosen, 8 + 2) shows the perk categories
        tapFrame(scenario.getLayerManager().getAlwaysLayer(), OmegaPack.BUTTONS, 6);
        waitFor("back GUI", () -> find(scenario.getLayerManager().getWindowLayer(), OmegaPack.BACKGROUND, 0) != null);
        tapFrame(scenario.getLayerManager().getWindowLayer(), OmegaPack.TAB_ICONS, 10);
        waitFor("perk categories", () -> find(scenario.getLayerManager().getWindowLayer(), OmegaPack.PERK_CATEGORIES_SEL, 0) != null);

        // the clan tab (8 + 3): Create (text button 0), below the clan level, tells the level as a
        // ready text, which the chat in the top bar shows as it is
        tapFrame(scenario.getLayerManager().getWindowLayer(), OmegaPack.TAB_ICONS, 11);
        waitFor("create", () -> find(scenario.getLayerManager().getWindowLayer(), CommonPack.TEXT_BUTTONS, 0) != null);
        tapFrame(scenario.getLayerManager().getWindowLayer(), CommonPack.TEXT_BUTTONS, 0);
        waitFor("clan level in the chat", () -> scenario.getLayerManager().getAlwaysLayer().getContainedPlayables().stream()
                .anyMatch(playable -> playable instanceof TextLabel && ((TextLabel) playable).getText().equals("> You can create a clan from level 2.")));
    }

    @Test
    public void omegasOwnLifeBarFollowsAWolfsBite() throws Exception {
        omegaLogsIn("bitten");
        // the red bar under the top (bar frame 0; the four life parameter bars are 1-4), full at first
        SimpleProgressBar lifeBar = (SimpleProgressBar) onGdx(() -> find(scenario.getLayerManager().getAlwaysLayer(), CommonPack.BAR, 0));
        assertEquals(100, lifeBar.getProgress());
        HeadlessGame.meetAWolf(scenario);
        waitFor("life bar below full", () -> lifeBar.getProgress() < 100);
    }

    @Test
    public void mmortsRegistersWithAGeneratedPasswordAndOpensItsBackpack() throws Exception {
        // its backpack shows 30 slots
        start("GAME_TYPE", "\"MMORTS\"", "BACKPACK_CAPACITY", "30");
        onGdx(() -> {
            game.setScreen(new MMORTSRegisterScreen(game));
            all(TextField.class).get(0).setText("admin");
            all(CheckBox.class).get(0).setChecked(true);
            return null;
        });
        // the class button opens the characters the server offers, once they have come
        waitFor("characters", () -> {
            all(ImageButton.class).get(1).toggle();
            return game.getStage().getRoot().findActor("swordsman") != null;
        });
        onGdx(() -> {
            ((ImageButton) game.getStage().getRoot().findActor("swordsman")).toggle();
            return null;
        });
        press("Register");
        assertTrue(gui() instanceof MMORTSGUI);
        HeadlessGame.waitForNotification("You are registered. Welcome!");
        assertEquals(8, onGdx(() -> game.getFileManager().readSetting("password", "")).length());
        // "admin", a moderator on the stand-in servers, has the edit button (frame 6) on the HUD
        waitFor("edit button", () -> find(scenario.getLayerManager().getHudLayer(), CommonPack.MAIN_BUTTONS, 6) != null);
        // the hero's definition, as the friends list draws a player, has its layers to draw with
        assertTrue(onGdx(() -> !scenario.getEntity(scenario.getHero().getId()).getTextureInfo(UnitStateDefinitions.STOP).getPacks().isEmpty()));

        // the backpack button opens the MMORTS back GUI on its backpack, with the hero's parameters
        tapFrame(scenario.getLayerManager().getHudLayer(), CommonPack.MAIN_BUTTONS, 0);
        waitFor("MMORTS backpack", () -> find(scenario.getLayerManager().getWindowLayer(), MMORTSPack.PARAMETERS, 0) != null);
        // its equipment slots and parameters picture lie within the 720 pixels of the screen
        assertTrue(onGdx(() -> scenario.getLayerManager().getWindowLayer().getContainedPlayables().stream()
                .map(Playable::getSpriteModel)
                .filter(model -> model.getTextureInfo() != null && (model.getTextureInfo().getPack() == MMORTSPack.SLOTS
                        || model.getTextureInfo().getPack() == MMORTSPack.PARAMETERS))
                .allMatch(model -> model.getPosition().getY() + model.getRequestedSize().getY() / 2f <= 720)));
    }
}
