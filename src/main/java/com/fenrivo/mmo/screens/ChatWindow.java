/*
 * Shows chat messages in an 800 by 80 scroll pane at the top of the game's shared stage and routes
 * input to it while it is open. The constructor replaces the stage's viewport and installs an
 * input multiplexer, addMessage appends one label per row and scrolls to the newest, and close
 * hands input back to the game screen alone and removes every actor from the stage.
 */
package com.fenrivo.mmo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.fenrivo.mmo.GdxWindow;
import com.fenrivo.mmo.MyGestureDetector;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.util.L;

public class ChatWindow implements GdxWindow {
    private GameScreen gameScreen;
    private MMOGame game;
    final Table chatTable;
    final ScrollPane scrollPane;


    public ChatWindow(final GameScreen gameScreen, final MMOGame game, MyGestureDetector gestureDetector) {
        L.d("ChatWindow");
        this.gameScreen = gameScreen;
        this.game = game;

        // The viewport is 1000 units wide and its height follows the screen's aspect ratio in
        // integer math, e.g. a 1920x1080 screen gives 1000x562.
        int h = Gdx.graphics.getHeight() * 1000 / Gdx.graphics.getWidth();
        game.getStage().setViewport(new FitViewport(1000, h));
        game.getStage().getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);

        // Order matters: the stage sees each event first, and the game screen and gesture detector
        // only get events that earlier processors do not handle.
        final InputMultiplexer inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(game.getStage());
        inputMultiplexer.addProcessor(gameScreen);
        inputMultiplexer.addProcessor(gestureDetector);
        Gdx.input.setInputProcessor(inputMultiplexer);

        final Table stageTable = new Table(game.getSkin());
        stageTable.setFillParent(true);
        game.getStage().addActor(stageTable);
        stageTable.top();

        chatTable = new Table(game.getSkin());
        scrollPane = new ScrollPane(chatTable);
        scrollPane.setVariableSizeKnobs(false);
        scrollPane.setScrollbarsVisible(true);
        scrollPane.setFadeScrollBars(false);
        stageTable.add(scrollPane).height(80).width(800);
    }

    void close() {
        Gdx.input.setInputProcessor(gameScreen);
        game.getStage().clear();
    }


    public void addMessage(String text) {
        // A font lookup and a label style are made for each message; the size is 12 when
        // GS.isOmega() is true, otherwise 15.
        BitmapFont font = gameScreen.getFont(ClientGS.settings.DEFAULT_BOLD_FONT, GS.isOmega() ? 12 : 15, Color.WHITE, Color.CLEAR, 0, text, null);
        Label.LabelStyle style = new Label.LabelStyle(font, Color.WHITE);
        Label messageLabel = new Label(text, style);
        chatTable.add(messageLabel);
        chatTable.row();
        // Layout runs first so the pane knows the new row's height; scrollTo with y 0 then shows
        // the bottom, where the newest row sits, since scene2d's y axis grows upward.
        scrollPane.layout();
        scrollPane.scrollTo(0, 0, 0, 0);
    }
}
