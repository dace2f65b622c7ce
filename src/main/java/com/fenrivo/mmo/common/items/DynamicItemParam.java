package com.fenrivo.mmo.common.items;

import java.util.HashMap;

/**
 * Parameters a game declares at run time (settings.json's DISPLAYED_PARAMS). The instance made
 * with the public constructor holds the set: add declares a name and fromString gives that
 * name's one parameter object, so items with the same parameter share it as their map key.
 */
public class DynamicItemParam implements ItemParam {
    private final HashMap<String, DynamicItemParam> params;
    private final String name;
    private final ItemValueType valueType;

    public DynamicItemParam() {
        this(new HashMap<>(), null, null);
    }

    private DynamicItemParam(HashMap<String, DynamicItemParam> params, String name, ItemValueType valueType) {
        this.params = params;
        this.name = name;
        this.valueType = valueType;
    }

    public void add(String name, ItemValueType valueType) {
        params.put(name, new DynamicItemParam(params, name, valueType));
    }

    @Override
    public ItemParam fromString(String name) {
        return params.get(name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ItemValueType getValueType() {
        return valueType;
    }
}
