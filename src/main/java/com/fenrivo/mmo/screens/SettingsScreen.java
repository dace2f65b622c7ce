/*
 * Builds the settings screen, where each control writes its value to the settings store through
 * FilesManager as soon as the user changes it. show reads the stored values into sliders, check
 * boxes and buttons first, and only then attaches the change listeners. Picking a language or a
 * server in its dialog saves the choice and replaces this screen with a fresh SettingsScreen, so
 * every text is built again. The password dialog hands off to changePassword, which opens its own
 * short-lived network client on a background thread. Replies from that client reach the UI through
 * Gdx.app.postRunnable.
 */
package com.fenrivo.mmo.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.fenrivo.mmo.GdxEffectsManager;
import com.fenrivo.mmo.GdxTextsManager;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.network.InitialNetwork;
import com.fenrivo.mmo.common.util.FilesManager;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.TextUtil;
import com.fenrivo.mmo.common.util.V2d;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;

import java.io.IOException;

/**
 * Screen that holds only a reference to the game; every widget and listener is created inside
 * show.
 */
class SettingsScreen extends CustomSizeScreen {
    /**
     * Shared game object that provides the skin, stage, texts, settings store and effects manager,
     * and is used to switch screens.
     */
    private final MMOGame game;

    /**
     * Stores the game only; nothing is read or built until show runs.
     */
    SettingsScreen(MMOGame game) {
        this.game = game;
    }

