/*
 * Shows the player's backpack as a grid of five columns, split into pages, with a frame for the
 * selected item's details and a frame of action buttons. The constructor asks the server for the
 * backpack. Each refresh packet replaces the id list and the gold amount, and show builds one page
 * of views from that list. Clicking an item fills both frames. The buttons send item packets with
 * the item's backpack index and, for use and take, remove the view at once. The page number is
 * static, so it is kept across rebuilds and shared by all instances.
 */
package com.fenrivo.mmo.client.panels;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientHelper;
import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.GoldCounter;
import com.fenrivo.mmo.client.Gravepack;
import com.fenrivo.mmo.client.ItemView;
import com.fenrivo.mmo.client.ItemsContainer;
import com.fenrivo.mmo.client.PacketListener;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.omega.OmegaPack;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.FontType;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.TextButton;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.model.SpriteModel;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.client.windows.ItemDescription;
import com.fenrivo.mmo.common.items.CommonItemParam;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.network.ItemAction;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.network.RequestType;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.TextUtil;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;

import java.util.ArrayList;

public class BackpackContent extends TabContent implements ItemsContainer, PacketListener {

    /**
     * Views for the current page only, in the same order as their ids in backpackItems, so a
     * view's index here plus the page offset gives its backpack index.
     */
    private final ArrayList<ItemView> items = new ArrayList<>();
    /**
     * Buttons for the selected item; they are added to the window layer, so hideActionButtons
     * removes them from that layer one by one.
     */
    private final ArrayList<Button> actionButtons = new ArrayList<>();
    /**
     * Ids of every item across all pages, replaced as a whole by each refresh packet; the grid
     * shows only the current page's slice.
     */
    private ArrayList<Integer> backpackItems = new ArrayList<>();
    private final ClientItemManager itemManager;
    private final EntityViewListener entityViewListener;
    /**
     * Static, so the chosen page survives rebuilds of this panel and is shared by every instance.
     */
    private static int page = 0;
    private Icon itemFrame;
    /**
     * Gold from the last refresh packet; it stays 0 until the first packet arrives.
     */
    private long gold;
    private Icon buttonsFrame;
    private final Gravepack gravepack;

    public BackpackContent(final GameContext ctx, final ClientItemManager itemManager,
                           final EntityViewListener entityViewListener, final Gravepack gravepack) {
        super(ctx);
        this.itemManager = itemManager;
        this.entityViewListener = entityViewListener;
        this.gravepack = gravepack;

        // The reply is handled by onReceivePacket, which show registers and hide unregisters.
        entityViewListener.sendPacket(new MMONetwork.PacketRequestInfo(RequestType.GET_BACKPACK.ordinal()));
    }

    @Override
    public void hide() {
        super.hide();
        entityViewListener.unregisterPacketListener(this);
    }

