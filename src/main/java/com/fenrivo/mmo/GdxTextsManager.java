package com.fenrivo.mmo;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.effects.NotificationsManager;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.screens.MMOGame;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The game's texts in the chosen language, from the assets texts/<language>.properties, and the
 * notifications that show them for a moment at the top of the stage. A key the language lacks
 * takes the text of the first supported language; an unknown key has an empty text.
 */
public class GdxTextsManager implements NotificationsManager {
    private final MMOGame game;
    private final Properties texts = new Properties();

    public GdxTextsManager(MMOGame game) {
        this.game = game;
    }

    /**
     * Reads the texts of the language saved in the settings, again after it changed.
     */
    public void loadTexts() {
        texts.clear();
        String first = ClientGS.settings.SUPPORTED_LANGUAGES.get(0).split(";")[0];
        load(first);
        String language = game.getFileManager().readSetting(ClientGS.PREFERENCE_LANGUAGE, first);
        if (!language.equals(first)) {
            load(language);
        }
    }

    private void load(String language) {
        try (Reader reader = new InputStreamReader(game.getFileManager().openAssetsInputStream("texts/" + language + ".properties"), StandardCharsets.UTF_8)) {
            texts.load(reader);
        } catch (Exception e) {
            L.error("Error loading texts " + language, e);
        }
    }

    @Override
    public String getString(String key) {
        return texts.getProperty(key, "");
    }

    /**
     * Shows the text of that key; a message without a text (the server's own words) shows as it is.
     */
    public void showNotification(Stage stage, String key) {
        show(stage, textOf(key), ClientGS.NOTIFICATION_SHORT_TIME);
    }

    /**
     * The game and the server pass keys ("quest_updated") as well as ready texts.
     */
    @Override
    public void showNotification(String notification, int type) {
        show(game.getStage(), textOf(notification), type);
    }

    private String textOf(String key) {
        String text = getString(key);
        return text.isEmpty() ? key : text;
    }

    private void show(Stage stage, String text, int type) {
        Label label = new Label(text, game.getSkin());
        label.setWrap(true);
        label.setAlignment(Align.center);
        Container<Label> box = new Container<>(label);
        box.setName("notification");
        box.setTouchable(Touchable.disabled);
        box.setBackground(game.getSkin().getDrawable("edittext"));
        box.pad(10).width(stage.getWidth() * 0.7f);
        box.pack();
        box.layout();
        box.pack();
        box.setPosition((stage.getWidth() - box.getWidth()) / 2, stage.getHeight() - box.getHeight() - 20);
        box.getColor().a = 0;
        box.addAction(Actions.sequence(Actions.fadeIn(0.2f), Actions.delay(type == ClientGS.NOTIFICATION_LONG_TIME ? 4 : 2),
                Actions.fadeOut(0.5f), Actions.removeActor()));
        stage.addActor(box);
    }
}
