/*
 * Builds a modal building popup from a packed integer list. Every size and offset is a multiple of
 * a cell unit taken from the smaller screen side. A dark backdrop and frame go on the popup layer,
 * followed by the name, the description, a vertical progress bar that carries the cost items,
 * damage-type percentages and item production rows. The extData list is read in a fixed order with
 * variable-length sections, so the running index must advance exactly in step with its layout. The
 * action button's behaviour depends on the BuildingInfoType read from extData, and clicked
 * production items open a description that restores this popup when it closes.
 */
package com.fenrivo.mmo.client.mmorts;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientHelper;
import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.ItemView;
import com.fenrivo.mmo.client.ItemsContainer;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.FontType;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.Number;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.ui.VerticalProgressBar;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.client.windows.ItemDescription;
import com.fenrivo.mmo.common.BuildingInfoType;
import com.fenrivo.mmo.common.Sentence;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.TextUtil;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Window for showing building info
 */

public class MMORTSBuildingInfoWindow implements ItemsContainer {
    /**
     * Kept after construction because itemClicked needs the popup layer again.
     */
    private final GameContext ctx;
    private final ClientItemManager itemManager;

    /**
     * Creating window
     *
     * @param ctx                Game context
     * @param entityViewListener Listener for building actions
     * @param name               Name of building
     * @param description        Description of building
     * @param extData            Additional data
     * @param buildingCost       Building cost
     * @param itemManager        Item manager
     */
    public MMORTSBuildingInfoWindow(GameContext ctx, EntityViewListener entityViewListener, String name, String description, ArrayList<Integer> extData, HashMap<Integer, Integer> buildingCost, ClientItemManager itemManager) {
        this.ctx = ctx;
        this.itemManager = itemManager;
        V2d scrSize = ctx.getLayerManager().getScreenSize();
        // The shorter screen side split into 8.2 cells; for example, a 1280x720 screen gives 720 /
        // 8.2 = 87.8, truncated to 87.
        int cellSize = (int) ((scrSize.getX() > scrSize.getY() ? scrSize.getY() : scrSize.getX()) / 8.2);

        // Backdrop centred on the screen, with a size derived from the screen size.
        Icon darkBack = new Icon(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 7), V2d.div(scrSize, 2), V2d.add(scrSize, 4));
        Icon backPicture = new Icon(ctx, new TextureInfo(CommonPack.FRAME_B));
        // The frame is 216x174 fortieths of a cell; with cellSize 87, integer division gives
        // 469x378.
        backPicture.getSpriteModel().setRequestedSize(new V2d(cellSize * 216 / 40, cellSize * 174 / 40));

        // Fixed header: index 0 is the building id, used only for INITIAL placement, and index 1
        // is the entity id used by the upgrade and remove packets. Indexes 2 to 4 hold progress,
        // maximum and level, and index 6 the type ordinal; index 7 starts the variable part.
        final int _buildingId = extData.get(0);
        final int entityId = extData.get(1);
        int progress = extData.get(2);
        int maxProgress = extData.get(3);
        int buildingLevel = extData.get(4);
        // An ordinal outside the enum range throws ArrayIndexOutOfBoundsException here.
        BuildingInfoType type = BuildingInfoType.values()[extData.get(6)];

        VerticalProgressBar verticalProgressBar = new VerticalProgressBar(ctx, maxProgress, 0);
        // The level is appended only above 1, so "Farm" at level 2 becomes "Farm 2".
        String _name = buildingLevel > 1 ? name + " " + buildingLevel : name;
        String wrappedName = ClientHelper.wrapText(12, _name);
        TextLabel textLabel = new TextLabel(ctx, new TextInfo(wrappedName, cellSize / 3, ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT, TextAlign.LEFT));

        // Zero progress is drawn as a full bar rather than as VerticalProgressBar's one-unit
        // sliver.
        if (progress == 0) verticalProgressBar.setProgress(maxProgress);
        else verticalProgressBar.setProgress(progress);
        // Called after setProgress; resize re-applies the stored progress, so the bar is laid out
        // with its real size.
        verticalProgressBar.resize(new V2d(cellSize * 41 / 40, cellSize * 101 / 40), new V2d(cellSize * 2.05, -cellSize * 0.75));

        String wrappedDescr = ClientHelper.wrapText(31, description);
        // Name and description line counts push the description and production rows down.
        int nameHNum = wrappedName.split("\n").length;
        int wrappedDescrHNum = wrappedDescr.split("\n").length;

        TextLabel textDescrLabel = new TextLabel(ctx, new TextInfo(wrappedDescr, cellSize / 4, -1, null, TextAlign.LEFT));

