/*
 * Builds a popup game-over window with the winning race, a grid of player cards, the play time and
 * a restart countdown. The constructor tells the listener the window opened, builds the UI with
 * display, and then starts the countdown from the first stats value. Each tick event from the task
 * executor runs updateLabel, which counts down one and schedules the next tick a second later
 * until the count goes below zero. Each player string is split into fields, and a fresh skeleton
 * unit from skeletonEntity is given that player's composition so its stop-state texture packs can
 * be loaded and drawn as a portrait. restartLabel is created in display and written by
 * updateLabel, so display must run first.
 */
package com.fenrivo.mmo.client.windows;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityView;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.Scenario;
import com.fenrivo.mmo.client.TexturePack;
import com.fenrivo.mmo.client.UIWindowListener;
import com.fenrivo.mmo.client.UnitStateDefinitions;
import com.fenrivo.mmo.client.entities.Unit;
import com.fenrivo.mmo.client.event.GameEvent;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.texture.Pack;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.event.Event;
import com.fenrivo.mmo.common.event.EventReceiver;
import com.fenrivo.mmo.common.util.TextUtil;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.Arrays;

public class GameOverWindow implements Window, EventReceiver {
    private final GameContext ctx;
    private final UIWindowListener windowListener;
    /**
     * The winning race key is added to "race_" for the title and matched against each player's
     * race field.
     */
    private final String win;
    /**
     * Each entry holds five space-separated fields, read by index in display.
     */
    private final ArrayList<String> players;
    /**
     * Index 0 is the countdown length in seconds and index 1 is the play time in seconds.
     */
    private final ArrayList<Integer> stats;
    private final EntityView skeletonEntity;
    TextLabel restartLabel;
    /**
     * The seconds left on the countdown, changed only by updateLabel.
     */
    private int seconds;

    public GameOverWindow(GameContext ctx, Scenario windowListener, String win, ArrayList<Integer> stats, ArrayList<String> players, EntityView skeletonEntity) {
        this.ctx = ctx;
        this.windowListener = windowListener;
        this.win = win;
        this.players = players;
        this.stats = stats;
        this.skeletonEntity = skeletonEntity;
        windowListener.onWindowOpened();
        display();
        // updateLabel decrements before it shows the count, so a stats value of 10 shows 9 first,
        // then counts down to 0 and stops rescheduling at -1.
        seconds = stats.get(0);
        updateLabel();
    }

    private void updateLabel() {
        seconds--;
        if (seconds >= 0) {
            restartLabel.setText(ctx.getNotificationsManager().getString("reset").replaceAll("%1", String.valueOf(seconds)));
            ctx.getTaskExecutor().addTask(this, GameEvent.tickEvent, 1000L);

        }
    }

