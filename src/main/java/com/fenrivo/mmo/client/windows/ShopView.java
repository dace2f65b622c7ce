/*
 * Shows the shop's stock and the player's backpack as two item rows, and turns a click on either
 * into a buy or sell offer in an item description. The view keeps its own copy of gold, free
 * backpack slots, and parallel id and price lists for each row. A trade first changes that copy
 * and sends the item's index to the server, and the server's refresh packets then replace the
 * copy. The constructor registers for those packets, and close must unregister them.
 */
package com.fenrivo.mmo.client.windows;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.GoldCounter;
import com.fenrivo.mmo.client.ItemView;
import com.fenrivo.mmo.client.PacketListener;
import com.fenrivo.mmo.client.SoundDefinitions;
import com.fenrivo.mmo.client.UIWindowListener;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.FontType;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.network.ItemAction;
import com.fenrivo.mmo.common.network.MMONetwork;

import java.util.ArrayList;

/**
 * A shop: its items in storage row 0, the backpack below the gold counter. Buying takes an item
 * out of the shop (PacketItemAction TAKE) and selling stores one into it (STORE), each with the
 * item's index in its list; the server answers with the refreshed lists.
 */
public class ShopView extends GameWindow implements PacketListener {
    private final EntityViewListener entityViewListener;
    private final GoldCounter goldCounter;
    /**
     * Row number the backpack was given after the gold counter; every later backpack redraw reuses
     * it.
     */
    private final int backpackRow;
    /**
     * The local balance. It is lowered on a buy or raised on a sell before the server answers,
     * then overwritten by PacketRefreshBackpackItemsV3.
     */
    private long gold;
    /**
     * Free backpack slots. They drop on a non-entity buy, rise on a sell, and are replaced by
     * PacketBackpackSize.
     */
    private int backpackSpace;
    /**
     * Each id list is parallel to its price list: the price at index i belongs to the item at
     * index i, and that index is what the server receives.
     */
    private ArrayList<Integer> backpackItemIds;
    private ArrayList<Integer> backpackPrices;
    private ArrayList<Integer> shopItemIds;
    private ArrayList<Integer> shopPrices;

    public ShopView(GameContext ctx, UIWindowListener listener, EntityViewListener entityViewListener, ClientItemManager itemManager, long gold,
                    ArrayList<Integer> backpackItemIds, ArrayList<Integer> shopItemIds, ArrayList<Integer> backpackPrices,
                    ArrayList<Integer> shopPrices, int backpackSpace) {
        super(ctx, listener, itemManager);
        this.entityViewListener = entityViewListener;
        this.gold = gold;
        this.backpackItemIds = backpackItemIds;
        this.backpackPrices = backpackPrices;
        this.shopItemIds = shopItemIds;
        this.shopPrices = shopPrices;
        this.backpackSpace = backpackSpace;
        addBackground();
        // The shop must be row 0, because itemClicked treats storage 0 as buying.
        setStorageItems(shopItemIds, shopPrices, 0, -1);
        // With slotSize 100 the counter is 30 in Omega and 85 elsewhere.
        goldCounter = new GoldCounter(ctx, gold, (int) (GS.isOmega() ? slotSize * 0.3 : slotSize * 0.85), false,
                GS.isOmega() ? FontType.OMEGA_BOLD : FontType.BLACK);
        backpackRow = addSpace(goldCounter, 0);
        setStorageItems(backpackItemIds, backpackPrices, backpackRow, backpackSpace);
        // All three packet types feed onReceivePacket, so the view stays live until close
        // unregisters it.
        entityViewListener.registerPacketListener(MMONetwork.PacketRefreshBackpackItemsV3.class, this);
        entityViewListener.registerPacketListener(MMONetwork.PacketRefreshShopItems.class, this);
        entityViewListener.registerPacketListener(MMONetwork.PacketBackpackSize.class, this);
    }

    @Override
    public void itemClicked(final ItemView itemView, final int storageId) {
        final ItemDescription itemDescription = new ItemDescription(ctx, itemManager, itemView, true, true, true);
        // Storage 0 is the shop row; every other storage id is taken as the backpack.
        final boolean buy = storageId == 0;
        Button buySellButton = createActionButton(buy ? "buy" : "sell", buy ? 0 : 1);
        itemDescription.addButton(buySellButton, 1);
        // buySellItem plays the sale sound itself, and only when a trade goes through.
        buySellButton.setClickSound(null);
        buySellButton.setOnClickListener(() -> {
            // The index is looked up when the button is pressed, so it matches the lists as they
            // stand at that moment.
            buySellItem(itemView, getItemIdx(itemView, storageId), buy);
            itemDescription.close();
            return true;
        });
    }

