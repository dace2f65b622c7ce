/*
 * Holds a craftable item's id, its chance and its element map from key to count.
 */
package com.pelnonor.logic;

import java.util.HashMap;

public class CraftedItem {
    public int id;
    public int chance;
    public HashMap<Integer, Integer> elements = new HashMap<Integer, Integer>();

    public CraftedItem() {
    }

    public CraftedItem(int id, int chance, HashMap<Integer, Integer> elements) {
        this.id = id;
        this.chance = chance;
        this.elements = elements;
    }

    public CraftedItem(CraftedItem craftedItem) {
        this.id = craftedItem.id;
        this.chance = craftedItem.chance;
        // Copies the element map, so the copy can change it without touching the source. The
        // three-argument constructor keeps the given map itself.
        this.elements = new HashMap<Integer, Integer>(craftedItem.elements);
    }
}
