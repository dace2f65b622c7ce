package com.fenrivo.mmo.client.omega;

import com.fenrivo.mmo.client.ChatManager;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.Message;
import com.fenrivo.mmo.client.Scenario;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.effects.NotificationsManager;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;

/**
 * The Omega chat, in the top bar on the always layer (4 lines, 6 with the small font; the short
 * bar shows the newest). It installs itself as the context's notifications manager, so
 * notifications become chat lines, while texts still come from the manager it replaced. A tap on
 * a line makes the top bar taller or shorter; a long press asks the server to translate a
 * player's line. The other playables in the bar are kept over the lines.
 */
public class OmegaChatManager extends Playable implements ChatManager, NotificationsManager {
    private final ArrayList<TextLabel> labels = new ArrayList<>();
    private final ArrayList<Message> msgs = new ArrayList<>();
    private final Icon top;
    private final ArrayList<Playable> additionalNotificationPlayables;
    private final Scenario scenario;
    private final OmegaGUI gui;
    private final NotificationsManager parentNotificationsManager;
    private final boolean smallFont;
    private final int linesCount;
    private V2d screenSize;

    public OmegaChatManager(GameContext ctx, Icon top, ArrayList<Playable> additionalNotificationPlayables, Scenario scenario, OmegaGUI gui) {
        super(ctx);
        this.top = top;
        this.additionalNotificationPlayables = additionalNotificationPlayables;
        this.scenario = scenario;
        this.gui = gui;
        smallFont = Boolean.parseBoolean(ctx.getFilesManager().readSetting(ClientGS.PREFERENCE_SMALL_CHAT_FONT, ClientGS.DEFAULT_SMALL_CHAT_FONT));
        linesCount = smallFont ? 6 : 4;
        // Read before replacing it, or the texts would be looked up here.
        parentNotificationsManager = ctx.getNotificationsManager();
        ctx.setNotificationsManager(this);
    }

    private int getFontSize() {
        return (int) (UIHelper.getIconSize().getX() / (smallFont ? 4d : 2.6));
    }

    /**
     * Lines too wide for the bar are split where they stop fitting; messages before the first
     * setScreenSize are dropped.
     */
    @Override
    public void addMessage(String id, String msg, int color) {
        if (screenSize == null) {
            return;
        }
        if (color == -1) {
            color = ClientGS.settings.DEFAULT_FONT_COLOR;
        }
        String prefix = id.isEmpty() ? "" : id + ": ";
        String line = prefix + msg;
        // Landscape keeps five icon widths beside the chat, portrait two.
        int iconSize = UIHelper.getIconSize().getX();
        int width = screenSize.getX() - iconSize * (screenSize.getX() > screenSize.getY() ? 5 : 2);
        int fits = line.length();
        while (fits > 0 && ctx.getGameListener().measureText("> " + line.substring(0, fits), ClientGS.settings.DEFAULT_FONT, getFontSize()).getX() >= width) {
            fits--;
        }
        int split = fits - prefix.length();
        if (fits < line.length()) {
            if (split > 0) {
                addMessage(id, msg.substring(0, split), color);
                addMessage(id, msg.substring(split), color);
            }
            return;
        }
        if (msgs.size() >= linesCount) {
            msgs.remove(0);
        }
        msgs.add(new Message("> " + line, color, msg, id));
        updateChat();
    }

    /**
     * The newest line goes into the last label and older ones fill upwards.
     */
    private void updateChat() {
        for (int i = 0; i < linesCount; i++) {
            int pos = msgs.size() - i - 1;
            TextLabel label = labels.get(linesCount - i - 1);
            if (pos >= 0) {
                label.setText(msgs.get(pos).text, msgs.get(pos).color);
                msgs.get(pos).label = label;
            } else {
                label.setText("");
            }
        }
    }

    @Override
    public void clear() {
        msgs.clear();
        if (screenSize != null) {
            updateChat();
        }
    }

    @Override
    public void setScreenSize(V2d screenSize) {
        this.screenSize = screenSize;
        int iconSize = UIHelper.getIconSize().getX();
        int x = iconSize / 8;
        // A short bar shows only the lowest lines; the others are above the screen.
        boolean shortTop = top.getSpriteModel().getRequestedSize().getY() < iconSize * 1.5;
        int y = (int) (screenSize.getY() - UIHelper.getTopMargin() - iconSize * (smallFont ? 0.1 : 0.14) + iconSize * (shortTop ? 1 : 0.2));
        int vspace = (int) (iconSize / (smallFont ? 3.4 : 2.5));
        if (labels.isEmpty()) {
            for (int i = 0; i < linesCount; i++) {
                TextLabel label = new TextLabel(ctx, new TextInfo("", getFontSize(), ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT),
                        ConstantV2d.V0);
                label.onClickListener(() -> {
                    gui.expandChat();
                    return true;
                });
                label.setOnLongClickListener(() -> translate(label));
                ctx.getLayerManager().getAlwaysLayer().addPlayable(label);
                labels.add(label);
            }
            for (Playable playable : additionalNotificationPlayables) {
                ctx.getLayerManager().getAlwaysLayer().remove(playable);
                ctx.getLayerManager().getAlwaysLayer().addPlayable(playable);
            }
            updateChat();
        }
        for (int i = 0; i < linesCount; i++) {
            labels.get(i).getSpriteModel().setPosition(new V2d(x, y - i * vspace));
            labels.get(i).getSpriteModel().getTextInfo().setPrivateData(null);
        }
    }

    private boolean translate(TextLabel label) {
        for (Message message : msgs) {
            if (message.label == label && !message.id.isEmpty()) {
                scenario.sendPacket(new MMONetwork.PacketChatMsg("/translate " + message.id.replaceAll(" ", "+") + " " + message.wholeMessage));
            }
        }
        return true;
    }

    @Override
    public void showNotification(String message, int duration) {
        // The game passes keys as well as ready texts; a message that is no key shows as it is.
        String text = getString(message);
        addMessage("", text.isEmpty() ? message : text, ClientGS.settings.DEFAULT_FONT_COLOR);
    }

    @Override
    public String getString(String key) {
        return parentNotificationsManager.getString(key);
    }
}
