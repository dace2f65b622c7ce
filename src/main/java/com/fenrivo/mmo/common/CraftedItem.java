package com.fenrivo.mmo.common;

import java.util.HashMap;

/**
 * A craftable item: its id, the chance of success and the elements it takes (item id to count).
 */
public class CraftedItem {
    public int id;
    public int chance;
    public HashMap<Integer, Integer> elements = new HashMap<Integer, Integer>();

    public CraftedItem() {
    }
}
