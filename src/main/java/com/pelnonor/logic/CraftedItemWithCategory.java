/*
 * A crafting recipe as loaded from the file, carrying the category tags used to filter it.
 */
package com.pelnonor.logic;

import java.util.ArrayList;
import java.util.HashMap;

public class CraftedItemWithCategory {
    public int id;
    public int chance;
    public HashMap<Integer, Integer> elements = new HashMap<Integer, Integer>();
    public ArrayList<String> categories = new ArrayList<String>();

    public CraftedItemWithCategory() {

    }

    public CraftedItemWithCategory(CraftedItemWithCategory craftedItem) {
        this.id = craftedItem.id;
        this.chance = craftedItem.chance;
        // Unlike CraftedItem's copy constructor, this copy shares the elements map and categories
        // list with the source.
        this.elements = craftedItem.elements;
        this.categories = craftedItem.categories;
    }

    public CraftedItem toCraftedItem() {
        // The returned CraftedItem still shares this recipe's elements map.
        return new CraftedItem(id, chance, elements);
    };
}
