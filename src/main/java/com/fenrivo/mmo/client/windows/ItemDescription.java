/*
 * Builds a modal item-detail popup on the popup layer: a cloned item icon, a frame, a name line, a
 * column of text labels, bonus category icons with percentages, and a close cross. The constructor
 * does all the layout at once and branches on the game-type checks in GS for sizes and positions.
 * printItemParameters turns the item's parameters into localized lines, and addDescription writes
 * the subtype, those lines, level, ammo and two-handed flag into the labels in order. It returns
 * the first free label, which then receives the wrapped description. addButton later places extra
 * buttons below the frame, and close clears the popup layer and then calls the listener given to
 * setOnClose.
 */
package com.fenrivo.mmo.client.windows;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientHelper;
import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.DisplayedParam;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.ItemView;
import com.fenrivo.mmo.client.TexturePack;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.effects.NotificationsManager;
import com.fenrivo.mmo.client.mmorts.MMORTSPack;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.OnClickListener;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.model.SpriteModel;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.items.CommonItemParam;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.items.ItemParam;
import com.fenrivo.mmo.common.items.ItemValueType;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.TextUtil;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class ItemDescription {
    private final GameContext ctx;
    /**
     * Anchor of the whole layout: the screen centre raised by half the base icon width; every
     * other position is an offset from it in multiples of iconSize.
     */
    private final V2d position;
    private final int iconSize;
    /**
     * Set only in the Omega branch of the constructor; getBottomCenter returns it for Omega
     * instead of computing a point from position.
     */
    private V2d bottomPos;
    private OnClickListener closeListener;

    /**
     * The three flags pick the text colour: true gives the default font colour, false gives
     * -65536. nameNormalColor applies to the name and subtype lines, levelNormalColor to the level
     * and ammo lines, and twoHandedNormalColor to the two-handed line.
     */
    public ItemDescription(GameContext ctx, ClientItemManager im, ItemView itemView, boolean nameNormalColor, boolean levelNormalColor, boolean twoHandedNormalColor) {
        this.ctx = ctx;

        // Cloned item view.
        ItemView view;

        if (GS.isFT()) {
            view = new ItemView(ctx, itemView.getItem(), true);
        } else if(GS.isOmega()){
            view = new ItemView(ctx, itemView.getItem(), false);
            view.addBorder(new TextureInfo(CommonPack.FRAMES, 6));
        } else if(GS.isMMORTS()) {
            view = new ItemView(ctx, itemView.getItem(),
                    new TextureInfo(MMORTSPack.SLOTS, 3));
        } else {
            view = null;
        }

        Item item = view.getItem();

        V2d sSize = ctx.getLayerManager().getScreenSize();

        // Scales the base icon size; with a base width of 100 this gives iconSize 150, or 120 for
        // MMORTS.
        double high = 1.5;
        if(GS.isMMORTS()) {
            high = 1.2;
        }

        iconSize = (int)(UIHelper.getIconSize().getX() * high);
        // With a 1280x720 screen and base icon width 100, position is (640, 410); since later rows
        // use smaller y, y grows upward in this layout.
        position = new V2d(sSize.getX() / 2, (sSize.getY() / 2) + UIHelper.getIconSize().getX() / 2);
        V2d textPos = ConstantV2d.V0;

        // Outside Omega the icon goes right of centre and text starts left of it; Omega positions
        // are set later, once it is known how many lines were filled.
        if(!GS.isOmega()) {
            view.setPosition(new V2d(position.getX() + iconSize, (int)(position.getY() + iconSize * 0.1)));
            // With iconSize 150 the name starts at position + (-255, 195).
            textPos = V2d.add(position, new V2d((int) (iconSize * -1.7), (int)(iconSize * 1.3)));
            view.resize(new V2d((int)(iconSize * 1.5)));
        }

        // Full-screen background behind the popup.
        TextureInfo closeInfo = new TextureInfo(CommonPack.UI_CONTROLLS, 7);
        // Centred on the screen and four units larger than it in both dimensions, so it covers the
        // whole view behind the popup.
        Icon closeBtn = new Icon(ctx, closeInfo, V2d.div(sSize,2), V2d.add(sSize,4), false);

        int nameFontSize = 0;
        // With iconSize 150 this gives 53 for MMO, 50 for OMEGA and 37 for MMORTS.
        switch (GS.gameType){
            case MMO:
                nameFontSize = (int)(iconSize / 2.8);
                break;
            case OMEGA:
                nameFontSize = iconSize / 3;
                break;
            case MMORTS:
                nameFontSize = iconSize / 4;
                break;
        }

        boolean widen = ClientHelper.wideCharacters(item.getName());
        // Wraps the name at 7 characters per line for wide scripts and 14 otherwise.
        String name = TextUtil.wrapText(item.getName(), ClientHelper.wideCharacters(item.getName()) ? 7 : 14);
        String[] nameArr = name.split("\n");
        // More than two lines at the narrow width means the name is rewrapped wider (11 or 22)
        // with a smaller font, so it fits in about two lines.
        if(nameArr.length > 2){
            name = TextUtil.wrapText(item.getName(), widen ? 11 : 22);
            nameFontSize = iconSize / 4;
        }

        TextInfo nameTI = new TextInfo("", nameFontSize, ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT);
        // Negative spacing pulls the name's wrapped lines closer together.
        nameTI.setSpaceBetweenLines(-0.3f);
        TextLabel nameText = new TextLabel(ctx, nameTI, textPos);

        int fontSize = (int)(iconSize / 4.5);

        // Wrap text max count.
        int wrapTextCount = 15;
        if(GS.isOmega()) wrapTextCount = 28;

        // Number of label slots created; Omega has room for 15 lines and the other layouts for 7.
        int itemLinesCount = GS.isOmega() ? 15 : 7;

        // Item description
        String desk = item.hasParam(CommonItemParam.DESCRIPTION) ? item.getParamValue(CommonItemParam.DESCRIPTION).getText() : "";
        // Built before the labels so the loop below can inspect the line lengths.
        ArrayList<String> itemParams = printItemParameters(item, ctx.getNotificationsManager());

        if(!GS.isOmega()) {
            for (String itemParam : itemParams) {
                if (itemParam.length() > 15) {
                    fontSize = (int) (iconSize / 4.5);
                    break;
                }
            }
            // A description over 45 characters gets a smaller font (iconSize/5, 30 at iconSize
            // 150) and a wider wrap of 20 characters.
            if (desk.length() > 45) {
                fontSize = iconSize / 5;
                wrapTextCount = 20;
            }
        }

        // Halve the wrap width for wide characters.
        if (ClientHelper.wideCharacters(desk)) {
            // Wide characters take about twice the width, so 20 becomes 10 and 15 becomes 7.
            wrapTextCount = (int) (wrapTextCount * 1.0 / 2.0);
        }

        // Set item name.
        nameText.setText(name, nameNormalColor ? ClientGS.settings.DEFAULT_FONT_COLOR : -65536);

        ArrayList<TextLabel> labels = new ArrayList<>();
        // Every slot gets a label up front; slots that addDescription and the description leave
        // unused stay empty but are still added to the layer.
        for(int i = 0; i < itemLinesCount; ++i) {

            V2d sPos = ConstantV2d.V0;

            if (!GS.isOmega()) {
                // A one-line name lets the column start higher (0.8 icon above the anchor) than a
                // wrapped name (0.5 icon).
                double y = nameArr.length > 1 ? iconSize * 0.5 : iconSize * 0.8;

                // Each row drops by 0.27 icon; with iconSize 150 and a one-line name, row 2 sits
                // at position + (-255, 39), since (int)(120 - 81) = 39.
                sPos = V2d.add(position, new V2d((int) (iconSize * -1.7), (int) ((int) y - iconSize * i * 0.27)));
            }
            TextInfo textInfo = new TextInfo("", fontSize, ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT);
            labels.add(new TextLabel(ctx, textInfo, sPos));
        }

        TextureInfo frameInfo = new TextureInfo(GS.isOmega() ? CommonPack.UNIT_FRAME : CommonPack.FRAME);
        Icon frame = new Icon(ctx, frameInfo, position, false);
        // The returned count of filled rows is also the index of the first empty label.
        int lastLineIndex = addDescription(ctx, im, labels, itemParams, item, nameNormalColor, levelNormalColor, twoHandedNormalColor);

        // The description goes only into a remaining empty label, as one multi-line wrapped text,
        // and only when it is non-empty.
        if(labels.size() > lastLineIndex && !desk.equals("")) {
            // Set item description.
            if(lastLineIndex < 2 && desk.length() > 60) { // Few lines used: smaller font for a long description.

                TextInfo textInfo;
                if(desk.length() > 100) {
                    textInfo = new TextInfo("", (int) (fontSize * 0.75), ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT);
                    wrapTextCount = (int) (wrapTextCount * 1.4);
                } else {
                    textInfo = new TextInfo("", (int) (fontSize * 0.85), ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT);
                    wrapTextCount = (int) (wrapTextCount * 1.2);
                }

                // The new text info is put on that label's sprite model before setText, so the
                // text is drawn with the reduced size.
                SpriteModel descModel = labels.get(lastLineIndex).getSpriteModel();
                descModel.setTextInfo(textInfo);
            }
            labels.get(lastLineIndex).setText(TextUtil.wrapText(desk, wrapTextCount), ClientGS.settings.DEFAULT_FONT_COLOR);
        }

        V2d closeV;
        // Omega layout depends on whether any rows were filled and on orientation; width smaller
        // than height is treated as portrait and gets a taller frame.
        if(GS.isOmega()){

            view.resize(new V2d((int)(iconSize * 1.3)));

            if(lastLineIndex > 0) {

                if(sSize.getX() < sSize.getY()){
                    frame.getSpriteModel().setRequestedSize(new V2d(iconSize * 3.5, iconSize * 5));
                    nameText.getSpriteModel().setPosition(new V2d(position.getX() - iconSize * 1.5, position.getY() + iconSize * 2.4));

                    view.setPosition(new V2d(position.getX() - iconSize * 0.85, position.getY() + iconSize));

                    labels.get(lastLineIndex).getSpriteModel().setPosition(new V2d(position.getX() + iconSize, position.getY() + iconSize));

                    closeV = new V2d((int)(position.getX() + iconSize * 1.5), position.getY() + iconSize * 2.2);

                    for(int i = 0; i < labels.size(); ++i) {
                        labels.get(i).getSpriteModel().setPosition(new V2d(position.getX() - iconSize * 1.5, position.getY() + iconSize * 0.3 - iconSize * 0.26 * i));
                    }

                    // Stored for addButton's centre alignment; portrait leaves more room below the
                    // frame (3 icons) than landscape (2.2).
                    bottomPos = new V2d(position.getX(), position.getY() - iconSize * 3);

                } else {
                    frame.getSpriteModel().setRequestedSize(new V2d(iconSize * 5, iconSize * 3.5));
                    nameText.getSpriteModel().setPosition(new V2d(position.getX() - iconSize * 2.3, position.getY() + iconSize * 1.65));
                    view.setPosition(new V2d(position.getX() - iconSize * 1.5, position.getY()));

                    closeV = new V2d((int)(position.getX() + iconSize * 2.2), position.getY() + iconSize * 1.5);

                    for(int i = 0; i < labels.size(); ++i) {
                        labels.get(i).getSpriteModel().setPosition(new V2d(position.getX() - iconSize * 0.6, position.getY() + iconSize * 1.0 - iconSize * 0.26 * i));
                    }

                    bottomPos = new V2d(position.getX(), position.getY() - iconSize * 2.2);
                }

            } else {
                // No rows filled, so only label 0 can hold text (the description) and it is placed
                // under the icon.
                frame.getSpriteModel().setRequestedSize(new V2d(iconSize * 3.5, iconSize * 3.5));
                nameText.getSpriteModel().setPosition(new V2d(position.getX() - iconSize * 1.5, position.getY() + iconSize * 1.7));

                view.setPosition(new V2d(position.getX(), position.getY() + iconSize * 0.3));

                labels.get(lastLineIndex).getSpriteModel().setPosition(new V2d(position.getX() - iconSize * 1.5, position.getY() - iconSize * 0.4));

                closeV = new V2d((int)(position.getX() + iconSize * 1.5), position.getY() + iconSize * 1.5);

                bottomPos = new V2d(position.getX(), position.getY() - iconSize * 2.2);
            }
        } else {
            // Non-Omega layouts use a fixed 4x3 icon frame with the cross near its top-right
            // corner.
            closeV = new V2d((int)(position.getX() + iconSize * 1.6), position.getY() + iconSize * 1.12);

            frame.getSpriteModel().setRequestedSize(new V2d(iconSize * 4, iconSize * 3));
        }

        TextureInfo crossInfo;
        if(GS.isOmega()) crossInfo = new TextureInfo(CommonPack.ARROWS, 12);
        else crossInfo = new TextureInfo(CommonPack.UI_CONTROLLS, 11);

        Button closeTitleButton = new Button(ctx, crossInfo, closeV);

        // MMORTS sizes the cross from iconSize and moves it slightly left of the closeV passed to
        // the constructor.
        switch (GS.gameType){
            case MMO:
                closeTitleButton.setSize(UIHelper.getScaledIconSize(0.7));
                break;
            case OMEGA:
                closeTitleButton.setSize(UIHelper.getScaledIconSize(0.5));
                break;
            case MMORTS:
                closeTitleButton.setSize(new V2d((int)(iconSize * 0.5)));
                closeTitleButton.setPosition(new V2d((int)(position.getX() + iconSize * 1.54), position.getY() + iconSize * 1.12));

        }

        // The cross closes the popup; the lambda returns true after calling close.
        closeTitleButton.setOnClickListener(() -> {
            close();
            return true;
        });

        // The full-screen background is added first, before the frame, name, cross and icon; bonus
        // icons and labels are added after.
        ctx.getLayerManager().getPopupLayer().addPlayable(closeBtn);
        ctx.getLayerManager().getPopupLayer().addPlayable(frame);
        ctx.getLayerManager().getPopupLayer().addPlayable(nameText);

        ctx.getLayerManager().getPopupLayer().addPlayable(closeTitleButton);
        ctx.getLayerManager().getPopupLayer().addPlayable(view);

        // Paint bonus categories.
        if(item.hasParam(CommonItemParam.BONUS)){

            // Bonuses are laid out in a two-column grid and the loop stops when the third row
            // would start, so at most four are shown; which four depends on HashMap iteration
            // order.
            HashMap<String, Integer> bonuses = item.getParamValue(CommonItemParam.BONUS).getModifiers();
            Iterator<String> it = bonuses.keySet().iterator();
            int iconX = 0;
            int iconY = 0;
            while (it.hasNext()){
                String key = it.next();
                int value = bonuses.get(key);
                // Positive values get a plus sign: 10 gives "+10%", -5 gives "-5%", 0 gives "0%".
                String callout = (value > 0 ? "+" : "") + value + "%";

                V2d pos;

                // Grid offsets from the anchor: each column adds 0.85 icon and each row subtracts
                // 0.35 icon; with iconSize 150 outside FT, cell (1,1) is at (-187.5, -178.5).
                if(GS.isFT()) pos = new V2d(iconSize * 0.4 + iconX * iconSize * 0.85, -iconSize * 0.84 - iconY * iconSize * 0.35);
                else pos = new V2d(iconSize * -2.1 + iconX * iconSize * 0.85, -iconSize * 0.84 - iconY * iconSize * 0.35);

                V2d bonusPosAbs = V2d.add(position, pos);
                // Portrait Omega moves the bonus grid to follow the taller frame.
                if(GS.isOmega() && sSize.getX() < sSize.getY()) bonusPosAbs.add(new V2d(iconSize * 2.1, iconSize * 2.3));
                // Category.
                TexturePack category = TexturePack.getTexture("category_" + key);
                TextureInfo categoryInfo = new TextureInfo(category);
                Icon categoryIcon = new Icon(ctx, categoryInfo, bonusPosAbs, new V2d((int)(iconSize * 0.30)), true);

                // Value.
                TextInfo configTI = new TextInfo(callout, (int)(iconSize * 0.15), ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT);
                TextLabel valueText = new TextLabel(ctx, configTI, V2d.add(bonusPosAbs, new V2d(iconSize * 0.20, iconSize * 0.07)));

                ctx.getLayerManager().getPopupLayer().addPlayable(categoryIcon);
                ctx.getLayerManager().getPopupLayer().addPlayable(valueText);

                if(iconX == 1){
                    iconX = 0;
                    ++iconY;
                } else {
                    ++iconX;
                }
                if(iconY == 2) break;
            }
        }

        // Labels, filled or empty, go onto the layer last.
        for(TextLabel label : labels) {
            ctx.getLayerManager().getPopupLayer().addPlayable(label);
        }
    }

    /**
     * Keeps only parameters with an entry in DISPLAYED_PARAMS, in the item's key-set order.
     * Booleans appear as the bare localized name and only when true. Integers and longs appear as
     * "name: value", with "+" added to positive values when the prefix is "+-" and with an
     * optional postfix. Strings appear as "name: text", and other value types are skipped. For
     * example, a value 12 with prefix "+-" and postfix "%" gives "<localized name>: +12%".
     */
    public static ArrayList<String> printItemParameters(Item item, NotificationsManager nm){

        ArrayList<String> result = new ArrayList<>();

        // Only parameters listed in DISPLAYED_PARAMS are shown.
        for(ItemParam param : item.getParams().keySet()) {

            DisplayedParam params = ClientGS.settings.DISPLAYED_PARAMS.get(param.getName());
            if(params != null) {

                if(param.getValueType() == ItemValueType.BOOLEAN) {
                    if(item.getParamValue(param).isTrue()) {
                        // Localization keys are the lowercased parameter names; Locale.ENGLISH
                        // keeps the lowercasing independent of the device locale.
                        result.add(nm.getString(param.getName().toLowerCase(Locale.ENGLISH)));
                    }
                } else if(param.getValueType() == ItemValueType.INTEGER || param.getValueType() == ItemValueType.LONG) {
                    // INTEGER values are read with getParam and LONG values with getLong, so both
                    // print through the same long.
                    long value = param.getValueType() == ItemValueType.INTEGER ? item.getParam(param) : item.getParamValue(param).getLong();
                    String prefix = params.prefix != null && params.prefix.equals("+-") && value > 0 ? "+" : "";
                    result.add(nm.getString(param.getName().toLowerCase(Locale.ENGLISH)) + ": " + prefix + value + (params.postfix != null ? params.postfix : ""));
                } else if(param.getValueType() == ItemValueType.STRING) {
                    result.add(nm.getString(param.getName().toLowerCase(Locale.ENGLISH)) + ": " + item.getParamValue(param).getText());
                }

            }

        }

        return result;
    }

    /**
     * Fills labels from index debugMargin + 0 onward in a fixed order: subtype (not in Omega),
     * displayed parameters, level, one ammo name, two-handed. Each step checks that a label is
     * left, so lines that don't fit are dropped. The result is the number of rows written. With 7
     * labels, a subtype, five parameters and a level fill all 7, so ammo and two-handed are
     * dropped and the caller has no row left for the description.
     */
    public static int addDescription(GameContext ctx, ClientItemManager im, ArrayList<TextLabel> labels, ArrayList<String> itemParams, Item item, boolean nameNormalColor, boolean levelNormalColor, boolean twoHandedNormalColor){

        int debugMargin = 0;

        int lineIndex = 0;

        NotificationsManager nm = ctx.getNotificationsManager();

        // The subtype line uses the name colour flag, not the level flag.
        if(!GS.isOmega() && item.hasParam(CommonItemParam.SUBTYPE) && labels.size() > debugMargin) {
            labels.get(debugMargin + lineIndex).setText(nm.getString("type") + ": " + nm.getString(item.getParamValue(CommonItemParam.SUBTYPE).getText()),
                    nameNormalColor ? ClientGS.settings.DEFAULT_FONT_COLOR : -65536);
            ++lineIndex;
        }

        // Add item parameters.
        for(String param : itemParams) {

            // Stops listing parameters as soon as the labels run out; later checks then also fail
            // and add nothing.
            if(labels.size() <= debugMargin + lineIndex) break;

            labels.get(debugMargin + lineIndex).setText(param, ClientGS.settings.DEFAULT_FONT_COLOR);
            ++lineIndex;
        }

        if(item.hasParam(CommonItemParam.LEVEL)){
            int lvl = item.getParam(CommonItemParam.LEVEL);
            if(labels.size() > debugMargin + lineIndex) {
                labels.get(debugMargin + lineIndex).setText(nm.getString("level") + ": " + lvl, levelNormalColor ? ClientGS.settings.DEFAULT_FONT_COLOR : -65536);
                ++lineIndex;
            }
        }

        // Check suitable ammos.
        if(item.hasParam(CommonItemParam.AMMO_TYPE)) {
            int ammoType = item.getParam(CommonItemParam.AMMO_TYPE);

            if(labels.size() > debugMargin + lineIndex) {

                for (Item i : im.getItems(CommonItemParam.STACKABLE)) {
                    if (i.hasParam(CommonItemParam.AMMO_TYPE) && i.getParam(CommonItemParam.AMMO_TYPE) == ammoType) {

                        labels.get(debugMargin + lineIndex).setText(i.getName(), levelNormalColor ? ClientGS.settings.DEFAULT_FONT_COLOR : -65536);
                        ++lineIndex;
                        break;
                    }
                }

            }

        }

        if(item.hasParam(CommonItemParam.TWOHAND)){
            if(labels.size() > debugMargin + lineIndex) {
                labels.get(debugMargin + lineIndex).setText(nm.getString("two_handed"), twoHandedNormalColor ? ClientGS.settings.DEFAULT_FONT_COLOR : -65536);
                ++lineIndex;
            }
        }

        return lineIndex;
    }

    /**
     * The listener runs after the popup is cleared, whether closing came from the cross or from a
     * direct close call.
     */
    public void setOnClose(OnClickListener closeListener){
        this.closeListener = closeListener;
    }

    /**
     * Clears every playable on the popup layer, not only those this popup added, then notifies the
     * listener if one is set.
     */
    public void close(){
        ctx.getLayerManager().getPopupLayer().clear();
        if(closeListener != null) closeListener.onClick();
    }

    private V2d getBottomRight(){
        return new V2d(position.getX() + iconSize, getBottom());
    }
    private V2d getBottomLeft(){
        return new V2d(position.getX() - iconSize, getBottom());
    }
    /**
     * Height of the button row: one icon below the anchor for MMORTS, 2.8 icons in vertical Omega,
     * otherwise 2; with y 410 and iconSize 150 that is 260, -10 or 110.
     */
    private int getBottom() {
        if(GS.isMMORTS()) {
            return position.getY() - iconSize;
        }
        if((GS.isOmega() && ctx.getLayerManager().isVertical()))
            return (int)(position.getY() - iconSize *  2.8);
        return position.getY() - iconSize * 2;
    }
    private V2d getBottomCenter(){
        // Omega uses the height worked out by the constructor's Omega branch for the current frame
        // shape.
        if(GS.isOmega()) return bottomPos;
        return new V2d(position.getX(), getBottom());
    }

    /**
     * align 0, 1 and 2 mean left, centre and right; any other value leaves the button's position
     * unchanged, but it is still added and resized. MMORTS then overrides the position with points
     * 0.5, 1.5 or 1.0 icon right of the anchor on the bottom row, so its buttons sit under the
     * icon on the right.
     */
    public void addButton(Button btn, int align){

        if(align == 0){
            btn.setPosition(getBottomLeft());
        } else if(align == 1){
            btn.setPosition(getBottomCenter());
        } else if(align == 2){
            btn.setPosition(getBottomRight());
        }

        ctx.getLayerManager().getPopupLayer().addPlayable(btn);

        if(GS.isOmega()) {
            // Omega buttons are a full icon wide and half an icon tall; other layouts use square
            // buttons.
            btn.setSize(new V2d(iconSize, iconSize / 2));
        }else if(GS.isMMORTS()) {
            btn.setSize(new V2d((int)(iconSize * 1.0)));

            if(align == 0){
                btn.setPosition(new V2d(position.getX() + iconSize*0.5, getBottom()));
            } else if(align == 1){
                btn.setPosition(new V2d(position.getX() + iconSize*1.5, getBottom()));
            } else if(align == 2) {
                btn.setPosition(new V2d(position.getX() + iconSize * 1, getBottom()));
            }
        }else {
            btn.setSize(new V2d(iconSize));
        }
    }
}