    @Override
    public void show() {
        // Builds the whole screen. The stored settings are applied to the widgets before any
        // listener is added, which keeps the start-up setValue and setChecked calls from writing
        // the same values back.
        Skin skin = game.getSkin();
        Table root = new Table(skin);
        root.setFillParent(true);
        root.setBackground("background");
        game.getStage().addActor(root);
        // A wider-than-tall screen puts the back button to the right of the panel. Otherwise the
        // button goes on its own row above the panel, aligned right.
        boolean landscape = Gdx.graphics.getWidth() > Gdx.graphics.getHeight();
        Table panel = new Table(skin);
        panel.setBackground("edittext");

        ImageButton imageButton = new ImageButton(skin);

        if (landscape) {
            root.add(panel);
            root.add(imageButton).align(Align.top);
        } else {
            root.add(imageButton).align(Align.right);
            root.row();
            root.add(panel);
        }

        // texts supplies every visible string, and filesManager is the single store that all
        // listeners below read from and write to.
        GdxTextsManager texts = game.getNotificationManager();
        final FilesManager filesManager = game.getFileManager();
        // Turns the stored language code into the display name shown on the language button. Each
        // entry in SUPPORTED_LANGUAGES is split on ";"; field 0 is what gets saved and field 1 is
        // the label. For example, a stored "de" matches an entry "de;Deutsch" and shows "Deutsch".
        // If the setting is empty, the first entry matches, because every string starts with "".
        // If nothing matches, the raw stored value is shown.
        String languageName = filesManager.readSetting("language", "");
        for (String language : ClientGS.settings.SUPPORTED_LANGUAGES) {
            if (language.startsWith(languageName)) {
                languageName = language.split(";")[1];
                break;
            }
        }
        // The volume sliders run from 0 to 1 in steps of 0.01. The effects slider moves in steps
        // of 0.25, so it can only show 0, 25, 50, 75 or 100%. Icon size runs from 32 to 300 in
        // steps of 2.
        final Slider musicVolume = new Slider(0, 1, 0.01f, false, skin);
        final Slider soundsVolume = new Slider(0, 1, 0.01f, false, skin);
        final Slider iconSize = new Slider(32, 300, 2, false, skin);
        final Slider effectsVolume = new Slider(0, 1, 0.25f, false, skin);
        // Check box labels are wrapped with TextUtil.wrapText at 24, so long translations do not
        // widen the panel.
        final CheckBox vibration = new CheckBox(TextUtil.wrapText(texts.getString("settings_vibrate"), 24), skin);
        final CheckBox tapToMove = new CheckBox(TextUtil.wrapText(texts.getString("settings_tap_to_move"), 24), skin);
        final CheckBox joystick = new CheckBox(TextUtil.wrapText(texts.getString("settings_joystick"), 24), skin);
        final CheckBox fullscreen = new CheckBox(TextUtil.wrapText(texts.getString("fullscreen"), 24), skin);
        final CheckBox displayFps = new CheckBox(TextUtil.wrapText(texts.getString("show_fps"), 24), skin);
        final CheckBox showZoomButtons = new CheckBox(TextUtil.wrapText(texts.getString("show_zoom_icons"), 24), skin);
        final Label iconSizeLabel = new Label(texts.getString("icon_size"), skin);
        final Label musicLabel = new Label(texts.getString("settings_music"), skin);
        final Label soundsLabel = new Label(texts.getString("settings_sounds"), skin);
        final Label gfxLabel = new Label(texts.getString("settings_gfx"), skin);
        final TextButton changePassword = new TextButton(texts.getString("change_password"), skin);
        final TextButton changeLang = new TextButton(languageName, skin);
        // Only the part of the stored server value before the first ":" is shown. If nothing is
        // stored, split returns a single empty string and the button reads just the prefix and ":
        // ".
        final TextButton changeServer = new TextButton(texts.getString("server") + ": " + filesManager.readSetting("server", "").split(":")[0], skin);
        // These defaults apply until the user first moves a control. The listeners store floats
        // with Float.toString and booleans as "true" or "false", which are the same forms parsed
        // here.
        soundsVolume.setValue(Float.parseFloat(filesManager.readSetting("sound_volume", "0.7")));
        musicVolume.setValue(Float.parseFloat(filesManager.readSetting("music_volume", "0.7")));
        effectsVolume.setValue(Float.parseFloat(filesManager.readSetting("effects", "1.0")));
        displayFps.setChecked(Boolean.parseBoolean(filesManager.readSetting("show_fps", "false")));
        joystick.setChecked(Boolean.parseBoolean(filesManager.readSetting("joystick", "false")));
        vibration.setChecked(Boolean.parseBoolean(filesManager.readSetting("vibrate", "true")));
        tapToMove.setChecked(Boolean.parseBoolean(filesManager.readSetting("tap_to_move", "true")));
        fullscreen.setChecked(Boolean.parseBoolean(filesManager.readSetting("fullscreen", "false")));
        V2d iconSizeValue;
        String iconSizeText = filesManager.readSetting("icon_size", "");
        L.d("read icon size " + iconSizeText);
        // With no saved icon size, UIHelper is initialised from the current window size and its
        // computed size is used. Otherwise the text written by the iconSize listener is parsed
        // back with V2d.fromString.
        if (iconSizeText.equals("")) {
            UIHelper.init(filesManager, new V2d(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()), null);
            iconSizeValue = UIHelper.getIconSize();
        } else {
            iconSizeValue =V2d.fromString(iconSizeText);
        }
        // The slider and its label show only the X component of the icon size.
        iconSize.setValue(iconSizeValue.getX());
        iconSizeText = texts.getString("icon_size") + iconSizeValue.getX();
        iconSizeLabel.setText(iconSizeText);
        // Labels show the slider value as a whole percentage. For example, 0.7 becomes (int) 70.0,
        // shown as 70%, and 0.25 becomes 25%.
        iconSizeText = texts.getString("settings_music") + ": " + (int) (100 * musicVolume.getValue()) + "%";
        musicLabel.setText(iconSizeText);
        iconSizeText = texts.getString("settings_sounds") + ": " + (int) (100 * soundsVolume.getValue()) + "%";
        soundsLabel.setText(iconSizeText);
        iconSizeText = texts.getString("settings_effects") + ": " + (int) (100 * effectsVolume.getValue()) + "%";
        gfxLabel.setText(iconSizeText);
        // Opens a scrollable dialog with one button per supported language.
        changeLang.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                final Dialog d = new Dialog("", skin);
                ImageButton backB = new ImageButton(skin);

                d.getContentTable().add(backB).align(Align.right);
                d.getContentTable().row();
                final Table listTable = new Table();
                ScrollPane sp = new ScrollPane(listTable, skin);
                // Scroll bars are kept visible with fixed knobs, so the user can see the list
                // scrolls even when only a few entries fit in the 400-pixel-high pane.
                sp.setVariableSizeKnobs(false);
                sp.setScrollbarsVisible(true);
                sp.setFadeScrollBars(false);
                d.getContentTable().add(sp).height(400).prefWidth(450);
                for (final String l : ClientGS.settings.SUPPORTED_LANGUAGES) {
                    TextButton lb = new TextButton(l, skin);
                    listTable.add(lb).expandX().fillX();
                    listTable.row();
                    lb.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            // Saves the code part of the entry, then reloads texts and the skin,
                            // because both depend on the language. The screen is then rebuilt,
                            // because every label on this screen was made from the old texts.
                            String[] parts = l.split(";");
                            filesManager.saveSetting("language", parts[0]);
                            game.getNotificationManager().loadTexts();
                            game.reloadSkin();
                            changeLang.setText(parts[1]);
                            d.hide();
                            game.setScreen(new SettingsScreen(game));
                        }
                    });
                }
                d.getContentTable().row();
                d.show(game.getStage());
                backB.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        d.hide();
                    }
                });
            }
        });
        // Opens a scrollable dialog that lists every key of SERVERS. Each server is shown as a
        // button plus a wrapped description.
        changeServer.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                final Dialog d = new Dialog("", skin);
                ImageButton backB = new ImageButton(skin);

                d.getContentTable().add(backB).align(Align.right);
                d.getContentTable().row();
                final Table listTable = new Table();
                ScrollPane sp = new ScrollPane(listTable, skin);
                sp.setVariableSizeKnobs(false);
                sp.setScrollbarsVisible(true);
                sp.setFadeScrollBars(false);
                d.getContentTable().add(sp).height(400).prefWidth(450);

                Label description = new Label(game.getString("server_description"), skin);
                description.setWrap(true);
                description.setWidth(400);
                listTable.add(description).expandX().fillX();
                listTable.row();
                for (String serverName : ClientGS.settings.SERVERS.keySet()) {
                    // The button and the description key both use the part of the key before ":".
                    // For example, a key "alpha:7000" shows "alpha" and looks up
                    // "server_description_alpha".
                    final String name = serverName.split(":")[0];
                    TextButton lb = new TextButton(name, skin);
                    listTable.add(lb).expandX().fillX();
                    listTable.row();
                    String desc = game.getString("server_description_" + name);
                    Label serverDesc = new Label(desc, skin);
                    serverDesc.setWrap(true);
                    serverDesc.setWidth(400);
                    listTable.add(serverDesc).fillX();
                    listTable.row();
                    lb.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            // The full key, including any part after ":", is saved.
                            // ClientGS.updateCurrentServer is then given the store, and the screen
                            // is rebuilt so the server button shows the new setting.
                            filesManager.saveSetting("server", serverName);
                            ClientGS.updateCurrentServer(filesManager);
                            changeServer.setText(name);
                            d.hide();
                            game.setScreen(new SettingsScreen(game));
                        }
                    });
                }
                d.getContentTable().row();
                d.show(game.getStage());
                backB.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        d.hide();
                    }
                });
            }
        });
        // The back button leaves settings for the main menu. Nothing needs saving first, because
        // every control has already saved its own change.
        imageButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.setScreen(new MainMenuScreen(game));
            }
        });
        // An empty first cell, then a padded row, so the sliders table starts on the second row of
        // the panel.
        panel.add();
        panel.row().pad(10, 10, 10, 10);
        Table sliders = new Table();
        sliders.add(soundsLabel).align(Align.left).pad(10).prefWidth(200);
        sliders.add(soundsVolume).pad(10);
        sliders.row().pad(10);
        sliders.add(musicLabel).align(Align.left);
        sliders.add(musicVolume);
        sliders.row().pad(10);
        sliders.add(iconSizeLabel).align(Align.left);
        sliders.add(iconSize);
        sliders.row().pad(10);
        sliders.add(gfxLabel).align(Align.left);
        sliders.add(effectsVolume);
        panel.add(sliders).fillX();
        Table checkBoxes = new Table();
        // The check boxes scroll vertically only, because horizontal scrolling is disabled. The
        // pane is 100 pixels tall in landscape and 300 in portrait, since the landscape panel
        // shares the width with the back button.
        final ScrollPane checkBoxesScroll = new ScrollPane(checkBoxes, skin, GS.isOmega() ? "default" : "transparent");
        checkBoxesScroll.setVariableSizeKnobs(false);
        checkBoxesScroll.setScrollbarsVisible(true);
        checkBoxesScroll.setFadeScrollBars(false);
        checkBoxesScroll.setFlickScroll(true);
        checkBoxesScroll.setScrollingDisabled(true, false);

        panel.row();
        panel.add(checkBoxesScroll).height(landscape ? 100 : 300).fillX();

        checkBoxes.add(vibration).align(Align.left).pad(4);
        checkBoxes.row().pad(10, 10, 10, 10);
        checkBoxes.add(tapToMove).align(Align.left).pad(4);
        checkBoxes.row().pad(10, 10, 10, 10);
        checkBoxes.add(joystick).align(Align.left).pad(4);
        checkBoxes.row().pad(10, 10, 10, 10);
        checkBoxes.add(displayFps).align(Align.left).pad(4);
        checkBoxes.row().pad(10, 10, 10, 10);
        checkBoxes.add(showZoomButtons).align(Align.left).pad(4);
        checkBoxes.row().pad(10, 10, 10, 10);
        // This box is read and wired here, not with the others above. It is still checked before
        // its listener is added, so the initial value is not saved again.
        showZoomButtons.setChecked(Boolean.parseBoolean(filesManager.readSetting("zoom_buttons", "true")));
        showZoomButtons.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                filesManager.saveSetting("zoom_buttons", Boolean.toString(showZoomButtons.isChecked()));
            }
        });

        // Only one of two extra boxes is added, depending on GS.isOmega(). Each reads and saves
        // its own key with the same "true"/"false" format.
        if (GS.isOmega()) {
            CheckBox smallChatFont = new CheckBox(TextUtil.wrapText(texts.getString("settings_small_chat_font"), 24), skin);
            smallChatFont.setChecked(Boolean.parseBoolean(filesManager.readSetting("small_chat_font", "false")));
            smallChatFont.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    filesManager.saveSetting("small_chat_font", Boolean.toString(smallChatFont.isChecked()));
                }
            });
            checkBoxes.add(smallChatFont).align(Align.left).pad(4);
        } else {
            CheckBox showHpOverHeroes = new CheckBox(TextUtil.wrapText(texts.getString("settings_show_hp_over_hero"), 24), skin);
            showHpOverHeroes.setChecked(Boolean.parseBoolean(filesManager.readSetting("show_hp_over_hero", "false")));
            showHpOverHeroes.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    filesManager.saveSetting("show_hp_over_hero", Boolean.toString(showHpOverHeroes.isChecked()));
                }
            });
            checkBoxes.add(showHpOverHeroes).align(Align.left).pad(4);
        }

        // The fullscreen box is put on screen only on Android when GS.isOmega() is false. Its
        // listener further down is attached in every case.
        if (Gdx.app.getType() == Application.ApplicationType.Android && !GS.isOmega()) {
            checkBoxes.row().pad(10, 10, 10, 10);
            checkBoxes.add(fullscreen).align(Align.left).pad(4);
        }

        panel.row();
        panel.add(changePassword).fillX();
        panel.row();
        panel.add(changeServer).fillX();
        panel.row();
        panel.add(changeLang).fillX();

        // Sound and music changes are saved, shown on the label and passed at once to the effects
        // manager. That manager is cast to GdxEffectsManager, so it must be that type here.
        soundsVolume.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                filesManager.saveSetting("sound_volume", Float.toString(soundsVolume.getValue()));
                soundsLabel.setText(texts.getString("settings_sounds") + ": " + (int) (100 * soundsVolume.getValue()) + "%");
                ((GdxEffectsManager) game.getEffectsManager()).setSounds(soundsVolume.getValue());
            }
        });
        musicVolume.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                filesManager.saveSetting("music_volume", Float.toString(musicVolume.getValue()));
                musicLabel.setText(texts.getString("settings_music") + ": " + (int) (100 * musicVolume.getValue()) + "%");
                ((GdxEffectsManager) game.getEffectsManager()).setMusic(musicVolume.getValue());
            }
        });
        // The effects level is only saved and shown; unlike the two volumes, it is not pushed to
        // the effects manager.
        effectsVolume.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                filesManager.saveSetting("effects", Float.toString(effectsVolume.getValue()));
                gfxLabel.setText(texts.getString("settings_effects") + ": " + (int) (100 * effectsVolume.getValue()) + "%");
            }
        });
        displayFps.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                filesManager.saveSetting("show_fps", Boolean.toString(displayFps.isChecked()));
            }
        });
        joystick.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                filesManager.saveSetting("joystick", Boolean.toString(joystick.isChecked()));
            }
        });
        vibration.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                filesManager.saveSetting("vibrate", Boolean.toString(vibration.isChecked()));
            }
        });
        tapToMove.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                filesManager.saveSetting("tap_to_move", Boolean.toString(tapToMove.isChecked()));
            }
        });
        // Applies the cut-out mode through the platform's system functions before saving the
        // choice.
        fullscreen.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.getSystemFunctions().setCutOut(fullscreen.isChecked());
                filesManager.saveSetting("fullscreen", Boolean.toString(fullscreen.isChecked()));
            }
        });
        iconSize.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Stores the slider value, cut to an int, in the form getX() + "." + getY(). That
                // string is what the else branch above passes to V2d.fromString the next time this
                // screen opens.
                V2d value = new V2d((int) iconSize.getValue());
                String v = value.getX() + "." + value.getY();
                filesManager.saveSetting("icon_size", v);
                String iconSizeText = texts.getString("icon_size") + value.getX();
                iconSizeLabel.setText(iconSizeText);
            }
        });
        // Builds a dialog with the login and fields for the current, new and confirmed password.
        // The new and confirmed texts are compared exactly as typed, but the new password is
        // trimmed before it is sent. The old password is sent unchanged.
        changePassword.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                final TextField oldPassword = new TextField("", skin);
                final TextField passwordField = new TextField("", skin);
                final TextField passwordConfirmField = new TextField("", skin);
                final String login = filesManager.readSetting("login", "");

                // result is called with the object given to d.button, so only the change-password
                // button, which passes true, triggers the check.
                final Dialog d = new Dialog("", skin) {
                    @Override
                    public void result(Object obj) {
                        if (obj.equals(true)) {
                            if (passwordField.getText().equals(passwordConfirmField.getText())) {
                                changePassword(login, oldPassword.getText(), passwordField.getText().trim());
                            } else {
                                game.getNotificationManager().showNotification(game.getStage(), "passwords_dont_match");
                            }
                        }
                    }
                };

                // The back button closes the dialog without calling result, so nothing is sent.
                ImageButton backB = new ImageButton(skin);
                d.getContentTable().pad(6);
                d.getContentTable().add(backB).align(Align.right);
                d.getContentTable().row();
                d.text(texts.getString("username") + login);
                d.getContentTable().row();
                d.getContentTable().add(new Label(texts.getString("current_password"), skin));
                d.getContentTable().row();
                d.getContentTable().add(oldPassword).fillX();
                d.getContentTable().row();
                d.getContentTable().add(new Label(texts.getString("password"), skin));
                d.getContentTable().row();
                d.getContentTable().add(passwordField).fillX();
                d.getContentTable().row();
                d.getContentTable().add(new Label(texts.getString("password_confirm"), skin));
                d.getContentTable().row();
                d.getContentTable().add(passwordConfirmField).fillX();
                d.button(texts.getString("change_password"), true);
                d.show(game.getStage());
                backB.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        d.hide();
                    }
                });
            }
        });
    }

    /**
     * Sends a password change over a new network client that is not the game's main connection. It
     * opens the connection, sends one PacketChangePassword and stops the client once a
     * PacketRegisterUserResponse arrives or connecting fails. A status of OK also stores the new
     * password in the settings.
     */
    private void changePassword(final String login, final String oldPassword, final String password) {
        // The client is built with the serialization for InitialNetwork.packetTypes, so it can
        // send and receive only the packet types registered there.
        final Client clientInitial = new Client(8192, 2048, ClientGS.getSerialization(InitialNetwork.packetTypes));
        clientInitial.addListener(new Listener() {
            @Override
            public void received(final Connection c, Object object) {
                // The reply to a password change arrives as a PacketRegisterUserResponse. Other
                // packet types are ignored and leave the client running.
                if (object instanceof InitialNetwork.PacketRegisterUserResponse) {
                    L.d("on register response");
                    if (((InitialNetwork.PacketRegisterUserResponse) object).status == InitialNetwork.RegisterStatus.OK) {
                        L.d("password changed!");
                        game.getFileManager().saveSetting("password", password);
                        // Listener callbacks run on the client's own thread, so notifications are
                        // posted to the render thread before the stage is touched.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                game.getNotificationManager().showNotification(game.getStage(), "password_changed");
                            }
                        });
                    } else {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                game.getNotificationManager().showNotification(game.getStage(), "password_change_failed");
                            }
                        });
                    }
                    clientInitial.stop();
                }
            }
        });
        // start runs the client's update thread, which delivers received packets to the listener
        // above. connect runs on a separate thread because it can block for up to 10000 ms, and
        // that would otherwise freeze the UI.
        clientInitial.start();
        new Thread() {
            @Override
            public void run() {
                try {
                    clientInitial.connect(10000, ClientGS.SERVER_ADDRESS, ClientGS.SERVER_PORT);
                    L.d("send change password " + login);
                    clientInitial.sendTCP(new InitialNetwork.PacketChangePassword(login, oldPassword, password));
                } catch (IOException e) {
                    // A failed connect stops the client so its update thread does not keep
                    // running, then tells the user on the render thread.
                    clientInitial.stop();
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            game.getNotificationManager().showNotification(game.getStage(), "server_connection_problem");
                        }
                    });
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Left empty: this class does nothing per frame, and every change on this screen comes from
     * the listeners set up in show.
     */
    @Override
    public void render(float delta) {

    }

    /**
     * Fixed ratio returned for the horizontal direction; it is smaller than the vertical one.
     */
    @Override
    public float getHorizontalResizeRatio() {
        return 1.2f;
    }

    /**
     * Fixed ratio returned for the vertical direction.
     */
    @Override
    public float getVerticalResizeRatio() {
        return 1.4f;
    }

    /**
     * Empty, so nothing on this screen is laid out again here when the window size changes.
     */
    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Empty, so the actors added to the stage in show are not removed by this class when the
     * screen is replaced.
     */
    @Override
    public void hide() {

    }

    /**
     * Empty; this class creates nothing of its own that it releases here.
     */
    @Override
    public void dispose() {

    }
}
