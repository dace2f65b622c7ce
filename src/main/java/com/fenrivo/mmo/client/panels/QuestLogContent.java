/*
 * Shows one quest log entry per page inside a framed tab, asking the server for the quest log on
 * construction and adding each received quest log packet as a new page. show registers for quest
 * log packets and lays out the frame, caption and paging buttons. It then renders the current
 * page's text, with any item references pulled out into a clickable grid of item views below it;
 * hide unregisters the listener. A packet that arrives while the tab is visible triggers refresh,
 * which rebuilds the whole page. Clicking an item either asks the server for entity info or opens
 * an item description window.
 */
package com.fenrivo.mmo.client.panels;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientHelper;
import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.Conversation;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.ItemView;
import com.fenrivo.mmo.client.ItemViewsAndTxt;
import com.fenrivo.mmo.client.ItemsContainer;
import com.fenrivo.mmo.client.PacketListener;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.client.windows.ItemDescription;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.network.RequestType;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;

import java.util.ArrayList;

public class QuestLogContent extends PageTabContent implements PacketListener, ItemsContainer {

    private final EntityViewListener entityViewListener;
    private final ClientItemManager itemManager;
    /**
     * Pages of quest text in arrival order; page indexes into this list, and entries are only ever
     * appended.
     */
    private final ArrayList<String> quests = new ArrayList<>();

    public QuestLogContent(GameContext ctx, EntityViewListener entityViewListener, ClientItemManager itemManager) {
        super(ctx, new Button(ctx, GS.isOmega() ? new TextureInfo(CommonPack.ARROWS, 1) : new TextureInfo(CommonPack.UI_CONTROLLS, 4)),
                new Button(ctx, GS.isOmega() ? new TextureInfo(CommonPack.ARROWS, 3) : new TextureInfo(CommonPack.UI_CONTROLLS, 5)));
        this.entityViewListener = entityViewListener;
        this.itemManager = itemManager;
        // Sent once per instance; replies are handled only while the listener registered in show
        // is active.
        entityViewListener.sendPacket(new MMONetwork.PacketRequestInfo(RequestType.GET_QUEST_LOG.ordinal()));
    }

    @Override
    public void hide() {
        super.hide();
        entityViewListener.unregisterPacketListener(this);
    }

    @Override
    public void show(int slotSize, int margin) {
        entityViewListener.registerPacketListener(MMONetwork.PacketQuestLog.class, this);

        // Last valid page index: three quests give 2, and with none it is -1, in which case the
        // no_quests string is shown instead. It is set before super.show is called.
        this.pagesCount = quests.size() - 1;

        this.slotSize = slotSize;
        this.margin = margin;

        addFrame();
        addCaption(ctx.getNotificationsManager().getString("quest_log"));
        super.show(slotSize, margin);

        V2d framePos = this.frame.getSpriteModel().getPosition().toV2d();
//windowPosition------------------------------------
        final int y = isVertical() ? (int) (framePos.getY() + slotSize * 2.9) : (int) (framePos.getY() + slotSize * 1.6);
        V2d windowPosition = isVertical() ? new V2d(framePos.getX() - slotSize * 2, framePos.getY() + slotSize * 2.6) :
                new V2d((int) (framePos.getX() - slotSize * 3.5), (int) (framePos.getY() + slotSize * 1.3));
        // MMORTS changes only the portrait text origin (4.6 instead of 2.6 slot sizes); its
        // landscape value equals the default.
        if (GS.isMMORTS()) {
            if (isVertical()) {
                windowPosition = new V2d(framePos.getX() - slotSize * 2, framePos.getY() + slotSize * 4.6);
            } else {
                windowPosition = new V2d((int) (framePos.getX() - slotSize * 3.5), (int) (framePos.getY() + slotSize * 1.3));
            }
        }
//buttons-------------------------------------------	
        nextButton.setPosition(new V2d((int) (framePos.getX() + slotSize * (isVertical() ? 2.2 : 3.6)), y));
        prevButton.setPosition(new V2d((int) (framePos.getX() - slotSize * (isVertical() ? 2.2 : 3.6)), y));
        prevButton.setSize(new V2d(slotSize / 2));
        nextButton.setSize(new V2d(slotSize / 2));
//quest text--------------------------------------------
        final String msg = quests.size() > 0 ? quests.get(page) : ctx.getNotificationsManager().getString("no_quests");
        // Splits item references out of the message: txt.txt is the remaining text and itemViews
        // holds the items to draw separately.
        final ItemViewsAndTxt txt = Conversation.extractItemsFromText(ctx, msg, false);
        
        // Wrap width is 33 in portrait and 66 in landscape; the wrapped text is also what gets
        // measured, so the item grid starts right below it.
        final String questTxt = ClientHelper.wrapText((isVertical() ? 33 : 66), txt.txt);
        add(new TextLabel(ctx, new TextInfo(questTxt, slotSize / 5, ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT), windowPosition));
        final V2f textSize = ctx.getGameListener().measureText(questTxt, ClientGS.settings.DEFAULT_FONT, slotSize / 5);
        
        // Items fill a grid four wide. For example, the sixth item (i=5) lands at col 1, row 1, so
        // x = window x + 0.3s + s and y = window y - text height - s - 0.7s, where s is the slot
        // size.
        int row = 0, col = 0;
        for (int i = 0; i < txt.itemViews.size(); i++) {
            ItemView v = txt.itemViews.get(i);
            v.setPosition(new V2d(windowPosition.getX() + slotSize * 0.3 + (col * slotSize),
                    windowPosition.getY() - textSize.getY() - (row * slotSize) - slotSize * 0.7));
            v.scale(-slotSize);
            // Routes clicks on this item back to itemClicked.
            v.setItemContainer(this);
            add(v);
            col++;
            if (col % 4 == 0) {
                row++;
                col = 0;
            }
        }
    }

    @Override
    public void onReceivePacket(Object p) {
        if (p instanceof MMONetwork.PacketQuestLog) {
            MMONetwork.PacketQuestLog packetQuestLog = (MMONetwork.PacketQuestLog) p;
            // Each packet adds a page rather than replacing the list.
            quests.add(packetQuestLog.questLog);
            // refresh is hide then show, so the page count and content are rebuilt; while the tab
            // is hidden the new quest waits for the next show.
            if (isVisible()) {
                refresh();
            }
        }
    }

    @Override
    public void itemClicked(ItemView itemView) {
        if (itemView.getItem().isEntity()) {
            // Entities are looked up on the server by their negated core id instead of opening a
            // local description.
            entityViewListener.sendPacket(new MMONetwork.PacketGetInfoV2(-itemView.getItem().getCoreId()));
        } else {
            new ItemDescription(ctx, itemManager, itemView, true, true, true);
        }
    }
}
