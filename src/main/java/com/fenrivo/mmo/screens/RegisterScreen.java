/*
 * Builds the registration form on the shared stage each time the screen is shown and keeps the
 * picked hero in the race and look fields. The hero button opens a dialog listing every entry of
 * HEROES; tapping one stores its race and look and shows that look on the hero button. The
 * register button checks the hero, the password match and the rules box in that order, then passes
 * trimmed, non-empty values to registerNewUser.
 */
package com.fenrivo.mmo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.fenrivo.mmo.RegisterUnitDrawable;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.TexturePack;
import com.fenrivo.mmo.client.view.texture.TextureInfo;

import java.util.Map;

/**
 * Registration for FT and Omega: the player types a username and a password twice, picks a hero
 * from the settings' HEROES (a look and its race) and accepts the rules. The request goes out as in
 * MMORTS; a registered player goes straight into the game.
 */
class RegisterScreen extends MMORTSRegisterScreen {
    private final MMOGame game;
    /**
     * Both null until a hero is picked in the dialog; register refuses while look is null.
     */
    private String race;
    private String look;

    RegisterScreen(MMOGame game) {
        super(game);
        this.game = game;
    }

    @Override
    public void show() {
        // Loaded on each show and used by heroLook for every look drawn in the dialog.
        final FastTextureAtlas objectsAtlas = new FastTextureAtlas("atlases/objects.atlas", ClientGS.settings.ANTIALIASING);
        final Skin skin = game.getSkin();
        final Table table = new Table(skin);
        table.setFillParent(true);
        table.setBackground("background");
        game.getStage().addActor(table);

        final ImageButton backButton = new ImageButton(skin);
        final TextField login = new TextField("", skin);
        // Usernames are limited to 10 characters as typed.
        login.setMaxLength(10);
        final TextField password = new TextField("", skin);
        password.setPasswordCharacter('*');
        password.setPasswordMode(true);
        final TextField passwordConfirm = new TextField("", skin);
        passwordConfirm.setPasswordCharacter('*');
        passwordConfirm.setPasswordMode(true);
        // Starts with the skin's buy_button style until a pick replaces it with the hero's look.
        final ImageButton heroButton = new ImageButton(skin, "buy_button");
        final CheckBox acceptCheckbox = new CheckBox(game.getString("accept_rules_caption"), skin);
        final ImageButton questionButton = new ImageButton(skin, "question");
        final TextButton registerButton = new TextButton(game.getString("register_button"), skin);

        final Table infoTable = new Table(skin);
        infoTable.add(new Label(game.getString("username"), skin)).align(Align.bottomLeft).expand();
        infoTable.add(backButton).align(Align.right);
        table.add(infoTable).fillX().uniformX();
        // row() returns the new row's cell defaults, so this padding applies to every cell added
        // in that row.
        table.row().pad(2, 0, 2, 0);
        // fillX with uniformX makes the column's cells share one width, so this minimum of 300
        // widens all of them.
        table.add(login).fillX().uniformX().minWidth(300);
        table.row().pad(2, 0, 2, 0);
        table.add(new Label(game.getString("password"), skin)).align(Align.left);
        table.row().pad(2, 0, 2, 0);
        table.add(password).fillX().uniformX();
        table.row().pad(2, 0, 2, 0);
        table.add(new Label(game.getString("password_confirm"), skin)).align(Align.left);
        table.row().pad(2, 0, 2, 0);
        table.add(passwordConfirm).fillX().uniformX();
        table.row().pad(2, 0, 2, 0);
        // Same padding as each hero in the dialog, leaving room for the look drawn larger than its
        // place.
        table.add(heroButton).pad(30, 20, 30, 40);
        table.row().pad(2, 0, 2, 0);
        final Table checkboxTable = new Table(skin);
        checkboxTable.add(acceptCheckbox);
        checkboxTable.add(questionButton);
        table.add(checkboxTable).fillX().uniformX();
        table.row().pad(2, 0, 2, 0);
        table.add(registerButton).fillX().uniformX();

        heroButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The dialog and its list are built anew on each tap from the current HEROES.
                final Dialog dialog = new Dialog("", skin);
                final ImageButton closeButton = new ImageButton(skin);
                dialog.getContentTable().add(closeButton).align(Align.right);
                dialog.getContentTable().row();
                final Table heroesTable = new Table();
                final ScrollPane pane = new ScrollPane(heroesTable, skin);
                // Scroll bars stay visible instead of fading out.
                pane.setFadeScrollBars(false);
                dialog.getContentTable().add(pane).height(400f).prefWidth(450f);
                int i = 0;
                // Each entry's key is the look and its value the race; the list follows the map's
                // iteration order.
                for (final Map.Entry<String, String> hero : ClientGS.settings.HEROES.entrySet()) {
                    final ImageButton lookButton = heroLook(objectsAtlas, hero.getKey());
                    final Table heroTable = new Table();
                    // the look is drawn twice its size, reaching left and below its place
                    heroTable.add(lookButton).pad(30, 20, 30, 40);
                    heroTable.row();
                    // The caption is the text keyed by race_ followed by the race.
                    heroTable.add(new Label(game.getString("race_" + hero.getValue()), skin));
                    heroesTable.add(heroTable).pad(10);
                    // two heroes per row
                    if (++i % 2 == 0) {
                        // i is counted before the test, so a row ends after heroes 2, 4, 6 and
                        // each row holds two.
                        heroesTable.row();
                    }
                    lookButton.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            race = hero.getValue();
                            look = hero.getKey();
                            // A copy of the look button's style, so the hero button shows the
                            // chosen look without the two sharing one style object.
                            heroButton.setStyle(new ImageButton.ImageButtonStyle(lookButton.getStyle()));
                            dialog.hide();
                        }
                    });
                }
                dialog.show(game.getStage());
                // Attached after show; it only runs on a tap, so the order does not matter.
                closeButton.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        dialog.hide();
                    }
                });
            }
        });

        registerButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Only the first failing check is reported.
                if (look == null) {
                    game.getNotificationManager().showNotification(game.getStage(), "choose_class");
                } else if (!password.getText().equals(passwordConfirm.getText())) {
                    game.getNotificationManager().showNotification(game.getStage(), "passwords_dont_match");
                } else if (!acceptCheckbox.isChecked()) {
                    game.getNotificationManager().showNotification(game.getStage(), "please_accept_rules");
                } else {
                    final String username = login.getText().trim();
                    final String pwd = password.getText().trim();
                    // A username or password that is empty after trimming sends nothing and shows
                    // no message.
                    if (username.length() > 0 && pwd.length() > 0) {
                        registerNewUser(username, pwd, race, look);
                    }
                }
            }
        });
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // MMOGame.setScreen clears the stage, so the form goes away with the switch.
                game.setScreen(new MainMenuScreen(game));
            }
        });
        questionButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Opens the rules address from the settings outside the game.
                Gdx.net.openURI(ClientGS.settings.GAME_RULES);
            }
        });
    }

    /**
     * The hero's look from the objects atlas, drawn large as in the game.
     */
    private ImageButton heroLook(FastTextureAtlas objectsAtlas, String look) {
        // The look becomes a single texture pack whose private data is the objects atlas's regions
        // under the look's name, drawn by RegisterUnitDrawable.
        final TextureInfo info = new TextureInfo();
        info.initTexture(0);
        final TexturePack texture = TexturePack.getTexture(look);
        texture.setPrivateData(objectsAtlas.findRegions(look));
        info.addTexture(texture);
        final Drawable drawable = new RegisterUnitDrawable(info);
        // 60 by 60 is the button's layout size; the padding where it is placed leaves room for the
        // larger drawing.
        drawable.setMinWidth(60);
        drawable.setMinHeight(60);
        return new ImageButton(drawable);
    }
}
