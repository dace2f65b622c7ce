package com.fenrivo.mmo.common.items;

import java.util.HashMap;

/**
 * An item definition. Ids of ten digits encode a core id: from 1000000000 an entity (core id =
 * first six digits - 100000), from 2000000000 a stack (core id = first six digits - 200000, then
 * two digits of version and two of size).
 */
public class Item {
    private final int id;
    private final int coreId;
    private final String icon;
    private final String name;
    private final HashMap<ItemParam, ItemValue> params;

    public Item(int id, String icon, String name, HashMap<ItemParam, ItemValue> params) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.params = params;
        if (id >= 1000000000) {
            int prefix = Integer.parseInt(String.valueOf(id).substring(0, 6));
            this.coreId = prefix - (id < 2000000000 ? 100000 : 200000);
        } else {
            this.coreId = id;
        }
    }

    public int getId() {
        return id;
    }

    public int getCoreId() {
        return coreId;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    /**
     * The live map, shared with items made from it.
     */
    public HashMap<ItemParam, ItemValue> getParams() {
        return params;
    }

    /**
     * An integer parameter; throws if it is absent, so check hasParam first.
     */
    public int getParam(ItemParam param) {
        return (Integer) params.get(param).value;
    }

    public ItemValue getParamValue(ItemParam param) {
        return params.get(param);
    }

    public boolean hasParam(ItemParam param) {
        return params.containsKey(param);
    }

    public boolean isEntity() {
        return id >= 1000000000 && id < 2000000000;
    }
}
