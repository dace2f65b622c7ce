package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.TextButton;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.layer.Layer;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.Sentence;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.RandomGenerator;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Popup that shows the sentences one at a time. OK moves to the next sentence or ends the
 * conversation after the last one. Cancel ends it at once.
 */
public class Conversation {

    /**
     * Must be set before any sentence containing an item tag is shown. extractItemsFromText calls
     * it for every "img:item_" tag it finds.
     */
    public static ClientItemManager itemManager;

    private final GameContext ctx;
    private final String lang;
    private final ConversationListener conversationListener;
    private final int myColor;
    private final int otherColor;
    private int sentenceNr;
    private boolean visible = true;
    private ArrayList<ItemView> itemViews = new ArrayList<>();
    private final Icon shadow;
    private final TextLabel text;
    private final Button buttonOk;
    private final Button buttonCancel;

    public Conversation(GameContext ctx, ArrayList<Sentence> sentences, ConversationListener conversationListener) {
        this.ctx = ctx;
        this.conversationListener = conversationListener;
        lang = ctx.getFilesManager().readSetting("language", "");
        V2d screenSize = ctx.getLayerManager().getScreenSize();
        V2d center = getCenter(screenSize);
        final int iconSize = UIHelper.getIconSize().getX();
        myColor = GS.isOmega() ? 0xFF6A914E : 0xFF8EB856;
        // -1 is opaque white, the other side's text colour outside Omega.
        otherColor = GS.isOmega() ? 0xFF6A914E : -1;
        Layer popup = ctx.getLayerManager().getPopupLayer();
        if (GS.isOmega()) {
            shadow = new Icon(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 7), center, V2d.add(screenSize, 4), false);
        } else {
            shadow = new Icon(ctx, new TextureInfo(CommonPack.CHAT_FRAME, 0), center, new V2d(iconSize * 6, iconSize * 4));
        }
        popup.addPlayable(shadow);
        // The first sentence is read right away, so the list must not be empty.
        Sentence first = sentences.get(0);
        TextInfo ti = new TextInfo(getSentenceText(first), iconSize / 3, first.isMy() ? myColor : otherColor,
                GS.isOmega() ? ClientGS.settings.DEFAULT_BOLD_FONT : ClientGS.settings.DEFAULT_FONT);
        // Arabic text is right-aligned.
        if (lang.startsWith("ar")) {
            ti.setAlign(TextAlign.RIGHT);
        }
        text = new TextLabel(ctx, ti, ConstantV2d.V0);
        popup.addPlayable(text);
        if (GS.isOmega()) {
            buttonOk = new TextButton(ctx, new TextureInfo(CommonPack.TEXT_BUTTONS, 0), new TextInfo(ctx.getNotificationsManager().getString("accept"), iconSize / 3, 0xFF000000, ClientGS.settings.DEFAULT_BOLD_FONT));
            buttonCancel = new TextButton(ctx, new TextureInfo(CommonPack.TEXT_BUTTONS, 1), new TextInfo(ctx.getNotificationsManager().getString("decline"), iconSize / 3, 0xFF000000, ClientGS.settings.DEFAULT_BOLD_FONT));
            buttonOk.setSize(new V2d(iconSize * 2, iconSize));
            buttonCancel.setSize(new V2d(iconSize * 2, iconSize));
        } else {
            buttonOk = new Button(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 0));
            buttonCancel = new Button(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 1));
            buttonOk.setSize(UIHelper.getIconSize());
            buttonCancel.setSize(UIHelper.getIconSize());
        }
        popup.addPlayable(buttonOk);
        popup.addPlayable(buttonCancel);

        buttonOk.setOnClickListener(() -> {
            sentenceNr++;
            if (sentenceNr < sentences.size()) {
                Sentence sentence = sentences.get(sentenceNr);
                text.setText(getSentenceText(sentence), sentence.isMy() ? myColor : otherColor);
                updateIcons();
            } else {
                end(true);
            }
            return true;
        });
        buttonCancel.setOnClickListener(() -> {
            end(false);
            return true;
        });

        // The first layout uses the same code as a later resize; it also places the item icons
        // of the first sentence.
        screenResized(screenSize);
    }

    /**
     * The OK path reports true to the listener and the cancel path reports false.
     */
    private void end(boolean ok) {
        Layer popup = ctx.getLayerManager().getPopupLayer();
        popup.remove(text);
        popup.remove(buttonOk);
        popup.remove(buttonCancel);
        popup.remove(shadow);
        removeItemViews();
        visible = false;
        if (conversationListener != null) {
            conversationListener.onConversationEnd(ok);
        }
    }

    private boolean isVertical() {
        return ctx.getLayerManager().isVertical();
    }

    /**
     * A tag is "img:NAME" followed by a space; a tag at the very end with no trailing space is not
     * matched. For "Take img:item_12:3 now", the text becomes "Take  now" and one view is made for
     * item 12 showing the count 3. Other image names are only stripped from the text.
     */
    public static ItemViewsAndTxt extractItemsFromText(GameContext ctx, String txt, boolean border) {
        ArrayList<ItemView> itemViews = new ArrayList<>();
        Matcher matcher = Pattern.compile("img:(.*?) ").matcher(txt);
        while (matcher.find()) {
            String imgName = matcher.group(1);
            txt = txt.replace("img:" + imgName, "");
            if (imgName.startsWith("item_")) {
                String[] parts = imgName.substring("item_".length()).split(":");
                // A non-numeric id or count throws NumberFormatException.
                Item item = itemManager.createItemById(Integer.parseInt(parts[0]));
                ItemView itemView = new ItemView(ctx, item, border);
                // Without ":count" no number is drawn.
                if (parts.length > 1 && Integer.parseInt(parts[1]) > 0) {
                    itemView.displayValue(Integer.parseInt(parts[1]));
                }
                itemViews.add(itemView);
            }
        }
        ItemViewsAndTxt ret = new ItemViewsAndTxt();
        ret.itemViews = itemViews;
        ret.txt = txt;
        return ret;
    }

    /**
     * Replaces itemViews as a side effect and takes the old ones off the popup layer; updateIcons
     * shows the new ones.
     */
    private String getSentenceText(Sentence sentence) {
        removeItemViews();
        ItemViewsAndTxt itemsAndTxt = extractItemsFromText(ctx, sentence.getText(), false);
        itemViews = itemsAndTxt.itemViews;
        // In Omega on a landscape screen the wrap width grows by 1.7, so 33 becomes 56.
        int maxChars = GS.isOmega() && !isVertical() ? 56 : 33;
        return ClientHelper.wrapText(maxChars, itemsAndTxt.txt);
    }

    private void removeItemViews() {
        for (ItemView itemView : itemViews) {
            ctx.getLayerManager().getPopupLayer().remove(itemView);
        }
    }

    /**
     * Icons sit in a row starting two icon widths left of centre, one icon apart, an icon below
     * the centre.
     */
    private void updateIcons() {
        V2d center = getCenter(ctx.getLayerManager().getScreenSize());
        int iconSize = UIHelper.getIconSize().getX();
        for (int i = 0; i < itemViews.size(); i++) {
            ItemView itemView = itemViews.get(i);
            ctx.getLayerManager().getPopupLayer().addPlayable(itemView);
            itemView.resize(UIHelper.getIconSize());
            itemView.setPosition(new V2d(center.getX() - iconSize * 2 + (iconSize * i), center.getY() - iconSize));
        }
    }

    /**
     * On screens under 500 px high, the centre moves 40 up.
     */
    private V2d getCenter(V2d screenSize) {
        V2d center = V2d.div(screenSize, 2);
        if (screenSize.getY() < 500) {
            center.add(0, 40);
        }
        return center;
    }

    public void screenResized(V2d screenSize) {
        if (visible) {
            V2d center = getCenter(screenSize);
            shadow.setPosition(center);
            int iconSize = UIHelper.getIconSize().getX();
            if (GS.isOmega()) {
                text.setPosition(new V2d((int) (center.getX() - iconSize * (isVertical() ? 2.8 : 4.4)), (int) (center.getY() + iconSize * 2.6)));
            } else {
                text.setPosition(new V2d((int) (center.getX() - iconSize * 2.8), (int) (center.getY() + iconSize * 1.8)));
            }
            updateIcons();
            // Omega has wider text buttons, so they are pushed further out: 2 icons in landscape
            // and 1.5 in portrait.
            float ratio = 1;
            if (GS.isOmega()) {
                ratio = screenSize.getX() > screenSize.getY() ? 2 : 1.5F;
            }
            int buttonYPos = center.getY() - iconSize * (GS.isOmega() && isVertical() ? 3 : 2);
            buttonOk.setPosition(new V2d((int) (center.getX() + iconSize * ratio), buttonYPos));
            buttonCancel.setPosition(new V2d((int) (center.getX() - iconSize * ratio), buttonYPos));
        }
    }

    /**
     * Moves OK to a random place on the screen, a button's size from the edges, so that only a
     * player looking at the screen finds it (the away-from-keyboard check).
     */
    public void setRandomButtonPosition() {
        V2d screenSize = ctx.getLayerManager().getScreenSize();
        V2d size = buttonOk.getSpriteModel().getRequestedSize();
        int width = Math.max(1, screenSize.getX() - size.getX() * 2);
        int height = Math.max(1, screenSize.getY() - size.getY() * 2);
        buttonOk.setPosition(new V2d(size.getX() + RandomGenerator.nextInt(width), size.getY() + RandomGenerator.nextInt(height)));
    }

    public boolean isClosed() {
        return !visible;
    }
}
