/*
 * Shows incoming chat as a few wrapped text lines on the HUD over a shadow icon, fades the oldest
 * line on timer ticks, and offers a popup per line to translate, ignore, report or toggle an
 * expanded view. addMessage wraps each message into lines through addWrapMessage, which pushes
 * them into the visible line list and queues a tick. updateChat copies those lines onto a fixed
 * pool of labels, and updateBackground and updateGravepack move the shadow and the gravepack to
 * fit the line count. setScreenSize must run before any message shows, since it creates the labels
 * and gives the width used for wrapping.
 */
package com.fenrivo.mmo.client.ft;

import com.fenrivo.mmo.client.ChatManager;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.Gravepack;
import com.fenrivo.mmo.client.Message;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.UIWindowListener;
import com.fenrivo.mmo.client.event.GameEvent;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.TextButton;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.model.SpriteModel;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.event.Event;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;

public class FTChatManager extends Playable implements ChatManager {
    /**
     * Visible wrapped lines, oldest first; never more than linesCount, and the line at index i is
     * shown by labels.get(i).
     */
    private final ArrayList<Message> msgs = new ArrayList<>(3);
    /**
     * Whole received messages, up to 11 kept (the oldest is dropped once more than 10 are held),
     * replayed by expand.
     */
    private final ArrayList<Message> msgsArchive = new ArrayList<>(3);
    private final ArrayList<TextLabel> labels = new ArrayList<>(3);
    private final Icon shadow;
    private final Gravepack gravepack;
    private final EntityViewListener entityViewListener;
    private final UIWindowListener windowListener;
    private boolean expanded;
    private int margin;
    /**
     * Null until setScreenSize runs; addMessage drops messages while it is null, without archiving
     * them.
     */
    private V2d screenSize;
    /**
     * Starts at construction time, so no line fades within 20 seconds of creating the manager.
     */
    private long lastRemovedChatTime = System.currentTimeMillis();

