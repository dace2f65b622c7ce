/*
 * Builds a scene2d login form whose username and password fields are prefilled from saved
 * settings. The login button fades the stage out and then switches to GameScreen with the trimmed
 * credentials. Other buttons open a server picker, an account-delete confirmation, a share dialog
 * and external links. Account deletion and password recovery each start a short-lived KryoNet
 * Client and connect on a background thread. Results go back to the render thread through
 * Gdx.app.postRunnable. A message passed to the constructor is shown once, on the first resize
 * after show(); show() must run first because it creates the login field that getCurrentLogin
 * reads.
 */
package com.fenrivo.mmo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.network.InitialNetwork;
import com.fenrivo.mmo.common.util.FilesManager;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.TextUtil;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * A screen whose widgets are all built in show(); the stage, skin, strings and settings come from
 * the MMOGame it is given.
 */
class LoginScreen extends CustomSizeScreen {

    /**
     * Number of presses on the confirmation button needed before a delete request is sent; also
     * the value deleteConfirmation resets to.
     */
    private static final int STEPS_TO_DELETE = 5;
    private final MMOGame game;
    private TextField login;
    /**
     * Key of a message to show once; showMessage sets it to null after showing it, so later
     * resizes show nothing.
     */
    private String message;
    /**
     * Countdown shared by every delete dialog this instance opens. Each press lowers it, and at 0
     * the request is sent; it is then reset to STEPS_TO_DELETE, and also reset on close. Example:
     * 5, then presses give 4, 3, 2, 1, 0, which sends the request and resets to 5.
     */
    private int deleteConfirmation = STEPS_TO_DELETE;

    public LoginScreen(MMOGame game, String message) {
        this.game = game;
        this.message = message;
    }

    /**
     * Trimmed login text, so "  bob " gives "bob". Throws NullPointerException if called before
     * show() assigns login.
     */
    public String getCurrentLogin() {
        return login.getText().trim();
    }