    @Override
    public void show(final int slotSize, final int topAreaSize) {
        super.show(slotSize, topAreaSize);
        // Textures are sized for 64-pixel slots, so a 96-pixel slot scales them by 1.5.
        final double scale = slotSize / 64D;

        // Views from an earlier show are dropped before the current page is built again.
        items.clear();
        entityViewListener.registerPacketListener(MMONetwork.PacketRefreshBackpackItemsV2.class, this);

        // Rounded up, so a partly filled last page counts: capacity 50 with 20 per page gives 3 pages.
        // A page left over from a smaller capacity is reset to the first.
        final int maxPages = (entityViewListener.getCapacity() + ClientGS.settings.BACKPACK_CAPACITY - 1) / ClientGS.settings.BACKPACK_CAPACITY;
        if (page >= maxPages) {
            page = 0;
        }

        final Icon background = new Icon(ctx,
                new TextureInfo(OmegaPack.BACKPACK_GRID), ConstantV2d.V0,false);
        background.getSpriteModel().scale(scale);

        itemFrame = new Icon(ctx,
                new TextureInfo(OmegaPack.FRAME), ConstantV2d.V0,false);
        itemFrame.getSpriteModel().scale(scale);

        buttonsFrame = new Icon(ctx,
                new TextureInfo(OmegaPack.FRAME), ConstantV2d.V0,false);
        buttonsFrame.getSpriteModel().scale(scale);

        final V2d screenSize = getScreenSize();
        // The vertical layout puts the grid above both frames, one left and one right of centre;
        // the other layout puts the grid right of centre and stacks both frames to its left,
        // measured from the grid's actual position.
        if (isVertical()) {
            background.setPosition(new V2d(screenSize.getX() / 2, (int) (screenSize.getY() - topAreaSize - slotSize * 3.9)));
            itemFrame.setPosition(new V2d((int) (screenSize.getX() / 2 - slotSize * 1.27), (int) (screenSize.getY() - topAreaSize - slotSize * 0.94)));
            buttonsFrame.setPosition(new V2d((int) (screenSize.getX() / 2 + slotSize * 1.27), (int) (screenSize.getY() - topAreaSize - slotSize * 0.94)));
        }else {
            background.setPosition(new V2d((int) (screenSize.getX() / 2 + slotSize * 1.3),
                    (int) (screenSize.getY() - topAreaSize - slotSize * 2.1)));

            final V2d backgroundPos = background.getSpriteModel().getPosition().toV2d();
            itemFrame.setPosition(new V2d((int) (backgroundPos.getX() - slotSize * 3.9), (int) (backgroundPos.getY() + slotSize * 1.18)));
            buttonsFrame.setPosition(new V2d((int) (backgroundPos.getX() - slotSize * 3.9), (int) (backgroundPos.getY() - slotSize * 0.6)));
        }

        final V2d backgroundPos = background.getSpriteModel().getPosition().toV2d();
        // Centre of the top-left slot, about two slots left of and 1.5 slots above the grid
        // centre; later slots are offset from it.
        final V2d topPos = new V2d((int) (backgroundPos.getX() - 1.965 * slotSize), (int) (backgroundPos.getY() + 1.48 * slotSize));

        add(itemFrame);
        add(buttonsFrame);

        add(background);
        // Walks only the current page's slice: with 20 per page, page 1 covers indices 20 to 39,
        // and the loop stops early if the list is shorter.
        for (int i = page * ClientGS.settings.BACKPACK_CAPACITY; i < backpackItems.size()
                && i < (page + 1) * ClientGS.settings.BACKPACK_CAPACITY; i++) {

            // Five columns per row, so page position 7 lands in column 2 of row 1.
            final int x = (i - page * ClientGS.settings.BACKPACK_CAPACITY) % 5;
            final int y = (i - page * ClientGS.settings.BACKPACK_CAPACITY) / 5;
            final Item item = itemManager.createItemById(backpackItems.get(i));
            final ItemView icon = new ItemView(ctx, item, false);
            icon.resize(new V2d(slotSize));
            // Slots step by 0.985 of a slot size, and each row gets a smaller y than the one
            // before it.
            icon.setPosition(V2d.add(topPos, (int) (x * slotSize * 0.985), (int) (-y * slotSize * 0.985)));
            add(icon);
            icon.setItemContainer(this);
            items.add(icon);

        }

        // The gold counter and the page label share a font of 30 percent of the slot size.
        final int goldFontSize = (int) (slotSize * 0.3);
        final GoldCounter goldCounter;
        if(isVertical()) {
            goldCounter = new GoldCounter(ctx, gold, goldFontSize, false, FontType.OMEGA_BOLD);
            goldCounter.getSpriteModel().setPosition(V2d.add( background.getSpriteModel().getPosition(), (int)(-2.3 * slotSize), (int)(-2.3 * slotSize)));
        }else {
            goldCounter = new GoldCounter(ctx, gold, goldFontSize, false, FontType.OMEGA_BOLD);
            goldCounter.getSpriteModel().setPosition(V2d.add( background.getSpriteModel().getPosition(), -5 * slotSize, (int)(-1.8 * slotSize)));
        }
        add(goldCounter);

        final Button prevPage = new Button(ctx, new TextureInfo(CommonPack.ARROWS, 11));
        final Button nextPage = new Button(ctx, new TextureInfo(CommonPack.ARROWS, 9));
        nextPage.getSpriteModel().setRequestedSize(new V2d((int)(slotSize * 0.4)));
        prevPage.getSpriteModel().setRequestedSize(new V2d((int)(slotSize * 0.4)));


        if(isVertical()) {
            nextPage.setPosition(V2d.add(background.getSpriteModel().getPosition(), (int)(2.3 * slotSize), (int)(-2.3 * slotSize)));
        }else {
            nextPage.setPosition(V2d.add(goldCounter.getSpriteModel().getPosition(), (int) (2.3 * slotSize), 0));
        }
        // The label counts pages from 1, so internal page 0 shows as 1 of maxPages.
        final PageLabel pageLabel = new PageLabel(ctx, goldFontSize, page + 1, maxPages,
                V2d.add(nextPage.getSpriteModel().getPosition(), (int)(-slotSize * 0.48), (int)(-slotSize * 0.0)));
        prevPage.setPosition(V2d.add(nextPage.getSpriteModel().getPosition(), -slotSize, 0));
        add(prevPage);
        add(pageLabel);
        add(nextPage);
        // The arrows clamp instead of wrapping: previous stops at page 0 and next stops at
        // maxPages - 1. refresh is called even when the page did not change.
        prevPage.setOnClickListener(() -> {
            if (page > 0) {
                page--;
            }
            refresh();
            return true;
        });

        nextPage.setOnClickListener(() -> {
            if (page + 1 < maxPages) {
                page++;
            }
            refresh();
            return true;
        });
        // Selects the first item so its details and buttons are shown; an empty page leaves both
        // frames empty.
        if(items.size() > 0) {
            itemClicked(items.get(0));
        }
    }

