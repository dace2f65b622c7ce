/*
 * Keeps item definitions parsed from tab-separated lines and resolves ids to Item objects. addItem
 * stores both the parsed Item and its raw line under the id, and removeItem drops both.
 * createItemById returns stored items and redirects stackable ones through an encoded id. It turns
 * ids from 1000000000 to 1999999999 into bare entity items, and maps ids from 2000000000 up back
 * to a stored core item.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.common.items.CommonItemParam;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.items.ItemParam;
import com.fenrivo.mmo.common.items.ItemValue;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.TextUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ClientItemManager {

    private final HashMap<Integer, Item> items = new HashMap<>();
    private final HashMap<Integer, String> itemDefinitions = new HashMap<>();
    /**
     * Shared result for every id that cannot be resolved, so callers get this object rather than
     * null.
     */
    private final Item unknownItem = new Item(-1, "0", "", EmptyItem.params);

    /**
     * Field 0 is the id and fields 1 and 3 go to the Item. Field 4 holds either parameters or a
     * description, and field 5, if present, replaces that description.
     */
    private Item parseLine(String line) {
        final String[] params = line.split("\t");
        int id = Integer.parseInt(params[0]);
        HashMap<ItemParam, ItemValue> sParams = new HashMap<>();
        final String name = params[1];
        itemDefinitions.put(id, line);
        if (params.length > 4) {
            // Field 4 is read as parameters only if it has a colon with no space beside any colon:
            // "a:1 b:true" is read as two pairs, while "Heals: 10" becomes the description.
            if (params[4].contains(":") && !params[4].contains(": ") && !params[4].contains(" :")) {
                for (final String r : params[4].split(" ")) {
                    try {
                        // Each token is split at its first colon, so a value may hold more colons,
                        // as MODIFIERS values do: "x:3:y:4" gives {x=3, y=4}.
                        int k = r.indexOf(":");
                        String param = r.substring(0, k);
                        String val = r.substring(k + 1);

                        ItemParam p = null;
                        // The first parameter type whose fromString accepts the name wins; names
                        // that no type accepts are skipped.
                        for (final ItemParam pp : ClientGS.itemParams) {
                            p = pp.fromString(param);
                            if (p != null) {
                                break;
                            }
                        }
                        if (p != null) {
                            switch (p.getValueType()) {
                                case BOOLEAN:
                                    sParams.put(p, new ItemValue(Boolean.valueOf(val)));
                                    break;
                                case INTEGER:
                                    sParams.put(p, new ItemValue(Integer.parseInt(val)));
                                    break;
                                case STRING:
                                    sParams.put(p, new ItemValue(val));
                                    break;
                                case MODIFIERS:
                                    String[] st = val.split(":");
                                    HashMap<String, Integer> m = new HashMap<>();
                                    for (int i = 0; i < st.length; i += 2) {
                                        m.put(st[i], Integer.parseInt(st[i + 1]));
                                    }
                                    sParams.put(p, new ItemValue(m));
                                    break;
                                case MATRIX:
                                    sParams.put(p, new ItemValue(TextUtil.parseMatrix(val)));
                            }
                        }
                    } catch (Exception e) {
                        L.d(line);
                        e.printStackTrace();
                    }
                }
            } else {
                String val = params[4].replace("\\n", "\n");
                sParams.put(CommonItemParam.DESCRIPTION, new ItemValue(val));
            }
            if (params.length > 5) {
                String val = params[5].replace("\\n", "\n");
                sParams.put(CommonItemParam.DESCRIPTION, new ItemValue(val));
            }
        }
        return new Item(id, name, params[3], sParams);
    }


    /**
     * A stackable item is resolved again under its encoded id with size 0. For example, core id 12
     * and version 3 give 2000120300; if that id is not stored, the branch below reads 12 back from
     * it and copies item 12's fields into a new Item.
     */
    public Item createItemById(int id) {
        if (items.containsKey(id)) {
            Item im = items.get(id);
            if (im.hasParam(CommonItemParam.STACKABLE)) {
                int version = im.getParam(CommonItemParam.STACKABLE);
                return createItemById(createStackableItemId(im.getCoreId(), version, 0));
            } else {
                return items.get(id);
            }
        }
        if (id >= 1000000000) {
            if (id < 2000000000) {
                return new Item(id, "", "entity", new HashMap<>());
            }
            // The first six digits equal id / 10000, which is 200000 plus the core id, so
            // subtracting 200000 recovers the core id.
            int rId = Integer.parseInt(String.valueOf(id).substring(0, 6));
            rId = rId - 200000;
            Item i = items.get(rId);
            if (i != null) {
                return new Item(id, i.getIcon(), i.getName(), i.getParams());
            }
            return unknownItem;
        }
        return unknownItem;
    }

    public ArrayList<Item> getItems(ItemParam param) {
        ArrayList<Item> res = new ArrayList<>();
        for (final Item i : items.values()) {
            if (i.hasParam(param)) {
                res.add(i);
            }
        }
        return res;
    }

    /**
     * Returns a live view of the map's values, so later addItem or removeItem calls show through
     * it.
     */
    public Collection<Item> getItems() {
        return items.values();
    }

    public void addItem(String update) {
        final Item i = parseLine(update);
        items.put(i.getId(), i);
    }

    public String getItemDefinition(int id) {
        return itemDefinitions.get(id);
    }

    public void removeItem(int id) {
        items.remove(id);
        itemDefinitions.remove(id);
    }

    /**
     * Size takes the last two digits and version the two digits above, so both must stay in 0–99
     * to keep the fields apart. A coreId up to 14747 stays within int range for any version and
     * size.
     */
    public int createStackableItemId(int coreId, int version, int size) {
        return (2000000000 + coreId * 10000 + version * 100 + size);
    }
}