    private void buySellItem(ItemView itemView, int idx, boolean buy) {
        Item item = itemView.getItem();
        // An item not found in its list sends nothing and plays no sound.
        if (idx == -1) {
            return;
        }
        if (buy) {
            int price = shopPrices.get(idx);
            // A zero or negative price is refused with the same message as an unaffordable one.
            if (price <= 0 || gold < price) {
                ctx.getNotificationsManager().showNotification(ClientGS.NOT_ENOUGH_MONEY, ClientGS.NOTIFICATION_SHORT_TIME);
            } else if (!item.isEntity() && backpackSpace <= 0) {
                ctx.getNotificationsManager().showNotification(ClientGS.BACKPACK_IS_FULL, ClientGS.NOTIFICATION_SHORT_TIME);
            } else {
                // Entity items (pets, mounts) take no backpack slot.
                if (!item.isEntity()) {
                    backpackSpace--;
                }
                // Only the gold and the slot count change here. The shop and backpack rows keep
                // their items until the server's refresh packets arrive.
                gold -= price;
                goldCounter.setNumber(gold);
                ctx.getEffectsManager().playSound(SoundDefinitions.SELL.getName());
                entityViewListener.sendPacket(new MMONetwork.PacketItemAction(ItemAction.TAKE.ordinal(), item.getId(), idx, 1));
            }
        } else {
            // Selling frees the slot and credits the listed price at once.
            if (!item.isEntity()) {
                backpackSpace++;
            }
            // The price is read before the removal below, while idx still points at the sold item.
            gold += backpackPrices.get(idx);
            // idx is an int, so ArrayList.remove drops the element at that index, not an Integer
            // equal to it. Both lists lose the same position and stay aligned.
            backpackItemIds.remove(idx);
            backpackPrices.remove(idx);
            ctx.getEffectsManager().playSound(SoundDefinitions.SELL.getName());
            // This sends the index the item had before the local removal.
            entityViewListener.sendPacket(new MMONetwork.PacketItemAction(ItemAction.STORE.ordinal(), item.getId(), idx, 1));
            // Redrawing at once makes the sold item vanish and the gold rise before the server
            // replies.
            refreshBackpack(backpackItemIds, gold, backpackPrices);
        }
    }

    /**
     * Redraws the backpack row with the current free space and the counter.
     */
    private void refreshBackpack(ArrayList<Integer> backpackItemIds, long gold, ArrayList<Integer> prices) {
        this.backpackItemIds = backpackItemIds;
        this.backpackPrices = prices;
        this.gold = gold;
        // The free space comes from the field, not a parameter, so a caller must set backpackSpace
        // first.
        setStorageItems(backpackItemIds, backpackPrices, backpackRow, backpackSpace);
        goldCounter.setNumber(gold);
    }

    @Override
    public void onReceivePacket(Object packet) {
        if (packet instanceof MMONetwork.PacketRefreshBackpackItemsV3) {
            MMONetwork.PacketRefreshBackpackItemsV3 refresh = (MMONetwork.PacketRefreshBackpackItemsV3) packet;
            // This replaces the items, prices and gold, but leaves the free-space count as it was.
            refreshBackpack(refresh.items, refresh.gold, refresh.prices);
        } else if (packet instanceof MMONetwork.PacketRefreshShopItems) {
            MMONetwork.PacketRefreshShopItems refresh = (MMONetwork.PacketRefreshShopItems) packet;
            shopItemIds = refresh.items;
            shopPrices = refresh.prices;
            setStorageItems(shopItemIds, shopPrices, 0, -1);
        } else if (packet instanceof MMONetwork.PacketBackpackSize) {
            // Only the slot count changes; the current lists are redrawn with it.
            backpackSpace = ((MMONetwork.PacketBackpackSize) packet).freeSpace;
            refreshBackpack(backpackItemIds, gold, backpackPrices);
        }
    }

    @Override
    public void close() {
        // Stops the refresh packets from redrawing this view once it is gone.
        entityViewListener.unregisterPacketListener(this);
        super.close();
    }
}
