/*
 * Receives shop and backpack packets through `PacketListener` and keeps the latest state in
 * fields. A backpack refresh replaces the item ids, prices and gold together, and a size packet
 * replaces the free-slot count. A shop refresh is handed to `refreshShop`.
 */
package com.fenrivo.mmo.screens;

import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.PacketListener;
import com.fenrivo.mmo.client.UIWindowListener;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.L;

import java.util.ArrayList;

public class NewShopView implements PacketListener {
    private GameContext ctx;
    private ClientItemManager itemManager;
    /**
     * Gold is a `long` here and comes straight from the backpack refresh packet.
     */
    private long gold;
    private int backpackFreeSpace;
    /**
     * Replaced only by `refreshBackpack`, which stores the packet's lists by reference without
     * copying them.
     */
    private ArrayList<Integer> backpackItemIds, backpackPrices;

    public NewShopView(MMOGame game, GameScreen screen, GameContext ctx, final EntityViewListener entityViewListener, final UIWindowListener windowListener,
                       ClientItemManager itemManager,
                       long gold,
                       ArrayList<Integer> backpackItemIds, ArrayList<Integer> backpackPrices,
                       ArrayList<Integer> shopItemIds, ArrayList<Integer> shopPrices, int freeSlots) {
    }

    @Override
    public void onReceivePacket(Object p) {
        // Types are checked in order; any packet matching none of them is ignored.
        if (p instanceof MMONetwork.PacketItemValid) {

        } else if (p instanceof MMONetwork.PacketRefreshBackpackItemsV3) {
            final MMONetwork.PacketRefreshBackpackItemsV3 packet = (MMONetwork.PacketRefreshBackpackItemsV3) p;
            // Logs the item and price counts of each refresh for debugging.
            L.d("refresh backpack items=" + packet.items.size() + " prices=" + packet.prices.size());
            refreshBackpack(packet.items, packet.prices, packet.gold);
        } else if (p instanceof MMONetwork.PacketRefreshShopItems) {
            final MMONetwork.PacketRefreshShopItems packet = (MMONetwork.PacketRefreshShopItems) p;
            refreshShop(packet.items, packet.prices);
        } else if (p instanceof MMONetwork.PacketBackpackSize) {
            final MMONetwork.PacketBackpackSize packet = (MMONetwork.PacketBackpackSize) p;
            // Only the count is kept; it is overwritten by each size packet.
            backpackFreeSpace = packet.freeSpace;
        }
    }

    /**
     * Replaces all three fields in one step, so ids, prices and gold always come from the same
     * packet.
     */
    private void refreshBackpack(ArrayList<Integer> backpackItemIds, ArrayList<Integer> backpackPrices, long gold) {
        this.backpackItemIds = backpackItemIds;
        this.backpackPrices = backpackPrices;
        this.gold = gold;
    }

    public void refreshShop(ArrayList<Integer> items, ArrayList<Integer> prices) {
    }

    private void buySellItem(Item item, boolean buying, int howMany) {
    }
}