    public FTChatManager(GameContext ctx, Gravepack gravepack, EntityViewListener entityViewListener, UIWindowListener windowListener) {
        super(ctx);
        // Created with zero position and size; setScreenSize sets its size and updateBackground
        // its position.
        shadow = new Icon(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 15), ConstantV2d.V0, ConstantV2d.V0, false);
        this.gravepack = gravepack;
        this.entityViewListener = entityViewListener;
        this.windowListener = windowListener;
    }

    /**
     * Four lines normally and ten when expanded; both msgs and labels are bounded by it.
     */
    private int linesCount = 4;

    @Override
    public void addMessage(String id, String msg, int color) {
        if (ClientGS.SCREENSHOTS)
            return;
        L.d("rcv messagefrom " + id + " msg: " + msg);
        if (screenSize == null)
            return;
        // The full text is passed as wholeMsg so every wrapped line can later report or translate
        // the entire message.
        addWrapMessage(id, msg, color, msg);
        if (msgsArchive.size() > 10)
            msgsArchive.remove(0);
        msgsArchive.add(new Message(msg, color, null, id));
    }

    private void addWrapMessage(String id, String msg, int color, String wholeMsg) {
        String line = id + ": " + msg;
        int size = UIHelper.getIconSize().getX();
        // Wrap width leaves 3.7 icon widths free in landscape and 2.7 in portrait; e.g. a
        // 1920x1080 screen with 100-pixel icons gives 1920 - 370 = 1550.
        int len = (int) (screenSize.getX() > screenSize.getY() ?
                screenSize.getX() - size * 3.7 : screenSize.getX() - size * 2.7);
        int i = 0;
        // Counts how many trailing characters must be dropped before the rest, drawn at a third of
        // the icon size, is narrower than len; if nothing fits, i reaches the line length and
        // becomes 0 below.
        for (; i < line.length(); i++) {
            if ((int) ctx.getGameListener().measureText(line.substring(0, line.length() - i), ClientGS.settings.DEFAULT_FONT, size / 3).getX() < len)
                break;
        }
        i = line.length() - i;
        // Lines where fewer than 5 characters fit are dropped, which also stops the recursion when
        // the id alone is too wide.
        if (i < 5)
            return;
        if (line.length() > i) {
            // split the message text where the line stops fitting, minus the "id: " prefix
            i -= id.length();
            // Takes off the ": " separator so i indexes msg; e.g. id "Bob", a 25-character line
            // and 18 fitting characters give i = 13, so "Bob: " plus 13 characters is kept and the
            // remaining 7 are wrapped again.
            i -= 2;
            if (i > 0) {
                addWrapMessage(id, msg.substring(0, i), color, wholeMsg);
                addWrapMessage(id, msg.substring(i), color, wholeMsg);
            }
            return;
        }
        // Drops the oldest visible line so there are never more lines than labels.
        if (msgs.size() == linesCount)
            msgs.remove(0);
        msgs.add(new Message(line, color, wholeMsg, id));
        updateChat();
        updateBackground();
        // Each added line queues its own tick, and onEvent uses these ticks to fade lines.
        ctx.getTaskExecutor().addTask(this, GameEvent.TickEvent, 30_000L);
    }

    private void updateBackground() {
        int size = UIHelper.getIconSize().getX();
        if (msgs.size() > 0) {
            // Checked first so the shadow is never inserted twice; index 0 puts it ahead of the
            // labels in the HUD list.
            if (!ctx.getLayerManager().getHudLayer().getContainedPlayables().contains(shadow)) {
                ctx.getLayerManager().getHudLayer().getContainedPlayables().add(0, shadow);
            }
            // Shifts the shadow by one line height (size / 3) per visible line, the same step the
            // labels use.
            shadow.setPosition(new V2d((int) ((screenSize.getX() / 2) + size * 1.5), (int) (screenSize.getY() - size / 3 * (msgs.size()) + size * 1.85 - margin - UIHelper.getTopMargin())));
        } else {
            ctx.getLayerManager().getHudLayer().remove(shadow);
        }
        updateGravepack();
    }

    private void updateGravepack() {
        int size = UIHelper.getIconSize().getX();
        int x = (int) (UIHelper.getIconSize().getX() * 1.5);
        if (msgs.size() > 0) {
            // Moves the gravepack by one line height per visible line plus a sixth of an icon;
            // e.g. 3 lines with a 90-pixel icon give 90 + 15 = 105 before margins.
            gravepack.setPosition(new V2d(x + UIHelper.getLeftMargin(), (msgs.size()) * size / 3 + size / 6 + margin + UIHelper.getTopMargin()));
        } else {
            gravepack.setPosition(new V2d(x + UIHelper.getLeftMargin(), margin + UIHelper.getTopMargin()));

        }
    }

    private void updateChat() {
        // Blanks every label first so labels beyond msgs.size() show nothing.
        for (TextLabel label : labels) {
            label.setText(null);
        }
        for (int i = 0; i < msgs.size(); i++) {
            labels.get(i).setText(msgs.get(i).text, msgs.get(i).color);
            // Links the message to its label so the click handlers can find the message a tapped
            // label shows.
            msgs.get(i).label = labels.get(i);
        }
    }

    @Override
    public void setScreenSize(V2d size) {
        this.screenSize = size;
        int iconSize = UIHelper.getIconSize().getX();
        int chatMarginX = (int) (1.6 * iconSize);
        int chatX = screenSize.getX();
        int chatY = screenSize.getY();
        int chatLineHeight = iconSize / 3;

        // Labels are made only on the first call; later calls just lay them out again.
        if (labels.size() == 0) {
            ctx.getLayerManager().getHudLayer().getContainedPlayables().add(0, shadow);
            createLabels();
        }
        SpriteModel model = shadow.getSpriteModel();
        model.setRequestedSize(new V2d(chatX + 4, iconSize * 4));

        updateBackground();

        for (int i = 0; i < linesCount; i++) {
            SpriteModel labelModel = labels.get(i).getSpriteModel();
            // Label i sits i line heights from label 0, which is placed at screen height less the
            // margin, a tenth of an icon and the top margin.
            labelModel.setPosition(new V2d(chatMarginX, chatY - i * chatLineHeight - margin - 0.1 * iconSize - UIHelper.getTopMargin()));
            labels.get(i).getSpriteModel().getTextInfo().setPrivateData(null);
        }
        updateGravepack();
    }


    @Override
    public boolean onEvent(Event evt) {
        if (evt.getEventType() == GameEvent.TICK) {
            // A tick within 20 seconds of the last removal queues itself again 15 seconds later;
            // otherwise it removes the oldest line. E.g. three lines added together queue three
            // ticks at 30 seconds: the first removes a line, and the other two keep requeuing and
            // fade their lines at about 60 and 90 seconds.
            if (System.currentTimeMillis() - lastRemovedChatTime < 20_000) {
                ctx.getTaskExecutor().addTask(this, GameEvent.TickEvent, 15_000L);
            } else if (!msgs.isEmpty()) {
                lastRemovedChatTime = System.currentTimeMillis();
                msgs.remove(0);
                updateChat();
                updateBackground();
            }
            return true;
        }
        return false;
    }

    @Override
    public void clear() {
        // Only the visible lines are cleared; the archive stays, so expand can bring them back.
        msgs.clear();
        updateChat();
        updateBackground();
    }

    public void setMargin(int margin) {
        this.margin = margin;
        // Lays out again only once the layer manager exists; before that, the next setScreenSize
        // picks up the new margin.
        if (ctx.getLayerManager() != null)
            setScreenSize(ctx.getLayerManager().getScreenSize());
    }

    private void createLabels() {
        // Old labels leave the HUD, and msgs is cleared because its entries point at those labels.
        for (TextLabel label : labels) {
            ctx.getLayerManager().getHudLayer().remove(label);
        }
        labels.clear();
        msgs.clear();

        int size = UIHelper.getIconSize().getX();
        for (int i = 0; i < linesCount; i++) {
            TextInfo lineTxtInfo = new TextInfo(null, size / 3, -1);
            TextLabel label = new TextLabel(ctx, lineTxtInfo, ConstantV2d.V0);
            ctx.getLayerManager().getHudLayer().addPlayable(label);
            labels.add(label);
            // Tapping a line opens a popup for the message that line shows; every line of a
            // wrapped message carries the same sender and whole text.
            label.onClickListener(() -> {
                for (Message msg : msgs) {
                    if (msg.label == label) {
                        // Marks a popup as open; each button below clears the popup layer and
                        // reports it closed.
                        windowListener.onWindowOpened();
                        V2d popupSize = ctx.getLayerManager().getScreenSize();
                        V2d center = V2d.div(popupSize, 2);
                        Icon bgIcon = new Icon(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 7), center, V2d.add(popupSize, 4), false);
                        ctx.getLayerManager().getPopupLayer().addPlayable(bgIcon);
                        TextButton btnTranslate = new TextButton(ctx, new TextureInfo(CommonPack.TEXT_BUTTONS, 0), new TextInfo(ctx.getNotificationsManager().getString("translate"), size / 3, -1, ClientGS.settings.DEFAULT_BOLD_FONT));
                        // Buttons are stacked around the screen centre one icon height apart:
                        // close at +2, expand at +1, translate at 0, ignore at -1, report at -2.
                        btnTranslate.setPosition(new V2d(popupSize.getX() / 2, popupSize.getY() / 2));
                        btnTranslate.getSpriteModel().setRequestedSize(new V2d(size * 6, size));

                        TextButton btnIgnore = new TextButton(ctx, new TextureInfo(CommonPack.TEXT_BUTTONS, 0), new TextInfo(ctx.getNotificationsManager().getString("ignore") + ": " + msg.id, size / 3, -1, ClientGS.settings.DEFAULT_BOLD_FONT));
                        btnIgnore.setPosition(new V2d(popupSize.getX() / 2, popupSize.getY() / 2 - size));
                        btnIgnore.getSpriteModel().setRequestedSize(new V2d(size * 6, size));

                        TextButton btnReport = new TextButton(ctx, new TextureInfo(CommonPack.TEXT_BUTTONS, 0), new TextInfo(ctx.getNotificationsManager().getString("report") + ": " + msg.id, size / 3, -1, ClientGS.settings.DEFAULT_BOLD_FONT));
                        btnReport.setPosition(new V2d(popupSize.getX() / 2, popupSize.getY() / 2 - size * 2));
                        btnReport.getSpriteModel().setRequestedSize(new V2d(size * 6, size));

                        TextButton btnExpand = new TextButton(ctx, new TextureInfo(CommonPack.TEXT_BUTTONS, 0), new TextInfo(ctx.getNotificationsManager().getString("expand"), size / 3, -1, ClientGS.settings.DEFAULT_BOLD_FONT));
                        btnExpand.setPosition(new V2d(popupSize.getX() / 2, popupSize.getY() / 2 + size));
                        btnExpand.getSpriteModel().setRequestedSize(new V2d(size * 6, size));
                        ctx.getLayerManager().getPopupLayer().addPlayable(btnExpand);
                        // Report, ignore and translate are added only when a hero exists and
                        // another player sent the line; expand and close are always added.
                        if (entityViewListener.getHero() != null && !msg.id.equals(entityViewListener.getHero().getUId())) {
                            ctx.getLayerManager().getPopupLayer().addPlayable(btnReport);
                            ctx.getLayerManager().getPopupLayer().addPlayable(btnIgnore);
                            ctx.getLayerManager().getPopupLayer().addPlayable(btnTranslate);
                        }
                        btnReport.setOnClickListener(() -> {
                            // Spaces in the sender id become "+" so the id stays one token ahead
                            // of the whole message text.
                            entityViewListener.sendPacket(new MMONetwork.PacketChatMsg("/report " + msg.id.replaceAll(" ", "+") + " " + msg.wholeMessage));
                            ctx.getLayerManager().getPopupLayer().clear();
                            windowListener.onWindowClosed();
                            return true;
                        });
                        btnTranslate.setOnClickListener(() -> {
                            entityViewListener.sendPacket(new MMONetwork.PacketChatMsg("/translate " + msg.id.replaceAll(" ", "+") + " " + msg.wholeMessage));
                            ctx.getLayerManager().getPopupLayer().clear();
                            windowListener.onWindowClosed();
                            return true;
                        });
                        btnIgnore.setOnClickListener(() -> {
                            entityViewListener.sendPacket(new MMONetwork.PacketChatMsg("/ignore " + msg.id));
                            ctx.getLayerManager().getPopupLayer().clear();
                            windowListener.onWindowClosed();
                            return true;
                        });
                        btnExpand.setOnClickListener(() -> {
                            expand();
                            ctx.getLayerManager().getPopupLayer().clear();
                            windowListener.onWindowClosed();
                            return true;
                        });
                        Button close = new Button(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 11));
                        close.setPosition(new V2d(popupSize.getX() / 2, popupSize.getY() / 2 + size * 2));
                        close.setSize(new V2d(size));
                        ctx.getLayerManager().getPopupLayer().addPlayable(close);
                        close.setOnClickListener(() -> {
                            ctx.getLayerManager().getPopupLayer().clear();
                            windowListener.onWindowClosed();
                            return true;
                        });
                    }
                }
                return true;
            });
            // A long press sends the translate command for the line's message directly, without
            // the popup.
            label.setOnLongClickListener(() -> {
                for (Message message : msgs) {
                    if (message.label == label) {
                        entityViewListener.sendPacket(new MMONetwork.PacketChatMsg("/translate " + message.id.replaceAll(" ", "+") + " " + message.wholeMessage));
                    }
                }
                return true;
            });
        }
    }

    public void expand() {
        expanded = !expanded;
        ctx.getTaskExecutor().removeTask(this, 13);
        if (expanded) {
            // Toggles between 10 and 4 lines and swaps the shadow texture to match.
            linesCount = 10;
            shadow.setTexture(new TextureInfo(CommonPack.UI_CONTROLLS, 7));
        } else {
            linesCount = 4;
            shadow.setTexture(new TextureInfo(CommonPack.UI_CONTROLLS, 15));
        }
        // Rebuilds the labels at the new count (which empties msgs), lays them out, then wraps
        // every archived message again; addWrapMessage is used instead of addMessage so the
        // archive does not grow.
        createLabels();
        setScreenSize(ctx.getLayerManager().getScreenSize());
        for (Message msg : msgsArchive) {
            // Archive entries hold the whole message as their text, so it also serves as wholeMsg.
            addWrapMessage(msg.id, msg.text, msg.color, msg.text);
        }
    }
}