    private void removeItemView(final ItemView itemView) {
        // The cast to Integer makes List.remove remove by value, the first matching id, not remove
        // by index.
        backpackItems.remove((Integer) itemView.getItem().getId());
        items.remove(itemView);
        ctx.getLayerManager().getWindowLayer().remove(itemView);

        hideActionButtons();
        hideItemFrame();

        // More items than one page holds: rebuild so the following items shift in
        if (backpackItems.size() + 1 > ClientGS.settings.BACKPACK_CAPACITY) {
            refresh();
        }
    }

    /**
     * Rebuilds both frames for the clicked item. Each button closes over this itemView, so its
     * index is looked up when the button is clicked, not when it is made.
     */
    @Override
    public void itemClicked(final ItemView itemView) {
        // Borders are cleared first, so only the clicked item has one.
        for (final ItemView iconSprite : items) {
            iconSprite.removeBorder();
        }
        itemView.addBorder(new TextureInfo(CommonPack.ITEM_FRAME));

        hideItemFrame();
        hideActionButtons();

        final String name = TextUtil.wrapText(itemView.getItem().getName(), 20);

        final TextLabel itemName = new TextLabel(ctx, new TextInfo(name, (int) (slotSize * 0.18),
                ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT, TextAlign.LEFT), ConstantV2d.V0);
        itemName.getSpriteModel().setContainsRelativePositioning(true);
        itemName.getSpriteModel().setPosition(new V2d(-slotSize * 1.1, (int)(slotSize * 0.7)));
        itemName.getSpriteModel().getTextInfo().setSpaceBetweenLines(-0.2f);

        final ArrayList<TextLabel> infoTextItemParam = new ArrayList<>();

        // Five parameter lines, each 0.21 of a slot below the one before, starting at 0.3 slot.
        // addDescription fills them and returns how many it used.
        for (int j = 0; j < 5; j++) {
            final TextLabel itemParam = new TextLabel(ctx, new TextInfo("", (int) (slotSize * 0.17),
                    ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT));
            infoTextItemParam.add(itemParam);
            itemParam.getSpriteModel().setPosition(new V2d(-slotSize * 1.1, (int)(slotSize * 0.3 - slotSize * j * 0.21)));
        }

        final ArrayList<String> itemParameters = ItemDescription.printItemParameters(itemView.getItem(),
                ctx.getNotificationsManager());
        final int paramCnt = ItemDescription.addDescription(ctx, itemManager, infoTextItemParam, itemParameters, itemView.getItem(), true, true, true);
        // If no parameter line was filled, the description is shown in that area instead; an item
        // with neither shows only its name.
        if (paramCnt == 0) {
            if (itemView.getItem().hasParam(CommonItemParam.DESCRIPTION)) {
                // A line holds 13 wide characters or 26 others.
                final int maxLetters = ClientHelper.wideCharacters(itemView.getItem().getParamValue(CommonItemParam.DESCRIPTION).toString()) ? 13 : 26;
                final String[] itemDesc = TextUtil.wrapText(itemView.getItem().getParamValue(CommonItemParam.DESCRIPTION).getText(), maxLetters).split("\n");
                final StringBuilder itemDescText = new StringBuilder();
                for (int i = 0; i < itemDesc.length && i < 6; i++) {
                    if (i == 5 && itemDesc.length > 6) {
                        itemDescText.append("[...]");
                    } else {
                        itemDescText.append(itemDesc[i]).append("\n");
                    }
                }
                final TextInfo descriptionInfo = new TextInfo(itemDescText.toString(), (int) (slotSize * 0.17),
                        ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT, TextAlign.LEFT);
                descriptionInfo.setSpaceBetweenLines(-0.2f);
                final TextLabel descriptionLabel = new TextLabel(ctx, descriptionInfo, ConstantV2d.V0);
                descriptionLabel.getSpriteModel().setContainsRelativePositioning(true);
                descriptionLabel.getSpriteModel().setPosition(new V2d((int) (-slotSize * 1.1), (int) (slotSize * 0.3)));
                itemFrame.add(descriptionLabel);
            }
        } else {
            // Only the labels that addDescription filled are attached; the rest are never added.
            for (int i = 0; i < paramCnt; i++) {
                itemFrame.add(infoTextItemParam.get(i));
            }
        }

        // A second view of the same item, used by the info window and the scavenge packet, so the
        // icon in the grid keeps its border and position.
        final ItemView clonedItem = new ItemView(ctx, itemView.getItem(), false);
        clonedItem.resize(new V2d(slotSize));
        clonedItem.setPosition(new V2d((int) (-slotSize * 0.8), -slotSize / 4));

        // Items the hero can wear get a wear button, and other items with CAN_USE get a use button
        // in the same spot, so at most one of them appears.
        if (isPlayerItem(itemView.getItem())) {
            Button wearButton = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS,
                    itemView.getItem().hasParam(CommonItemParam.SUBTYPE) ? 8 : 0));
            wearButton.setSize(new V2d((int) (slotSize * 0.5)));
            wearButton.setPosition(V2d.add(buttonsFrame.getSpriteModel().getPosition(),(int) (-slotSize * 0.8), (int)(-slotSize * 0.35)));
            actionButtons.add(wearButton);
            add(wearButton);