        Button closeButton = new Button(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 11), new V2d(cellSize * 2.15, (int) (cellSize * 1.61)));
        int closeBtnSize = (int) (cellSize * 0.89);
        closeButton.setSize(new V2d(closeBtnSize));
        // Clearing the popup layer removes the whole window, backdrop included.
        closeButton.setOnClickListener(() -> {
            ctx.getLayerManager().getPopupLayer().clear();
            return true;
        });
        ctx.getLayerManager().getPopupLayer().addPlayable(darkBack);
        darkBack.add(backPicture);
        // The bar is attached only when it has a value to show; the cost items are its children,
        // so they appear only with it.
        if (progress > 0 || maxProgress > 0) backPicture.add(verticalProgressBar);
        backPicture.add(closeButton);
        backPicture.add(textLabel);
        backPicture.add(textDescrLabel);
        int propInd = 0;
        for (Integer itemId : buildingCost.keySet()) {
            int itemCnt = buildingCost.get(itemId);
            // Counts above 999 use a smaller font (0.15 instead of 0.33 of a cell) so wider
            // numbers fit, for example 1500.
            double likePerc = itemCnt > 999 ? 0.15 : 0.33;
            int textSize = (int) (cellSize * likePerc);
            Number itemCntView = new Number(ctx, new V2d(0, cellSize * -0.6), itemCnt, FontType.BLACK, textSize, TextAlign.CENTER);
            Item item = itemManager.createItemById(itemId);
            ItemView itemView = new ItemView(ctx, item, false);
            itemView.getSpriteModel().setRequestedSize(new V2d((int) (cellSize * 0.8)));
            itemView.add(itemCntView);
            // Cost items stack downward 1.2 cells apart from +0.8 relative to the bar: 0.8, -0.4,
            // -1.6. Their order follows HashMap key iteration.
            itemView.setPosition(new V2d(0, cellSize * 0.8 - cellSize * 1.2 * propInd));
            verticalProgressBar.add(itemView);
            propInd++;
        }
        textLabel.getSpriteModel().setPosition(new V2d(cellSize * -2.55, cellSize * 2));
        // The description starts 0.3 cell lower per name line; two name lines give 1.8 - 0.6 = 1.2
        // cells.
        textDescrLabel.getSpriteModel().setPosition(new V2d(cellSize * -2.55, (int) (cellSize * 1.8 - cellSize * 0.3 * nameHNum)));

        // Damage section: its count sits at index 7 and one percentage follows per type from index
        // 8. Icon texture index i pairs the i-th percentage with the i-th damage texture, spaced
        // 0.7 cells apart from -1.2.
        int damTypesCnt = extData.get(7);
        int extInd = 8;
        for (int i = 0; i < damTypesCnt; i++) {
            V2d dPos = new V2d(cellSize * -1.2 + i * cellSize * 0.7, cellSize * -1.4);
            Icon damageIcon = new Icon(ctx, new TextureInfo(MMORTSPack.DAMAGE_TYPE, i), dPos, new V2d((int) (cellSize * 0.6)));
            TextInfo tinfo = new TextInfo(extData.get(extInd) + "%", (int) (cellSize * 0.25), ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT);
            tinfo.setAlign(TextAlign.CENTER);
            TextLabel damageTextLabel = new TextLabel(ctx, tinfo, V2d.add(dPos, new V2d(0 * cellSize, cellSize * -0.4)));
            backPicture.add(damageIcon);
            backPicture.add(damageTextLabel);
            extInd++;
        }
        //next is item production info;
        extInd++;
        int iEnt = extData.get(extInd - 1);//item entries
        for (int i = 0; i < iEnt; i++) {
            // Rows start below the name (0.35 cell per line) and the description (0.2 cell per
            // line), and each next row is 0.8 cell lower.
            int cellHpos = (int) (cellSize * 1.1 - cellSize * 0.35 * nameHNum - cellSize * 0.2 * wrappedDescrHNum - i * cellSize * 0.8);
            // Each row uses five ints plus two per output item; a wrong internalEntr shifts every
            // later read.
            int startitem = extData.get(extInd++);
            int additem = extData.get(extInd++);
            int addChance = extData.get(extInd++);
            int infoTime = extData.get(extInd++);
            int internalEntr = extData.get(extInd++);
            Item sitem = itemManager.createItemById(startitem);
            ItemView startitemView = new ItemView(ctx, sitem, false);
            startitemView.getSpriteModel().setRequestedSize(new V2d((int) (cellSize * 0.8)));
            startitemView.setPosition(new V2d(cellSize * -2.25, cellHpos));
            backPicture.add(startitemView);
            Number text = new Number(ctx, new V2d(cellSize * 0.24, cellSize * -0.20), additem, FontType.BLACK, (int) (cellSize * 0.33), TextAlign.LEFT);
            startitemView.add(text);
            // Production inputs and outputs are registered with this window as their
            // ItemsContainer; the cost items above are not.
            startitemView.setItemContainer(this);
            Icon arrow = new Icon(ctx, new TextureInfo(MMORTSPack.ARROW));

            arrow.setPosition(new V2d(cellSize * -1.2, cellHpos));
            arrow.getSpriteModel().setRequestedSize(new V2d(cellSize, cellSize * 0.5));
            backPicture.add(arrow);
            // The chance is in tenths of a percent, and values of 1000 or more get no label.
            // Integer division turns 255 into "25%".
            if (addChance < 1000) {
                TextInfo tinfo = new TextInfo((addChance / 10) + "%", (int) (cellSize * 0.25), ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT);
                tinfo.setAlign(TextAlign.CENTER);

                arrow.add(new TextLabel(ctx, tinfo, new V2d(cellSize * 0.1, cellSize * -0.2)));
            }
            // A positive duration in seconds is formatted by TextUtil and placed below the arrow.
            if (infoTime > 0) {
                TextInfo tinfo = new TextInfo(TextUtil.secondsToText(infoTime), (int) (cellSize * 0.25), ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT);
                tinfo.setAlign(TextAlign.CENTER);

                arrow.add(new TextLabel(ctx, tinfo, new V2d(cellSize * 0.1, cellSize * 0.4)));
            }
            for (int e = 0; e < internalEntr; e++) {
                int oitem = extData.get(extInd++);
                int oitemCnt = extData.get(extInd++);
                Item oitemEntity = itemManager.createItemById(oitem);
                ItemView oitemView = new ItemView(ctx, oitemEntity, false);
                oitemView.getSpriteModel().setRequestedSize(new V2d((int) (cellSize * 0.8)));
                // Output items sit one cell apart, starting at -0.35 cell.
                oitemView.setPosition(new V2d(cellSize * -0.35 + e * cellSize, cellHpos));
                oitemView.add(new Number(ctx, new V2d(cellSize * 0.24, cellSize * -0.20), oitemCnt, FontType.BLACK, (int) (cellSize * 0.33), TextAlign.LEFT));
                oitemView.setItemContainer(this);
                backPicture.add(oitemView);
            }
        }
        // Texture chosen by type ordinal, so the array needs one entry per BuildingInfoType
        // constant.
        Button actionButton = new Button(ctx, new TextureInfo(CommonPack.ACTION_BUTTONS, new int[]{2, 11, 10}[type.ordinal()]), new V2d(cellSize * -2.1, (int) (cellSize * -1.55)));
        actionButton.setSize(new V2d(closeBtnSize));
        backPicture.add(actionButton);
        actionButton.setOnClickListener(() -> {
            // The popup closes before any action, so the placement flow or the confirmation
            // conversation appears without it.
            ctx.getLayerManager().getPopupLayer().clear();
            if (type == BuildingInfoType.INITIAL)
                entityViewListener.onChooseBuildingPosition(_buildingId);
            else if (type == BuildingInfoType.UPGRADE)
                entityViewListener.sendPacket(new MMONetwork.PacketClanBuildingUpgradeV2(entityId));
            else if (type == BuildingInfoType.CURRENT) {
                ArrayList<Sentence> conversation = new ArrayList<>();
                String txt = ctx.getNotificationsManager().getString("remove_confirmation");
                conversation.add(new Sentence(false, txt));
                // The remove packet is sent only on confirmation; declining sends nothing.
                entityViewListener.showConversation(ctx, conversation, confirmed -> {
                    if (confirmed) {
                        entityViewListener.sendPacket(new MMONetwork.PacketRemoveEntityV2(entityId));
                    }
                });
            }
            return true;
        });

    }

    @Override
    public void itemClicked(ItemView itemView) {
        // The contents are copied before clear empties the live list, and re-adding the copy on
        // close restores this window with its existing objects.
        ArrayList oPopups = new ArrayList(ctx.getLayerManager().getPopupLayer().getContainedPlayables());
        ctx.getLayerManager().getPopupLayer().clear();
        new ItemDescription(ctx, itemManager, itemView, true, true, true).setOnClose(() -> {
            ctx.getLayerManager().getPopupLayer().getContainedPlayables().addAll(oPopups);
            return true;
        });
    }
}
