/*
 * Describes one item: its id, texture, type, name, parameter map, description, outfit and an
 * optional color matrix. Ids at or above ENTITY_ITEMS_START pack a core id and two two-digit
 * values, decoded once in the constructor. Lower ids are their own core id. Equality, hashing and
 * ordering use only the id.
 */
package com.pelnonor.logic;

import java.util.HashMap;

public class Item implements Comparable<Item> {
    /**
     * Fixed when the class loads, based on the gameType at that moment. exists compares ids
     * against it.
     */
    public static final int UNKNOWN_ITEM_ID = (LogicGS.gameType == GAME.OMEGA) ? -1 : 226;

    private float[] colorMatrix = null;

    private int id;
    private int coreId;

    private int texturePosition;

    private HashMap<ItemParam, Integer> params = new HashMap<ItemParam, Integer>();
    private String description;
    private ItemType type;
    private String name;
    private String outfit;
    private int val1;
    private int val2;

    public Item(int id, int texturePosition, ItemType type, String name, HashMap<ItemParam, Integer> params, String description,
            String outfit) {
        this.id = id;
        this.texturePosition = texturePosition;
        this.type = type;
        this.name = name;
        this.params = params;
        this.description = description;
        this.outfit = outfit;
        // Decoding assumes at least ten digits; a shorter id throws
        // StringIndexOutOfBoundsException. For example, the ten-digit id 1000120305 gives prefix
        // 100012, val1 3 and val2 5, then core id 12 below ENTITY_ITEMS_END. At or above it,
        // prefix 200012 also gives 12.
        if (id >= LogicGS.ENTITY_ITEMS_START) { // Encoded id: core id prefix followed by two two-digit values
            String s = String.valueOf(id);
            String ids = s.substring(0, 6);
            this.val1 = Integer.parseInt(s.substring(6, 8));
            this.val2 = Integer.parseInt(s.substring(8, 10));
            if (id < LogicGS.ENTITY_ITEMS_END)
                this.coreId = Integer.parseInt(ids) - 100000;
            else
                // Count
                this.coreId = Integer.parseInt(ids) - 200000;
        } else {
            this.coreId = id;
        }
    }

    @Override
    public Item clone() {
        // The clone shares the params map, does not carry the color matrix, and decodes core id
        // and values again from the id.
        return new Item(id, texturePosition, type, name, params, description, outfit);
    }

    public int getId() {
        return id;
    }

    public int getCoreId() {
        return this.coreId;
    }

    public int getValue1() {
        return val1;

    }

    public int getValue2() {
        return val2;

    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void useIt() {
    }

    public int getCount() {
        // For ids at or above ENTITY_ITEMS_END, val1 is the stack count. Any other item counts as
        // 1.
        return (id >= LogicGS.ENTITY_ITEMS_END) ? getValue1() : 1;
    }

    public ItemType getType() {
        return type;
    }

    public int getParam(ItemParam param) {
        // Unboxing a missing parameter throws NullPointerException, so call hasParam first.
        return params.get(param);
    }

    public boolean hasParam(ItemParam param) {
        return params.containsKey(param);
    }

    @Override
    public int compareTo(Item o) {
        // Orders items by ascending id.
        return getId() - o.getId();
    }

    public int getTexturePosition() {
        return texturePosition;
    }

    public boolean exists() {
        return (id != UNKNOWN_ITEM_ID);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Item))
            return false;
        return ((Item) object).getId() == this.getId();
    }

    @Override
    public int hashCode() {
        return getId();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOutfit() {
        return outfit;
    }

    public HashMap<ItemParam, Integer> getParams() {
        return params;
    }

    public void setColorMatrix(float[] colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    public float[] getColorMatrix() {
        return this.colorMatrix;
    }

    /**
     * Only id changes. coreId, val1 and val2 keep the values decoded in the constructor, while
     * hashCode and equals follow the new id.
     */
    public void setId(int id) {
        this.id = id;
    }
}