            // Items with a SUBTYPE also get a second wear button to its right, which passes second
            // = true.
            if (itemView.getItem().hasParam(CommonItemParam.SUBTYPE)) {
                Button wearButton2 = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, 9));
                wearButton2.setSize(new V2d((int) (slotSize * 0.5)));
                wearButton2.setPosition(V2d.add(buttonsFrame.getSpriteModel().getPosition(), (int)(-slotSize * -0.0), (int)(-slotSize * 0.35)));
                actionButtons.add(wearButton2);
                add(wearButton2);

                wearButton2.setOnClickListener(() -> {
                    wearItem(itemView, true);
                    return true;
                });

            }
            wearButton.setOnClickListener(() -> {
                wearItem(itemView, false);
                return true;
            });


        } else if (itemView.getItem().hasParam(CommonItemParam.CAN_USE)) {
            Button actionButton = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS,
                    itemView.getItem().getParam(CommonItemParam.CAN_USE) + 11 - 1));
            actionButton.setSize(new V2d((int) (slotSize * 0.5)));

            actionButton.setPosition(V2d.add(buttonsFrame.getSpriteModel().getPosition(),(int) (-slotSize * 0.8), (int)(-slotSize * 0.35)));
            actionButtons.add(actionButton);
            add(actionButton);

            actionButton.setOnClickListener(() -> {
                final int itemId = itemView.getItem().getId();
                // Sends a count of 1 with the item's backpack index, then removes the view
                // straight after sending.
                entityViewListener.sendPacket(new MMONetwork.PacketItemAction(ItemAction.USE.ordinal(), itemId, getItemIdx(itemView), 1));
                removeItemView(itemView);
                return true;
            });
        }


        // The take, more-info and scavenge buttons are added for every selected item.
        final Button takeButton = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, 2));
        takeButton.setSize(new V2d((int) (slotSize * 0.5)));
        takeButton.setPosition(V2d.add(buttonsFrame.getSpriteModel().getPosition(),(int) (-slotSize * 0.8), (int)(slotSize * 0.35)));
        actionButtons.add(takeButton);
        add(takeButton);

        takeButton.setOnClickListener(() -> {
            final int itemId = itemView.getItem().getId();
            // Take sends -1 as the count, then adds the id to the gravepack and removes the view
            // from this grid.
            entityViewListener.sendPacket(new MMONetwork.PacketItemAction(ItemAction.TAKE.ordinal(),
                    itemId, getItemIdx(itemView), -1));
            gravepack.addItem(itemId);
            removeItemView(itemView);
            return true;
        });

        final Button moreInfoButton = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, 4));
        moreInfoButton.setSize(new V2d((int) (slotSize * 0.5)));
        moreInfoButton.setPosition(V2d.add(buttonsFrame.getSpriteModel().getPosition(), 0, (int)(slotSize * 0.35)));
        actionButtons.add(moreInfoButton);
        add(moreInfoButton);

        moreInfoButton.setOnClickListener(() -> {
            // The use button is added to the window only for CAN_USE items, at position 1. It
            // sends the same USE packet as the action button, removes the view and closes the
            // window.
            final ItemDescription additionalInfo = new ItemDescription(ctx, itemManager, clonedItem, true, true, true);
            if (itemView.getItem().hasParam(CommonItemParam.CAN_USE)) {
                final Button use = new TextButton(ctx,
                        new TextureInfo(CommonPack.TEXT_BUTTONS, 0),
                        new TextInfo(ctx.getNotificationsManager().getString("use"),
                                UIHelper.getIconSize().getX() / 3, 0xff000000, ClientGS.settings.DEFAULT_BOLD_FONT));
                additionalInfo.addButton(use, 1);

                use.setOnClickListener(() -> {
                    final int itemId = itemView.getItem().getId();
                    entityViewListener.sendPacket(new MMONetwork.PacketItemAction(ItemAction.USE.ordinal(),
                            itemId, getItemIdx(itemView), 1));
                    removeItemView(itemView);
                    additionalInfo.close();
                    return true;
                });
            }

            return true;
        });


        final Button scavengeButton = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, 3));
        scavengeButton.setSize(new V2d((int) (slotSize * 0.5)));
        scavengeButton.setPosition(V2d.add(buttonsFrame.getSpriteModel().getPosition(),(int) (slotSize * 0.8), (int)(slotSize * 0.35)));
        actionButtons.add(scavengeButton);
        add(scavengeButton);

        scavengeButton.setOnClickListener(() -> {
            // Scavenge only sends the packet; the view stays until a refresh packet changes
            // backpackItems.
            entityViewListener.sendPacket(new MMONetwork.PacketScavengeItem(clonedItem.getItem().getId()));
            return true;
        });


        itemFrame.add(itemName);

    }

    /**
     * Example: page 2, 20 per page, third view on the page gives 2 * 20 + 2 = 42. This needs items
     * to match the page slice in order; a view that is not in items gives indexOf's -1.
     */
    private int getItemIdx(final ItemView itemView) {
        return page * ClientGS.settings.BACKPACK_CAPACITY + items.indexOf(itemView);
    }

    /**
     * Hides the selection but keeps the view; the grid changes only when a refresh packet arrives.
     */
    private void wearItem(final ItemView itemView, final boolean second) {
        hideActionButtons();
        hideItemFrame();
        final int itemId = itemView.getItem().getId();
        if (itemView.getItem().hasParam(CommonItemParam.SUBTYPE)) {
            // onChangeWeapon gets slot 1 from the second wear button and slot 0 from the first.
            entityViewListener.onChangeWeapon(itemId, second ? 1 : 0);
        }

        if(second) {
            entityViewListener.sendPacket(new MMONetwork.PacketItemAction(ItemAction.WEAR2.ordinal(), itemId, getItemIdx(itemView), 1));
        }else {
            entityViewListener.sendPacket(new MMONetwork.PacketItemAction(ItemAction.WEAR.ordinal(), itemId, getItemIdx(itemView), 1));
        }
    }

    private void hideItemFrame() {
        // Removes the name and description labels added to itemFrame; the frame icon itself stays.
        itemFrame.getContainedPlayables().clear();
    }

    private boolean isPlayerItem(final Item item) {
        if (!item.hasParam(CommonItemParam.PLAYER_SLOT)) {
            return false;
        }
        // An item needs a PLAYER_SLOT. An item without LEVEL always passes, while an item with
        // LEVEL 10 passes only for a hero at level 10 or higher.
        return (!item.hasParam(CommonItemParam.LEVEL)) || item.getParam(CommonItemParam.LEVEL) <= entityViewListener.getHero().getLevel();
    }

    private void hideActionButtons() {
        for (final Button entity : actionButtons) {
            ctx.getLayerManager().getWindowLayer().remove(entity);
        }
        // The list is cleared once the buttons are off the layer, so the next selection starts
        // empty.
        actionButtons.clear();
    }

    @Override
    public void onReceivePacket(final Object packetInfo) {
        if (packetInfo instanceof MMONetwork.PacketRefreshBackpackItemsV2) {
            final MMONetwork.PacketRefreshBackpackItemsV2 packet = (MMONetwork.PacketRefreshBackpackItemsV2) packetInfo;
            // The whole list is replaced and the page number is not checked here; show resets a
            // page that is out of range.
            backpackItems = packet.items;
            gold = packet.gold;
            // A hidden panel gets no refresh; the new data is used the next time show runs.
            if (isVisible()) {
                refresh();
            }
        }
    }

    @Override
    public void fling(final V2d direc, final V2d velocity) {
        L.d("direc=" + direc);

        // Only horizontal swipes longer than 80 units turn the page.
        if(Math.abs(direc.getX()) > 80) {
            // Here maxPages is the last page index, not the page count: capacity 50 with 20 per
            // page gives ceil(2.5) - 1 = 2.
            final int maxPages = (int)Math.ceil((float)entityViewListener.getCapacity() / ClientGS.settings.BACKPACK_CAPACITY) - 1;
            // With a single page, whose last index is 0, swipes do nothing.
            if (maxPages > 0) {
                // A swipe to the right goes back a page. Unlike the arrows, swipes wrap: past the
                // last page goes to page 0, and before page 0 goes to the last page.
                if (direc.getX() > 0) {
                    page--;
                } else {
                    page++;
                }

                if (page > maxPages) {
                    page = 0;
                } else if (page < 0) {
                    page = maxPages;
                }
                refresh();
            }
        }
    }
}
