package com.fenrivo.mmo.client.windows;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.GoldCounter;
import com.fenrivo.mmo.client.ItemView;
import com.fenrivo.mmo.client.PacketListener;
import com.fenrivo.mmo.client.TextInputType;
import com.fenrivo.mmo.client.UIWindowListener;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.FontType;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.items.ItemPriceCount;
import com.fenrivo.mmo.common.network.ItemAction;
import com.fenrivo.mmo.common.network.MMONetwork;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The owner's view of a player shop: the shop's storage in row 0 with each item's sale price, and
 * below the shop's gold the owner's items that can go into it, with the price the shop buys them
 * at. Taking and storing move one item (PacketItemAction TAKE or STORE, with its index). The price
 * lists are edited here and sent back whole in a PacketManageShop; a price of 0 drops the item
 * from its list.
 */
public class ManageShopWindow extends GameWindow implements PacketListener {
    private final EntityViewListener entityViewListener;
    private final GoldCounter goldCounter;
    private int backpackRow;
    private ArrayList<Integer> availableItems;
    private ArrayList<Integer> storageItems;
    private int freeSpace;
    private long gold;
    private ArrayList<ItemPriceCount> sellItems;
    private ArrayList<ItemPriceCount> buyItems;

    public ManageShopWindow(GameContext ctx, UIWindowListener listener, EntityViewListener entityViewListener, ClientItemManager itemManager,
                            ArrayList<Integer> availableItems, ArrayList<Integer> storageItems, int freeSpace, long gold,
                            ArrayList<ItemPriceCount> sellItems, ArrayList<ItemPriceCount> buyItems) {
        super(ctx, listener, itemManager);
        this.entityViewListener = entityViewListener;
        addBackground();
        goldCounter = new GoldCounter(ctx, gold, (int) (GS.isOmega() ? slotSize * 0.3 : slotSize * 0.85), false,
                GS.isOmega() ? FontType.OMEGA_BOLD : FontType.BLACK);
        update(availableItems, storageItems, freeSpace, gold, sellItems, buyItems);
        entityViewListener.registerPacketListener(MMONetwork.PacketManageShop.class, this);
        entityViewListener.registerPacketListener(MMONetwork.PacketHouseGold.class, this);
    }

    private void update(ArrayList<Integer> availableItems, ArrayList<Integer> storageItems, int freeSpace, long gold,
                        ArrayList<ItemPriceCount> sellItems, ArrayList<ItemPriceCount> buyItems) {
        this.availableItems = availableItems;
        this.storageItems = storageItems;
        this.freeSpace = freeSpace;
        this.gold = gold;
        this.sellItems = sellItems;
        this.buyItems = buyItems;
        goldCounter.setNumber(gold);
        showItems();
    }

    private void showItems() {
        setStorageItems(storageItems, getPrices(storageItems, sellItems), 0, freeSpace);
        if (backpackRow == 0) {
            // The space row is known once the first storage is shown.
            backpackRow = addSpace(goldCounter, 0);
        }
        setStorageItems(availableItems, getPrices(availableItems, buyItems), backpackRow, -1);
    }

    /**
     * The listed price of each item, 0 for one not in the list.
     */
    private static ArrayList<Integer> getPrices(ArrayList<Integer> items, ArrayList<ItemPriceCount> priceList) {
        ArrayList<Integer> prices = new ArrayList<>();
        for (int itemId : items) {
            int price = 0;
            for (ItemPriceCount itemPriceCount : priceList) {
                if (itemPriceCount.itemId == itemId) {
                    price = itemPriceCount.price;
                }
            }
            prices.add(price);
        }
        return prices;
    }

    @Override
    public void itemClicked(final ItemView itemView, final int storageId) {
        final ItemDescription itemDescription = new ItemDescription(ctx, itemManager, itemView, true, true, true);
        final boolean inShop = storageId == 0;
        // Frames 7 and 6 are take and store, 1 and 0 sell and buy.
        Button move = createActionButton(inShop ? "take" : "store", inShop ? 7 : 6);
        Button price = createActionButton(inShop ? "sell" : "buy", inShop ? 1 : 0);
        itemDescription.addButton(move, 0);
        itemDescription.addButton(price, 2);
        move.setOnClickListener(() -> {
            moveItem(itemView, storageId);
            itemDescription.close();
            return true;
        });
        price.setOnClickListener(() -> {
            final int itemId = itemView.getItem().getId();
            ctx.getGameListener().showTextInput(TextInputType.NUMBER, text -> {
                try {
                    setPrice(inShop ? sellItems : buyItems, itemId, Integer.parseInt(text), inShop ? Collections.frequency(storageItems, itemId) : freeSpace);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }, ctx.getNotificationsManager().getString("price") + ": ", "");
            itemDescription.close();
            return true;
        });
    }

    /**
     * Takes the item out of the shop (storage 0) or stores it there, at its index in the list.
     */
    private void moveItem(ItemView itemView, int storageId) {
        int itemId = itemView.getItem().getId();
        int idx = getItemIdx(itemView, storageId);
        if (idx == -1) {
            return;
        }
        if (storageId == 0) {
            storageItems.remove(idx);
            availableItems.add(itemId);
            freeSpace++;
            entityViewListener.sendPacket(new MMONetwork.PacketItemAction(ItemAction.TAKE.ordinal(), itemId, idx, 1));
        } else if (freeSpace <= 0) {
            ctx.getNotificationsManager().showNotification(ClientGS.STORAGE_IS_FULL, ClientGS.NOTIFICATION_SHORT_TIME);
            return;
        } else {
            availableItems.remove(idx);
            storageItems.add(itemId);
            freeSpace--;
            entityViewListener.sendPacket(new MMONetwork.PacketItemAction(ItemAction.STORE.ordinal(), itemId, idx, 1));
        }
        showItems();
    }

    /**
     * Replaces the item's entry in the list (count is how many the shop sells or buys) and sends
     * the shop's whole state.
     */
    private void setPrice(ArrayList<ItemPriceCount> priceList, int itemId, int price, int count) {
        priceList.removeIf(itemPriceCount -> itemPriceCount.itemId == itemId);
        if (price > 0) {
            ItemPriceCount itemPriceCount = new ItemPriceCount();
            itemPriceCount.itemId = itemId;
            itemPriceCount.price = price;
            itemPriceCount.count = count;
            priceList.add(itemPriceCount);
        }
        entityViewListener.sendPacket(new MMONetwork.PacketManageShop(availableItems, storageItems, gold, freeSpace, sellItems, buyItems));
        showItems();
    }

    @Override
    public void onReceivePacket(Object packet) {
        if (packet instanceof MMONetwork.PacketManageShop) {
            MMONetwork.PacketManageShop shop = (MMONetwork.PacketManageShop) packet;
            update(shop.availableItems, shop.storageItems, shop.freeSpace, shop.gold, shop.sellItems, shop.buyItems);
        } else if (packet instanceof MMONetwork.PacketHouseGold) {
            gold = ((MMONetwork.PacketHouseGold) packet).gold;
            goldCounter.setNumber(gold);
        }
    }

    @Override
    public void close() {
        entityViewListener.unregisterPacketListener(this);
        super.close();
    }
}