    private void display() {
        V2d sd = ctx.getLayerManager().getScreenSize();
        V2d center = V2d.div(sd, 2);

        // The layout unit is a sixth of the shorter screen side, so a 1920x1080 screen gives 180.
        // With integer maths the window is then 180*216/40 = 972 by 180*174/40 = 783.
        int defaultUIStep = (sd.getX() > sd.getY() ? sd.getY() : sd.getX()) / 6;
        V2d windowSize = new V2d(defaultUIStep * 216 / 40, defaultUIStep * 174 / 40);

        Icon windowBackground = new Icon(ctx, new TextureInfo(CommonPack.FRAME_B), center, windowSize);
        ctx.getLayerManager().getPopupLayer().addPlayable(windowBackground);

        String targetNameString = ctx.getNotificationsManager().getString("winners") + ": " + ctx.getNotificationsManager().getString("race_" + win).toUpperCase() + "!";
        TextInfo playerNameInfo = new TextInfo(targetNameString, defaultUIStep / 5, ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT, TextAlign.CENTER);
        TextLabel playerNameLabel = new TextLabel(ctx, playerNameInfo);
        playerNameLabel.getSpriteModel().setPosition(new V2d(0, defaultUIStep * 1.9));
        TextLabel statLabel = new TextLabel(ctx, new TextInfo(ctx.getNotificationsManager().getString("top_players") + ":", defaultUIStep / 7, ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT, TextAlign.CENTER));
        statLabel.getSpriteModel().setPosition(new V2d(0, defaultUIStep * 1.4));
        windowBackground.add(playerNameLabel);
        windowBackground.add(statLabel);
        int x = 0, y = 0;
        // Cards go in rows of five, with columns from -2 to +2 units. Each new row sits one unit
        // lower, starting at 0.6 units above the center.
        for (String entry : players) {
            // Space-separated fields: name, result, score, race, '&'-joined composition
            String[] info = entry.split(" ");
            // An entry with fewer than five fields makes the indexing of info[3] or info[4] throw.
            String otherRace = info[3];

            Button background = new Button(ctx, new TextureInfo(CommonPack.ITEM_FRAME));
            Unit skeleton = (Unit) skeletonEntity.create();
            // The composition field joins its parts with '&', because spaces already separate the
            // fields.
            ArrayList<String> composition = new ArrayList<>(Arrays.asList(info[4].split("&")));
            skeleton.setComposition(composition);
            TextureInfo textureInfo = skeleton.getTextureInfo(UnitStateDefinitions.STOP);
            for (Pack pack : textureInfo.getPacks()) {
                // Every texture pack of the stop-state texture is loaded before the icon that uses
                // it is built.
                ctx.getGameListener().loadEntityPack(skeleton, pack);
            }
            // A '+' in the name field becomes a space, since real spaces would split the entry.
            TextLabel name = new TextLabel(ctx, new TextInfo(info[0].replaceAll("\\+", " "), defaultUIStep / 8, ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT, TextAlign.CENTER));
            name.getSpriteModel().setPosition(new V2d(0, -defaultUIStep * 0.3));
            TextLabel result = new TextLabel(ctx, new TextInfo(info[1], defaultUIStep / 8, ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT, TextAlign.CENTER));
            result.getSpriteModel().setPosition(new V2d(defaultUIStep * 0.25, defaultUIStep * 0.35));
            // The score uses a fixed color literal instead of the default font color.
            TextLabel score = new TextLabel(ctx, new TextInfo(info[2], defaultUIStep / 8, 0xFFFFFF00, ClientGS.settings.DEFAULT_BOLD_FONT, TextAlign.CENTER));
            score.getSpriteModel().setPosition(new V2d(-defaultUIStep * 0.25, defaultUIStep * 0.35));
            Icon icon = new Icon(ctx, textureInfo);
            background.add(icon);
            background.add(name);
            background.add(result);
            // Only players whose race matches the winning race get the extra beer icon.
            if (otherRace.equals(win)) {
                background.add(new Icon(ctx, new TextureInfo(TexturePack.getTexture("items/beer")), new V2d(defaultUIStep * 0.2, defaultUIStep * 0.05)));
            }
            // The score label is left off when the score text is exactly "0".
            if (!info[2].equals("0")) {
                background.add(score);
            }
            windowBackground.add(background);

            // The portrait is asked to be 1.2 units, larger than the 0.9-unit card that holds it.
            icon.getSpriteModel().setRequestedSize(new V2d((int) (defaultUIStep * 1.2)));
            background.getSpriteModel().setRequestedSize(new V2d((int) (defaultUIStep * 0.9)));
            background.setPosition(new V2d(-defaultUIStep * 2 + x * defaultUIStep, defaultUIStep * 0.6 - 1.0 * defaultUIStep * y));
            x++;
            if (x == 5) {
                y++;
                x = 0;
            }
        }
        Button close = new Button(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 11), new V2d(defaultUIStep * 2.35, (int) (defaultUIStep * 1.85)));
        close.setSize(new V2d((int) (defaultUIStep * 0.5)));
        // The close button clears the whole popup layer and returns true, without going through
        // close().
        close.setOnClickListener(() -> {
            ctx.getLayerManager().getPopupLayer().clear();
            return true;
        });
        windowBackground.add(close);

        // The countdown text sits bottom-left and is left-aligned, mirroring the right-aligned
        // play time at bottom-right.
        restartLabel = new TextLabel(ctx, new TextInfo("", defaultUIStep / 6, ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT, TextAlign.LEFT));
        restartLabel.getSpriteModel().setPosition(new V2d(-defaultUIStep * 2.44, -defaultUIStep * 1.96));
        windowBackground.add(restartLabel);

        String playTime = ctx.getNotificationsManager().getString("play_time");
        // The "%1" placeholder in the localized string is replaced with the second stats value,
        // formatted by TextUtil.
        TextLabel duration = new TextLabel(ctx, new TextInfo(playTime.replaceAll("%1", TextUtil.secondsToText(stats.get(1))), defaultUIStep / 6, ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT, TextAlign.RIGHT));
        duration.getSpriteModel().setPosition(new V2d(defaultUIStep * 2.44, -defaultUIStep * 1.96));
        windowBackground.add(duration);
    }

    @Override
    public void refresh() {
        // display adds a new window background to the popup layer each time it is called.
        clear();
        display();
    }

    @Override
    public void close() {
        clear();
        windowListener.onWindowClosed();
    }

    @Override
    public boolean onEvent(Event event) {
        // Only TICK events are handled. Any other event returns false.
        if (event.getEventType() == GameEvent.TICK) {
            updateLabel();
            return true;
        }
        return false;
    }

    @Override
    public void fling(V2d startPosition, V2d direction) {

    }

    private void clear() {
    }
}
