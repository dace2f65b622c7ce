package com.fenrivo.mmo.client;

import com.fenrivo.mmo.common.items.ItemValueType;

/**
 * How an item parameter named in settings.json is shown: its value type and the texts around it.
 */
public class DisplayedParam {
    public String prefix;
    public String postfix;
    public ItemValueType type;
}
