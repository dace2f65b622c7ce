package com.fenrivo.mmo.common.items;

/**
 * An item offered in a player's shop: which item, at what price, how many.
 */
public class ItemPriceCount {
    public int itemId;
    public int price;
    public int count;

    public ItemPriceCount() {
    }
}
