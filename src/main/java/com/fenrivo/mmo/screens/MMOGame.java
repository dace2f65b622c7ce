package com.fenrivo.mmo.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.fenrivo.mmo.GameAnalyticsWithCrashReports;
import com.fenrivo.mmo.GdxEffectsManager;
import com.fenrivo.mmo.GdxFilesManager;
import com.fenrivo.mmo.GdxTextsManager;
import com.fenrivo.mmo.SystemFunctions;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.effects.EffectsManager;
import com.fenrivo.mmo.common.util.FilesManager;
import com.fenrivo.mmo.common.util.V2d;

import standin.store.UnpaidStore;

/**
 * The game: it reads the settings, makes the stage, skin, texts, sounds and HUD atlas that every
 * screen shares, and opens the main menu. Menu screens only put actors on the stage, so the game
 * draws it for them; the game screen draws it itself. Each screen gets a cleared stage whose size
 * is the screen's layout size times its resize ratios.
 */
public class MMOGame extends Game {
    private final SystemFunctions systemFunctions;
    private FilesManager fileManager;
    private GameAnalyticsWithCrashReports analytics;
    private Stage stage;
    private Skin skin;
    private GdxTextsManager textsManager;
    private GdxEffectsManager effectsManager;
    private FastTextureAtlas hudAtlas;
    private final PurchaseManager purchaseManager = new UnpaidStore();

    /**
     * systemFunctions is null where the game runs without a device (desktop).
     */
    public MMOGame(SystemFunctions systemFunctions) {
        this.systemFunctions = systemFunctions;
    }

    @Override
    public void create() {
        fileManager = new GdxFilesManager();
        ClientGS.init(fileManager);
        if (systemFunctions != null) {
            systemFunctions.init(fileManager, Integer.parseInt(fileManager.readSetting(ClientGS.RUN_COUNTER, "1")) - 1);
        }
        UIHelper.init(fileManager, new V2d(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()),
                systemFunctions != null ? systemFunctions.getSafeInsets() : null);
        analytics = new GameAnalyticsWithCrashReports();
        analytics.setGameKey(ClientGS.settings.ANALYTICS_KEY);
        analytics.setGameSecretKey(ClientGS.settings.ANALYTICS_SKEY);
        analytics.startSession();
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            analytics.registerUncaughtExceptionHandler();
        }
        stage = new Stage(new FitViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
        textsManager = new GdxTextsManager(this);
        textsManager.loadTexts();
        reloadSkin();
        effectsManager = new GdxEffectsManager(fileManager);
        hudAtlas = new FastTextureAtlas("atlases/hud.atlas", ClientGS.settings.ANTIALIASING);
        setScreen(new MainMenuScreen(this));
    }

    /**
     * Makes the skin anew: its font holds the characters of the game and of the chosen language
     * ("language_characters" in its texts).
     */
    public void reloadSkin() {
        Skin old = skin;
        skin = new Skin();
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/" + ClientGS.settings.DEFAULT_FONT + ".ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = 24;
        parameter.characters = ClientGS.settings.ALL_CHARACTERS + getString("language_characters");
        skin.add("default-font", generator.generateFont(parameter));
        generator.dispose();
        TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("skin/uiskin.atlas"));
        skin.addRegions(atlas);
        skin.add("uiskin", atlas);
        skin.load(Gdx.files.internal("skin/uiskin.json"));
        if (old != null) {
            old.dispose();
        }
    }

    @Override
    public void setScreen(Screen screen) {
        stage.clear();
        stage.getRoot().getColor().a = 1;
        Gdx.input.setInputProcessor(stage);
        fitStage((CustomSizeScreen) screen);
        super.setScreen(screen);
    }

    @Override
    public void resize(int width, int height) {
        fitStage((CustomSizeScreen) getScreen());
        super.resize(width, height);
    }

    /**
     * The layout is 600 wide in portrait and 1200 in landscape, as tall as the window's shape
     * makes it, and grown by the screen's ratios.
     */
    private void fitStage(CustomSizeScreen screen) {
        float width = Gdx.graphics.getWidth() < Gdx.graphics.getHeight() ? 600 : 1200;
        float height = Gdx.graphics.getHeight() * width / Gdx.graphics.getWidth();
        stage.setViewport(new FitViewport(width * screen.getHorizontalResizeRatio(), height * screen.getVerticalResizeRatio()));
        stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    @Override
    public void render() {
        boolean menu = !(getScreen() instanceof GameScreen);
        if (menu) {
            ScreenUtils.clear(Color.BLACK);
        }
        super.render();
        if (menu) {
            stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
            stage.draw();
        }
    }

    public Stage getStage() {
        return stage;
    }

    public Skin getSkin() {
        return skin;
    }

    public String getString(String key) {
        return textsManager.getString(key);
    }

    public GdxTextsManager getNotificationManager() {
        return textsManager;
    }

    public FilesManager getFileManager() {
        return fileManager;
    }

    public EffectsManager getEffectsManager() {
        return effectsManager;
    }

    public FastTextureAtlas getHudAtlas() {
        return hudAtlas;
    }

    public SystemFunctions getSystemFunctions() {
        return systemFunctions;
    }

    /**
     * No store's billing is served here: the store stand-in answers every purchase unpaid.
     */
    public PurchaseManager getPurchaseManager() {
        return purchaseManager;
    }

    public GameAnalyticsWithCrashReports getAnalytics() {
        return analytics;
    }
}
