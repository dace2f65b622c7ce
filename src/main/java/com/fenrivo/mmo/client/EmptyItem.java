package com.fenrivo.mmo.client;

import com.fenrivo.mmo.common.items.ItemParam;
import com.fenrivo.mmo.common.items.ItemValue;

import java.util.HashMap;

/**
 * The empty item, which stands for unknown ids: it has no parameters.
 */
public class EmptyItem {
    public static final HashMap<ItemParam, ItemValue> params = new HashMap<>();
}
