/*
 * Shows the credits screen: one centred table listing the version, credit headings from the game's
 * strings, and names, plus a back button and a link button. Everything is built in show; the other
 * Screen callbacks do nothing. GS.isOmega() chooses between a logo image and a large text title,
 * and between two sets of artist and music credits. The back button replaces this screen with a
 * new MainMenuScreen, and the link button opens the URL taken from the client settings. The class
 * raises both resize ratios above the 1.0 default of CustomSizeScreen.
 */
package com.fenrivo.mmo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.common.GS;

class CreditsScreen extends CustomSizeScreen {

    private final MMOGame game;

    public CreditsScreen(MMOGame game) {
        this.game = game;
    }

    @Override
    public void show() {

        // setup screen
        Skin skin = game.getSkin();
        // Outer table fills the stage with the background drawable and holds the inner panel in
        // its single cell.
        Table layoutTable = new Table(skin);
        layoutTable.setFillParent(true);
        layoutTable.setBackground("background");
        game.getStage().addActor(layoutTable);

        Table table = new Table(skin);
        table.setBackground("edittext");
        layoutTable.add(table);

        // back button
        ImageButton backBtn = new ImageButton(skin);
        backBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.setScreen(new MainMenuScreen(game));
            }
        });
        // The back button sits alone in the panel's first row, pushed to the right edge.
        table.add(backBtn).align(Align.right);

        // logo or game name
        table.row().pad(0, 5, 5, 10);
        if (GS.isOmega()) {
            Drawable omegaDrawable = skin.getDrawable("screen_logo");
            ImageButton logo = new ImageButton(omegaDrawable);
            // fillX with uniformX lets the logo take the panel's width.
            table.add(logo).fillX().uniformX();
        } else {
            Label gameLabel = new Label("Forgotten Tales", skin);
            gameLabel.setFontScale(2.4f);
            table.add(gameLabel).align(Align.center);
        }

        // credits
        Label versionInfo = new Label(ClientGS.VERSION, skin);
        versionInfo.setFontScale(0.9f);
        Label devInfo = new Label(game.getString("credits_developed_by"), skin);
        devInfo.setFontScale(1.0f);
        Label devName = new Label("Jan Nowak", skin);
        devName.setFontScale(1.6f);

        Label graphicArtistInfo = new Label(game.getString("credits_graphic_by"), skin);
        graphicArtistInfo.setFontScale(1.0f);
        Label graphicArtistName = new Label(GS.isOmega() ? "Pierre Lambert" : "Otto 'Pixel' Brandt", skin);

        Label storytellerName = new Label("Tomasz Lis", skin);
        graphicArtistName.setFontScale(1.3f);
        storytellerName.setFontScale(1.3f);

        Label musicInfo = new Label(game.getString("credits_music_by"), skin);
        musicInfo.setFontScale(1.0f);
        Label musicArtistName = new Label(GS.isOmega() ? "Kevin MacLeod\n     CC BY 3.0" : "Sample Composer", skin);
        musicArtistName.setFontScale(1.3f);

        String helpBy = game.getString("credits_help_by");
        Label helpInfo = new Label(helpBy, skin);
        helpInfo.setAlignment(Align.center);
        helpInfo.setWrap(true);
        ImageButton patreonLink = new ImageButton(skin, "question");

        table.row();
        table.add(versionInfo).align(Align.center);
        table.row();
        table.add(devInfo).align(Align.center);
        table.row();
        table.add(devName).align(Align.center);
        // padTop(20) separates the developer group from the graphics group, and the same is done
        // before the music group.
        table.row().padTop(20);
        table.add(graphicArtistInfo).align(Align.center);
        table.row();
        table.add(graphicArtistName).align(Align.center);
        table.row();
        table.add(storytellerName).align(Align.center);
        table.row().padTop(20);
        table.add(musicInfo).align(Align.center);
        table.row();
        table.add(musicArtistName).align(Align.center);
        table.row();
        // A fixed width of 420 gives the wrapped help text a width to wrap at.
        table.add(helpInfo).align(Align.center).width(420);
        table.row();
        table.add(patreonLink).align(Align.center);

        // actions
        patreonLink.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // Reads the URL from the settings each time it is clicked, not when the screen is
                // built.
                Gdx.net.openURI(ClientGS.settings.CREDITS_URL);
            }
        });
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void render(float delta) {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public float getHorizontalResizeRatio() {
        return 1.4f;
    }

    @Override
    public float getVerticalResizeRatio() {
        return 1.6f;
    }
}