    @Override
    public void show() {
        L.d("show");
        final Skin skin = game.getSkin();
        Table table = new Table(skin);
        // The skin's "background" drawable is used only when GS.isMMORTS() is false.
        if (!GS.isMMORTS()) {
            table.setBackground("background");
        }
        table.setFillParent(true);
        table.setDebug(false);
        game.getStage().addActor(table);
        final FilesManager fileManager = game.getFileManager();
        final ImageButton menuButton = new ImageButton(skin);
        // Kept in a field because listeners and getCurrentLogin read it; the password field stays
        // local and is captured by the listener lambdas.
        login = new TextField("", skin);
        TextField password = new TextField("", skin);

        password.setPasswordCharacter('*');
        password.setPasswordMode(true);
        Label login_header = new Label(game.getString("username"), skin);
        Label password_header = new Label(game.getString("password"), skin);
        TextButton next = new TextButton(game.getString("login_button"), skin);
        final ImageButton share = new ImageButton(skin, "share_button");
        final ImageButton server = new ImageButton(skin, "share_button");
        Drawable drawable = game.getSkin().getDrawable(GS.isOmega() ? "server" : "units_button");
        // Replaces the share_button style with one drawable in all six slots, so the button looks
        // the same in every state.
        server.setStyle(new ImageButton.ImageButtonStyle(drawable, drawable, drawable, drawable, drawable, drawable));

        Table loginHeaderTable = new Table(skin);
        loginHeaderTable.add(login_header).align(Align.bottomLeft).expand();
        loginHeaderTable.add(menuButton).align(Align.right);


        ImageButton forum, instagram, vk, facebook, discord;
        final ImageButton passwordHelp;
        forum = new ImageButton(skin, "forum");
        instagram = new ImageButton(skin, "instagram");
        vk = new ImageButton(skin, "vk");
        facebook = new ImageButton(skin, "facebook");

        discord = new ImageButton(skin, GS.isOmega() ? "twitter" : "discord");
        passwordHelp = new ImageButton(skin, GS.isOmega() ? "question2" : "question");

        // Toggles password mode, so the typed password is shown or masked in turn; the button is
        // added to the layout only when GS.isMMORTS() is false.
        passwordHelp.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                password.setPasswordMode(!password.isPasswordMode());
            }
        });

        // uniformX on each row keeps the rows the same width, so the 300 minimum on the login
        // field sets the width of the whole column.
        table.add(loginHeaderTable).fillX().uniformX();
        table.row().pad(2f, 0, 2f, 0);
        table.add(login).fillX().uniformX().minWidth(300);
        table.row().pad(10f, 0, 2f, 0);
        Table passwordTable = new Table();
        passwordTable.add(password_header).align(Align.left).expand();
        if (!GS.isMMORTS()) {
            passwordTable.add(passwordHelp).align(Align.right);
        }
        table.add(passwordTable).fillX().uniformX();
        table.row().pad(2f, 0, 2f, 0);
        table.add(password).fillX().uniformX();
        table.row().pad(10f, 0, 10f, 0);
        Table middleTable = new Table(skin);
        middleTable.add(next).fillX().expandX();

        // The platform name is lowercased with Locale.ENGLISH, e.g. ApplicationType.Android gives
        // "android", so the map key does not depend on the device locale. A null url skips both
        // the share button and its listener.
        String url = ClientGS.settings.SHARE_URL.get(Gdx.app.getType().name().toLowerCase(Locale.ENGLISH));
        middleTable.add(server);
        // The share button goes into the layout only for the OFFICIAL market; the listener below
        // depends only on url being non-null.
        if (url != null && ClientGS.MARKET.equals(ClientGS.Market.OFFICIAL)) {
            middleTable.add(share);
        }
        table.add(middleTable).fillX().uniformX();
        table.row().pad(0f, 0, 0f, 0);
        Table bottomTable = new Table(skin);
        bottomTable.add(facebook).pad(4.0f);
        bottomTable.add(discord).pad(4.0f);
        bottomTable.add(forum).pad(4.0f);
        bottomTable.add(instagram).pad(4.0f);
        bottomTable.add(vk).pad(4.0f);

        table.add(bottomTable).fillX().uniformX();
        table.row().pad(10f, 0, 10f, 0);


        // Saved login and password default to empty strings when absent.
        login.setText(fileManager.readSetting("login", ""));
        password.setText(fileManager.readSetting("password", ""));
        next.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // This local login shadows the field, which is why the field is reached below as
                // LoginScreen.this.login.
                String login = getCurrentLogin();
                String pwd = password.getText().trim();
                // Both trimmed values must be non-empty, otherwise the click does nothing.
                if (login.length() > 0 && pwd.length() > 0) {
                    LoginScreen.this.login.setText(login);
                    password.setText(pwd);
                    // Resets root alpha to 1 so the 0.5 s fade always starts fully opaque; the run
                    // action then switches screens with the captured login and pwd.
                    game.getStage().getRoot().getColor().a = 1;
                    SequenceAction sequenceAction = new SequenceAction();
                    sequenceAction.addAction(Actions.fadeOut(0.5f));
                                Runnable runnable = () -> {
                                    game.setScreen(new GameScreen(game, login, pwd));
                                };
                                sequenceAction.addAction(Actions.run(runnable));
                    game.getStage().getRoot().addAction(sequenceAction);
                }
            }
        });

        forum.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Gdx.net.openURI(ClientGS.settings.FORUM_URL);
            }
        });

        facebook.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Gdx.net.openURI(ClientGS.settings.FACEBOOK_URL);
            }
        });


        instagram.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Gdx.net.openURI(ClientGS.settings.INSTAGRAM_URL);
            }
        });

        discord.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Matches the style chosen above: when GS.isOmega() is true the same button opens
                // TWITTER_URL instead of DISCORD_URL.
                Gdx.net.openURI(GS.isOmega() ? ClientGS.settings.TWITTER_URL : ClientGS.settings.DISCORD_URL);
            }
        });

        vk.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Gdx.net.openURI(ClientGS.settings.VK_URL);
            }
        });

        menuButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Leaves for MainMenuScreen without saving anything typed into the fields.
                game.setScreen(new MainMenuScreen(game));
            }
        });



        server.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                // A new dialog is built on each click, so its server list reflects the settings at
                // that moment.
                final Dialog dialog = new Dialog("", skin);
                ImageButton closeButton = new ImageButton(skin);

                dialog.getContentTable().add(closeButton).align(Align.right);
                dialog.getContentTable().row();

                Table serversTable = new Table();
                // Fixed at height 400 so a long server list scrolls; the scrollbars stay visible
                // and do not fade.
                ScrollPane scroller = new ScrollPane(serversTable, skin);
                scroller.setVariableSizeKnobs(false);
                scroller.setScrollbarsVisible(true);
                scroller.setFadeScrollBars(false);

                dialog.getContentTable().add(scroller).height(400).prefWidth(450);

                Label infoLabel = new Label( game.getString("server_description"), skin);
                infoLabel.setWrap(true);
                infoLabel.setWidth(400);
                serversTable.add(infoLabel).expandX().fillX();
                serversTable.row();
                // The stored full key is read so the matching button can be marked.
                final String currentServer = fileManager.readSetting("server", "");
                for (String key : ClientGS.settings.SERVERS.keySet()) {

                    // The shown name is the text before the first ':', e.g. "alpha:1" gives
                    // "alpha"; a key without ':' is its own name. Keys named "local" get no
                    // button.
                    final String name = key.split(":")[0];
                    if (name.equals("local")) {
                        continue;
                    }
                    TextButton button = new TextButton(name, skin);

                    serversTable.add(button).expandX().fillX();
                    serversTable.row();

                    // Compared with the full key, not the name, so only the exact stored entry
                    // gets the > < marker.
                    if (key.equals(currentServer)) {

                        button.getLabel().setText( ">"+name+"<");
                    }

                    // Each server's description string is looked up as "server_description_" plus
                    // its name.
                    String info = game.getString("server_description_"+name);
                    infoLabel = new Label(info, skin);
                    infoLabel.setWrap(true);
                    infoLabel.setWidth(400);
                    serversTable.add(infoLabel).fillX();
                    serversTable.row();




                    button.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            // The full key is saved, then the current server is recomputed
                            // from the settings.
                            fileManager.saveSetting("server", key);
                            ClientGS.updateCurrentServer(fileManager);
                            // Replacing the screen rebuilds the form and its picker with the new
                            // marker; the null message means showMessage shows nothing.
                            dialog.hide();
                            game.setScreen(new LoginScreen(game, null));
                        }
                    });
                }

                dialog.getContentTable().row();

                // The delete option appears only when both fields hold text at the moment the
                // picker opens (untrimmed check).
                if (!LoginScreen.this.login.getText().isEmpty() && !password.getText().isEmpty()) {

                    TextButton delete = new TextButton(game.getString("delete_account"), skin);
                    dialog.getContentTable().add(delete);
                    delete.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            dialog.hide();
                            // This inner dialog shadows the server dialog, which was just hidden;
                            // the listeners below refer to the confirmation dialog.
                            final Dialog dialog = new Dialog("", skin);
                            final ImageButton closeButton = new ImageButton(skin);
                            dialog.text(game.getString("remove_confirmation")).pad(20);
                            dialog.getContentTable().row();
                            ImageButton ok = new ImageButton(game.getSkin());
                            Drawable drawable = game.getSkin().getDrawable(GS.isOmega() ? "erase_button" : "accept_button");
                            ok.setStyle(new ImageButton.ImageButtonStyle(drawable, drawable, drawable, drawable, drawable, drawable));

                            // Shows deleteConfirmation as it stands when the dialog opens.
                            final Label countdown = new Label("   "+ deleteConfirmation+"   ", skin);
                            Table cTable = new Table();
                            dialog.getContentTable().add(cTable);
                            cTable.add(closeButton).align(Align.left);
                            cTable.add(countdown);
                            cTable.add(ok).align(Align.right);
                            dialog.show(game.getStage());
                            ok.addListener(new ChangeListener() {
                                @Override
                                public void changed(ChangeEvent event, Actor actor) {
                                    // the account is only deleted after STEPS_TO_DELETE presses
                                    deleteConfirmation--;
                                    countdown.setText("   "+ deleteConfirmation +"   ");
                                    // Returning early keeps the dialog open until the count
                                    // reaches zero.
                                    if (deleteConfirmation > 0) {

                                        return;
                                    }

                                    // Reset before sending, so the next delete dialog starts from
                                    // the full count.
                                    deleteConfirmation = STEPS_TO_DELETE;


                                    // KryoNet buffers: 8192-byte write buffer, 2048-byte object
                                    // buffer, with serialization set up for
                                    // InitialNetwork.packetTypes.
                                    final Client clientInitial = new Client(8192, 2048, ClientGS.getSerialization(InitialNetwork.packetTypes));


                                    clientInitial.addListener(new Listener(){
                                        @Override
                                        public void received(Connection connection, Object object) {
                                            // The reply to PacketDeleteUser arrives as
                                            // PacketRegisterUserResponse. Any such reply stops the
                                            // client, but only an OK status clears the fields and
                                            // saved credentials.
                                            if (object instanceof InitialNetwork.PacketRegisterUserResponse) {
                                                L.d("on register response");
                                                if (((InitialNetwork.PacketRegisterUserResponse) object).status == InitialNetwork.RegisterStatus.OK) {

                                                    FilesManager fileManager = game.getFileManager();

                                                    // received() runs on the KryoNet update thread, so
                                                    // widget and settings changes are posted to the
                                                    // render thread.
                                                    Gdx.app.postRunnable(() -> {
                                                        LoginScreen.this.login.setText("");
                                                        password.setText("");
                                                        fileManager.saveSetting("login", "");
                                                        fileManager.saveSetting("password", "");
                                                        game.getNotificationManager().showNotification(game.getStage(), "success");
                                                    });

                                                }

                                                clientInitial.stop();
                                            }
                                        }
                                    });
                                    // start() runs the update thread that services the connection
                                    // and delivers received() calls.
                                    clientInitial.start();
                                    // connect blocks for up to 10000 ms, so it runs off the render
                                    // thread. A failure stops the client and shows a notification.
                                    new Thread(() -> {

                                        try {
                                            clientInitial.connect(10000, ClientGS.SERVER_ADDRESS, ClientGS.SERVER_PORT);
                                            // Sends the field texts as they are when the send
                                            // runs, untrimmed.
                                            clientInitial.sendTCP(new InitialNetwork.PacketDeleteUser(LoginScreen.this.login.getText(), password.getText()));

                                        } catch (IOException ignored) {
                                            clientInitial.stop();
                                            Gdx.app.postRunnable(() -> game.getNotificationManager().showNotification(game.getStage(), "server_connection_problem"));
                                        }
                                    }).start();

                                    // The confirmation dialog closes right after the thread
                                    // starts, before any reply; the outcome is reported only
                                    // through notifications.
                                    dialog.hide();
                                }
                            });


                            closeButton.addListener(new ChangeListener() {
                                @Override
                                public void changed(ChangeEvent event, Actor actor) {
                                    // Cancelling restores the full count, so a reopened dialog
                                    // starts again from STEPS_TO_DELETE.
                                    deleteConfirmation = STEPS_TO_DELETE;
                                    dialog.hide();
                                }
                            });


                        }
                    });


                }
                dialog.getContentTable().row();



                // Shown after the optional delete row, so both rows are in the content table
                // before layout.
                dialog.show(game.getStage());


                closeButton.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        dialog.hide();
                    }
                });
            }
        });


        // Wraps URLEncoder.encode, which declares UnsupportedEncodingException; on any exception
        // the trace is printed and the share listener is not attached.
        try {
            if (url != null) {

                // Built once, when the screen shows, from the trimmed login as it is then.
                // URLEncoder turns a space into '+', so "bob smith" adds "bob+smith" to url.
                final String urlString = url + URLEncoder.encode( getCurrentLogin(), "UTF-8");

                share.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {

                        final ImageButton closeButton = new ImageButton(skin);
                        final Dialog dialog = new Dialog( "", skin) {
                            // Receives the object given to dialog.button: true from the copy
                            // button puts the link on the clipboard, false from the share button
                            // passes it to shareString.
                            public void result(java.lang.Object object) {
                                if (object.equals(true)) {
                                    Gdx.app.getClipboard().setContents(urlString);
                                } else {
                                    game.getSystemFunctions().shareString(urlString);
                                }
                            }
                        };

                        Label url = new Label(urlString, skin);
                        url.setWrap(true);
                        Label shareText = new Label(game.getString("share_text"), skin);
                        shareText.setWrap(true);
                        dialog.getContentTable().add(closeButton).align(Align.right);
                        dialog.getContentTable().row();
                        dialog.getContentTable().add(url).prefWidth(400).pad(6, 6, 6, 6);
                        dialog.getContentTable().row();
                        dialog.getContentTable().add(shareText).prefWidth(400).pad(6, 6, 6, 6);
                        dialog.getContentTable().row();

                        dialog.button( TextUtil.wrapText2(game.getString("copy_link_text"), 20), true);
                        // The share button exists only when getSystemFunctions() is non-null, so
                        // the false branch above is reached only then.
                        if (game.getSystemFunctions() != null) {
                            dialog.button(game.getString("share_link_text"), false);
                        }
                        dialog.show(game.getStage());


                        closeButton.addListener(new ChangeListener() {
                            @Override
                            public void changed(ChangeEvent event, Actor actor) {
                                dialog.hide();
                            }
                        });

                        url.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                // Tapping the link text opens it directly.
                                Gdx.net.openURI(urlString);
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void resize(int width, int height) {
        // LibGDX's Game.setScreen calls resize right after show, so a pending message appears as
        // soon as the screen is shown.
        showMessage();
    }

    private void showMessage() {
        if (message != null) {

            // These two keys open a password-recovery dialog instead of a plain notification; any
            // other key is shown as a notification.
            if (message.equals("bad_password") || message.equals("no_such_user")) {
                Skin skin = game.getSkin();

                final TextField emailOrLogin = new TextField("", skin);

                final Dialog dialog = new Dialog("", skin) {
                    public void result(java.lang.Object object) {
                        // Only the recover button, given true below, starts a request; the close
                        // button just hides the dialog.
                        if (object.equals(true)) {
                            // Larger buffers than the delete client: 32768-byte write buffer,
                            // 8192-byte object buffer.
                            final Client clientInitial = new Client(32768, 8192, ClientGS.getSerialization(InitialNetwork.packetTypes));
                            clientInitial.start();
                            new Thread(() -> {
                                try {

                                    L.d("connecting");
                                    // Blocks for up to 4500 ms, which is why it runs on its own
                                    // thread and not the render thread.
                                    clientInitial.connect(4500, ClientGS.SERVER_ADDRESS, ClientGS.SERVER_PORT);
                                    String language =  game.getFileManager().readSetting("language", "");

                                    L.d("send forgotten");
                                    // Sends the trimmed login or email with the saved language
                                    // setting, or "" if none is saved.
                                    clientInitial.sendTCP(new InitialNetwork.PacketForgotPassword(emailOrLogin.getText().trim(), language));
                                    // Success is reported once the packet is sent; no reply from
                                    // the server is awaited.
                                    Gdx.app.postRunnable(() -> game.getNotificationManager().showNotification(game.getStage(), "password_recovery_sent"));

                                    // Stops the client 3 seconds after the send instead of at
                                    // once, leaving the connection open after the write.
                                    Timer.schedule(new Timer.Task() {
                                        @Override
                                        public void run() {
                                            clientInitial.stop();
                                        }
                                    }, 3);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // On failure the client is stopped at once and the
                                    // connection-problem notification is posted to the render
                                    // thread.
                                    clientInitial.stop();
                                    Gdx.app.postRunnable(() -> game.getNotificationManager().showNotification(game.getStage(), "server_connection_problem"));
                                }
                            }).start();

                        }
                    }
                };
                ImageButton closeButton = new ImageButton(skin);

                Label text = new Label(game.getString("password_recovery_msg"), skin);
                text.setWrap(true);
                dialog.getContentTable().add(closeButton).align(Align.right);
                dialog.getContentTable().row();
                dialog.getContentTable().add(text).prefWidth(300).pad(6, 6, 6, 6);
                dialog.getContentTable().row();
                dialog.getContentTable().add(emailOrLogin).fillX();

                dialog.button( game.getString("password_recover"), true);
                dialog.show(game.getStage());


                closeButton.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        dialog.hide();
                    }
                });
            } else {
                // Any other message key is shown as a plain notification.
                game.getNotificationManager().showNotification(game.getStage(), message);
            }
            // Cleared so later resizes do not show it again.
            message = null;
        }
    }

    /**
     * Nothing to do on hide; the widgets stay on the game's stage.
     */
    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {

    }

    @Override
    public float getHorizontalResizeRatio() {
        return 1.2f;
    }

    @Override
    public float getVerticalResizeRatio() {
        return 1.4f;
    }
}
