/*
 * Builds the main menu: five buttons for login, register, language, help and credits, stacked in
 * one full-screen table whose layout depends on the game variant. The register button opens the
 * MMORTS-specific or the general registration screen. The language dialog lists every configured
 * language, marks the one currently saved, and on selection saves it, reloads texts and skin, and
 * rebuilds this menu.
 */
package com.fenrivo.mmo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.fenrivo.mmo.GdxTextsManager;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.util.FilesManager;
import com.fenrivo.mmo.common.util.TextUtil;

import java.text.Normalizer;

class MainMenuScreen extends CustomSizeScreen {
    private final MMOGame game;

    public MainMenuScreen(MMOGame game) {
        this.game = game;
    }

    @Override
    public void show() {
        final Skin skin = game.getSkin();
        final Table table = new Table(skin);
        table.setFillParent(true);
        game.getStage().addActor(table);

        final GdxTextsManager notificationManager = game.getNotificationManager();
        final TextButton loginButton = new TextButton(notificationManager.getString("login_button"), skin);
        final TextButton registerButton = new TextButton(notificationManager.getString("register_button"), skin);
        final TextButton languageButton = new TextButton(notificationManager.getString("settings_language"), skin);
        final TextButton helpButton = new TextButton(notificationManager.getString("help"), skin);
        final TextButton creditsButton = new TextButton(notificationManager.getString("credits"), skin);

        // For the Omega variant a logo image takes the first row, above the buttons.
        if (GS.isOmega()) {
            final Drawable drawable = skin.getDrawable("screen_logo");
            final ImageButton logoButton = new ImageButton(drawable);
            table.add(logoButton).fillX().uniformX();
            table.row().pad(5, 0, 5, 0);
        }

        if (GS.isOmega()) {
            // Omega buttons keep their own widths with a 260-pixel minimum; the other variants
            // below share one column width and fill it, so all buttons match the widest.
            table.add(loginButton).minWidth(260);
            table.row().pad(5, 0, 5, 0);
            table.add(registerButton).minWidth(260);
            table.row().pad(5, 0, 5, 0);
            table.add(languageButton).minWidth(260);
            table.row().pad(5, 0, 5, 0);
            table.add(helpButton).minWidth(260);
            table.row().pad(5, 0, 5, 0);
            table.add(creditsButton).minWidth(260);
        } else {
            table.add(loginButton).uniformX().fillX();
            table.row().pad(5, 0, 5, 0);
            table.add(registerButton).uniformX().fillX();
            table.row().pad(5, 0, 5, 0);
            table.add(languageButton).uniformX().fillX();
            table.row().pad(5, 0, 5, 0);
            table.add(helpButton).uniformX().fillX();
            table.row().pad(5, 0, 5, 0);
            table.add(creditsButton).uniformX().fillX();
        }

        // The MMORTS variant gets no table background.
        if (!GS.isMMORTS()) {
            table.setBackground("background");
        }

        registerButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.setScreen(GS.isMMORTS() ? new MMORTSRegisterScreen(game) : new RegisterScreen(game));
            }
        });
        loginButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The second argument is passed as null here.
                game.setScreen(new LoginScreen(game, null));
            }
        });
        languageButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                final Dialog dialog = new Dialog("", skin);
                final ImageButton closeButton = new ImageButton(skin);

                dialog.getContentTable().add(closeButton).align(Align.right);
                dialog.getContentTable().row();

                Table ipsTable = new Table();
                final ScrollPane pane = new ScrollPane(ipsTable, skin);
                pane.setVariableSizeKnobs(false);
                pane.setScrollbarsVisible(true);
                pane.setFadeScrollBars(false);
                dialog.getContentTable().add(pane).height(400f).prefWidth(350f);

                final FilesManager filesManager = game.getFileManager();
                // Defaults to an empty string when no language has been saved, so no entry gets
                // marked.
                final String currentLanguage = filesManager.readSetting("language", "");
                // Transliteration is on when the loaded texts have a non-empty
                // `language_characters` entry; all language names are then reduced to plain
                // letters.
                final boolean needsTransliteration = !game.getString("language_characters").isEmpty();
                for (String langAndFullName : ClientGS.settings.SUPPORTED_LANGUAGES) {
                    // Each entry must be `short;full`, with the short code first; an entry without
                    // `;` throws `ArrayIndexOutOfBoundsException` when indexed.
                    final String[] parts = langAndFullName.split(";");
                    final String languageFullName = parts[1];
                    final String languageShortName = parts[0];

                    // Spaces become line breaks so multi-word names wrap inside the 350-wide pane;
                    // for example "A B" shows on two lines.
                    String name = languageFullName.replace(" ", "\n");
                    if (needsTransliteration) {
                        // NFD splits accented letters into a base letter plus combining marks,
                        // which the regex then removes; for example "é" becomes "e". Cyrillic is
                        // then converted by `TextUtil`.
                        name = Normalizer.normalize(name, Normalizer.Form.NFD);
                        name = name.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
                        name = TextUtil.convertCyrillic(name);
                    }

                    if (languageShortName.equals(currentLanguage)) {
                        // The saved language is shown between markers, e.g. `>English<`.
                        name = ">" + name + "<";
                    }

                    final TextButton ipButton = new TextButton(name, skin);
                    ipsTable.add(ipButton).expandX().fillX();
                    ipsTable.row();

                    ipButton.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            // Order matters: the setting is saved before texts and skin are
                            // reloaded, and both are reloaded before the new menu is built, so its
                            // labels use the new language.
                            filesManager.saveSetting("language", languageShortName);
                            game.getNotificationManager().loadTexts();
                            game.reloadSkin();
                            dialog.hide();
                            game.setScreen(new MainMenuScreen(game));
                        }
                    });
                }
                dialog.getContentTable().row();

                dialog.show(game.getStage());
                closeButton.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        dialog.hide();
                    }
                });

            }
        });

        helpButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Gdx.net.openURI(game.getString("help_url"));
            }
        });

        creditsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.setScreen(new CreditsScreen(game));
            }
        });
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
}
