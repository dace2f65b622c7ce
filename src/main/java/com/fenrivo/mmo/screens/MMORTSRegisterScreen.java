/*
 * Builds the registration form for the MMORTS variant: a username field, a character-picker
 * button, a rules checkbox with a help link, and a register button. When the screen is shown it
 * fetches the characters on offer from the server in the background. The picker works only after
 * that reply has filled `characters` and `racesAvailable`. Picking a character sets `race` and
 * `look`. Register needs a pick, the rules accepted and a non-empty name. It sends a generated
 * password with that name over a one-shot Kryonet connection, and on success it stores the
 * credentials and opens `GameScreen`.
 */
package com.fenrivo.mmo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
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
import com.fenrivo.mmo.UnitDrawable;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.TexturePack;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.network.InitialNetwork;
import com.fenrivo.mmo.common.util.FilesManager;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.PasswordGenerator;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class MMORTSRegisterScreen extends CustomSizeScreen {
    private final MMOGame game;

    /**
     * Both stay null until a character is picked in the dialog: `race` is a key of `characters`
     * and `look` is the picked button's name, which is the full character string passed to
     * `addCharacter`. The register handler checks only `look`, because both are always set
     * together.
     */
    private String race = null;
    private String look = null;
    /**
     * Maps each race key to its list of character strings, taken as-is from the server reply; null
     * until that reply is applied, and while null the class button does nothing.
     */
    private HashMap<String, ArrayList<String>> characters;
    private ArrayList<String> racesAvailable;
    /**
     * Created in `show` before any character button exists, because `addCharacter` looks up its
     * regions.
     */
    private FastTextureAtlas objectsAtlas;

    MMORTSRegisterScreen(MMOGame game) {
        this.game = game;
    }

    @Override
    public void show() {
        objectsAtlas = new FastTextureAtlas("atlases/objects.atlas", ClientGS.settings.ANTIALIASING);

        final Skin skin = game.getSkin();
        final Table table = new Table(skin);
        table.setFillParent(true);
        game.getStage().addActor(table);

        final ImageButton backButton = new ImageButton(skin);
        final TextField login = new TextField("", skin);
        // Caps the username at 10 characters; trimming happens only when registering.
        login.setMaxLength(10);
        final Label usernameLabel = new Label(game.getString("username"), skin);
        final TextButton registerButton = new TextButton(game.getString("register_button"), skin);
        final CheckBox acceptCheckbox = new CheckBox(game.getString("accept_rules_caption"), skin);
        final ImageButton classButton = new ImageButton(skin, "buy_button");

        final Table infoTable = new Table(skin);
        infoTable.add(usernameLabel).align(Align.bottomLeft).expand();
        infoTable.add(backButton).align(Align.right);

        final ImageButton questionButton = new ImageButton(skin, "question");
        final Table checkboxTable = new Table(skin);
        checkboxTable.add(acceptCheckbox);
        checkboxTable.add(questionButton);

        table.add(infoTable).fillX().uniformX();
        table.row().pad(2, 0, 2, 0);
        table.add(login).fillX().uniformX();
        table.row().pad(2, 0, 2, 0);
        classButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // A click before the character list arrives, or after fetching it failed, is
                // ignored without notice.
                if (characters != null) {
                    final Dialog dialog = new Dialog("", skin);
                    final ImageButton closeButton = new ImageButton(skin);

                    dialog.getContentTable().add(closeButton).align(Align.right);
                    dialog.getContentTable().row();

                    Table charactersTable = new Table();
                    final ScrollPane pane = new ScrollPane(charactersTable, skin);
                    pane.setVariableSizeKnobs(false);
                    pane.setScrollbarsVisible(true);
                    pane.setFadeScrollBars(false);
                    dialog.getContentTable().add(pane).height(400f).prefWidth(450f);

                    // Races appear in `HashMap` key order, so their order in the dialog is not
                    // fixed.
                    for (final String race : characters.keySet()) {
                        final Label raceLabel = new Label(game.getString("race_" + race), game.getSkin());
                        charactersTable.row();
                        charactersTable.add(raceLabel).align(Align.center);
                        // Races the server lists but does not offer are still shown, with a red
                        // label; their buttons are rejected in the click handler below.
                        if (!racesAvailable.contains(race)) {
                            raceLabel.setColor(Color.RED);
                        }
                        charactersTable.row();
                        Table rowTable = new Table(game.getSkin());
                        charactersTable.add(rowTable);
                        int i = 0;
                        for (String characterName : characters.get(race)) {
                            final ImageButton characterButton = addCharacter(characterName);
                            rowTable.add(characterButton);
                            characterButton.addListener(new ChangeListener() {
                                @Override
                                public void changed(ChangeEvent event, Actor actor) {
                                    if (!racesAvailable.contains(race)) {
                                        game.getNotificationManager().showNotification(game.getStage(), "too_many_of_that_race");
                                        return;
                                    }

                                    // Qualified with `MMORTSRegisterScreen.this` because the loop
                                    // variable `race` shadows the field.
                                    MMORTSRegisterScreen.this.race = race;
                                    MMORTSRegisterScreen.this.look = characterButton.getName();
                                    // Copies the picked button's style and its -20 padding so the
                                    // class button shows the chosen character's drawable in the
                                    // same way.
                                    classButton.pad(-20);
                                    classButton.setStyle(new ImageButton.ImageButtonStyle(characterButton.getStyle()));
                                    dialog.hide();
                                }
                            });

                            // With the counter, the 2nd, 4th, … buttons end a row; three
                            // characters give rows of 2 and 1.
                            i++;
                            // two characters per row
                            if (i % 2 == 0) {
                                rowTable.row();
                            }
                        }
                    }

                    // The close listener is attached after `show`, which still works because
                    // clicks can only arrive on a later frame.
                    dialog.show(game.getStage());
                    closeButton.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            dialog.hide();
                        }
                    });
                }
            }
        });
        table.add(classButton).pad(2);
        table.row().pad(2, 0, 2, 0);
        table.add(checkboxTable).fillX().uniformX();
        table.row().pad(2, 0, 2, 0);
        table.add(registerButton).fillX().uniformX();
        table.row().pad(2, 0, 2, 0);

        registerButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (look == null) {
                    game.getNotificationManager().showNotification(game.getStage(), "choose_class");
                    return;
                }

                if (acceptCheckbox.isChecked()) {
                    final String username = login.getText().trim();
                    // The password is never typed by the player: it is 8 random characters drawn
                    // from digits and lower- and upper-case letters, and it is kept only if the
                    // server accepts the registration.
                    final String password = new PasswordGenerator.PasswordGeneratorBuilder()
                            .useDigits(true)
                            .useLower(true)
                            .useUpper(true)
                            .build()
                            .generate(8);
                    // A blank or all-space username is ignored without a notification.
                    if (username.length() > 0) {
                        registerNewUser(username, password, race, look);
                    }
                } else {
                    game.getNotificationManager().showNotification(game.getStage(), "please_accept_rules");
                }
            }
        });
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.setScreen(new MainMenuScreen(game));
            }
        });
        questionButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Gdx.net.openURI(ClientGS.settings.GAME_RULES);
            }
        });

        // Runs last, so the UI already exists when the reply arrives.
        getAvailableCharacters();
    }

    /**
     * Builds a layered unit image from a character string: the string is split on `&`, and each
     * part is one texture layer. The lookup name drops `_hat`, but the atlas search uses the full
     * part; for example `a&b_hat` gives textures `a` and `b`, with regions `a` and `b_hat`. The
     * string is stored as the button name and is read back as `look`.
     */
    private ImageButton addCharacter(String characterName) {
        final TextureInfo info = new TextureInfo();
        info.initTexture(0);

        final String[] parts = characterName.split("&");
        for (String part : parts) {
            final TexturePack texture = TexturePack.getTexture(part.replace("_hat", ""));
            texture.setPrivateData(objectsAtlas.findRegions(part));
            info.addTexture(texture);
        }

        final Drawable drawable = new UnitDrawable(info);
        // Forces each character image to at least 240×240, so the dialog's 450-wide pane fits
        // about two per row.
        drawable.setMinWidth(240);
        drawable.setMinHeight(240);
        final ImageButton characterButton = new ImageButton(drawable);
        characterButton.pad(-20);
        characterButton.setName(characterName);

        return characterButton;
    }

    /**
     * Opens a fresh Kryonet client just for this request. `connect` blocks for up to 4500 ms, so
     * it runs on a new thread. Replies arrive on Kryonet's thread, so every UI or screen change is
     * posted to the render thread with `postRunnable`. The client is stopped after the first
     * register response, whatever its status, or when connecting fails.
     */
    void registerNewUser(final String login, final String password, final String race, final String look) {
        // Write buffer 8192 bytes and object buffer 2048 bytes; the serializer registers
        // `InitialNetwork.packetTypes`, which must match the server's registration for packets to
        // decode.
        final Client clientInitial = new Client(8192, 2048, ClientGS.getSerialization(InitialNetwork.packetTypes));
        clientInitial.addListener(new Listener() {
            @Override
            public void received(Connection connection, Object object) {
                if (object instanceof InitialNetwork.PacketRegisterUserResponse) {
                    L.d("on register response");
                    if (((InitialNetwork.PacketRegisterUserResponse) object).status == InitialNetwork.RegisterStatus.OK) {
                        L.d("registered!");
                        Gdx.app.postRunnable(() -> {
                            final FilesManager fileManager = game.getFileManager();
                            fileManager.saveSetting("login", login);
                            fileManager.saveSetting("password", password);
                            // Credentials are saved before switching screens, so later launches
                            // can reuse them; `GameScreen` receives the same login and password.
                            game.setScreen(new GameScreen(game, login, password));
                            game.getNotificationManager().showNotification(game.getStage(), "registration_successful");
                        });
                    } else {
                        Gdx.app.postRunnable(() -> game.getNotificationManager().showNotification(game.getStage(), "registration_unsuccessful"));
                    }

                    // Stopping after handling ends the one-shot connection; packets of other types
                    // leave it open.
                    clientInitial.stop();
                }
            }
        });
        // Starts the client's update thread before connecting, which Kryonet needs in order to
        // deliver replies to the listener.
        clientInitial.start();

        new Thread(() -> {
            try {
                clientInitial.connect(4500, ClientGS.SERVER_ADDRESS, ClientGS.SERVER_PORT);
                L.d("send register " + login);
                clientInitial.sendTCP(new InitialNetwork.PacketRegisterUserV3(login, password, race, look));
            } catch (IOException ex) {
                clientInitial.stop();
                Gdx.app.postRunnable(() -> game.getNotificationManager().showNotification(game.getStage(), "server_connection_problem"));
            }
        }).start();
    }

    /**
     * Same one-shot connection pattern as registerNewUser. The fields are replaced on the
     * render thread, and success gives no notice.
     */
    private void getAvailableCharacters() {
        final Client clientInitial = new Client(8192, 2048, ClientGS.getSerialization(InitialNetwork.packetTypes));
        clientInitial.addListener(new Listener() {
            @Override
            public void received(Connection connection, Object object) {
                if (object instanceof InitialNetwork.PacketListAvailableCharacters) {
                    final InitialNetwork.PacketListAvailableCharacters packet = (InitialNetwork.PacketListAvailableCharacters) object;
                    // Both fields are assigned on the render thread, so the class button handler,
                    // which also runs there, never sees one updated without the other.
                    Gdx.app.postRunnable(() -> {
                        characters = packet.characters;
                        racesAvailable = packet.racesAvailable;
                    });
                    // Stops the connection once the list is received; if it never arrives, the
                    // client stays running and the picker stays inert.
                    clientInitial.stop();
                }
            }
        });
        clientInitial.start();

        // Same blocking-connect-on-a-new-thread pattern as in `registerNewUser`, with the same
        // 4500 ms timeout and server address and port.
        new Thread(() -> {
            try {
                clientInitial.connect(4500, ClientGS.SERVER_ADDRESS, ClientGS.SERVER_PORT);
                clientInitial.sendTCP(new InitialNetwork.PacketGetAvailableCharacters());
            } catch (IOException ex) {
                clientInitial.stop();
                Gdx.app.postRunnable(() -> game.getNotificationManager().showNotification(game.getStage(), "server_connection_problem"));
            }
        }).start();
    }

    @Override
    public void render(float delta) {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public float getHorizontalResizeRatio() {
        // Resize ratios reported to `CustomSizeScreen`: 1.2 horizontally and 1.4 vertically.
        return 1.2f;
    }

    @Override
    public float getVerticalResizeRatio() {
        return 1.4f;
    }
}
