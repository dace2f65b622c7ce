/*
 * Reads crafting recipes from "craft.list" once, at construction, into a map from item id to every
 * recipe line for that id. Each line is space-separated: comma-separated categories, then item id,
 * chance, and element:count pairs. getItems returns recipes whose categories all lie in the
 * requested set, converted to CraftedItem. getItem returns the raw recipes for one id.
 */
package com.pelnonor.logic;

import com.solsadex.game.GameContext;
import com.fenrivo.mmo.common.util.IOUtil;
import com.solsadex.game.util.L;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Crafting {

    private HashMap<Integer, ArrayList<CraftedItemWithCategory>> items;
    private GameContext ctx;

    public Crafting(GameContext ctx) {
        items = new HashMap<Integer, ArrayList<CraftedItemWithCategory>>();
        this.ctx = ctx;
        loadItems();
    }

    public ArrayList<CraftedItem> getItems(ArrayList<String> category) {
        if (LogicGS.gameType == GAME.RPG) {
            ArrayList<String> newcategory = new ArrayList<String>();
            // In RPG mode the request is rebuilt: "magic" adds "magic_high", "normal" adds
            // "normal_high", and any other category is dropped. For example, ["magic", "x"]
            // becomes ["magic", "magic_high"].
            if (category.contains("magic")) {
                newcategory.add("magic");
                newcategory.add("magic_high");
            }
            if (category.contains("normal")) {
                newcategory.add("normal");
                newcategory.add("normal_high");
            }
            category = newcategory;
        }

        ArrayList<CraftedItem> retItems = new ArrayList<CraftedItem>();
        Iterator<ArrayList<CraftedItemWithCategory>> iterator = items.values().iterator();
        while (iterator.hasNext()) {
            ArrayList<CraftedItemWithCategory> categoryItems = iterator.next();
            for (CraftedItemWithCategory item : categoryItems) {
                // A recipe matches only if every one of its categories was requested, so a recipe
                // tagged "magic,normal" needs both tags in the request.
                if (category.containsAll(item.categories)) {
                    retItems.add(item.toCraftedItem());
                }
            }
        }

        return retItems;
    }

    private void loadItems() {
        BufferedReader reader = null;
        String strLine = null;
        try {
            reader = new BufferedReader(new InputStreamReader(ctx.getFilesManager().openAssetsInputStream("craft.list")));
            while ((strLine = reader.readLine()) != null) {

                String[] line = strLine.split(" ");
                String[] itemCategories = line[0].split(",");
                int id = Integer.parseInt(line[1]);
                int chance = Integer.parseInt(line[2]);
                // In RPG mode, a chance below 200 is raised to 200.
                if (LogicGS.gameType == GAME.RPG && chance < 200)
                    chance = 200;

                CraftedItemWithCategory craftedItem = new CraftedItemWithCategory();
                craftedItem.id = id;
                craftedItem.chance = chance;
                craftedItem.elements = new HashMap<Integer, Integer>();
                // Element pairs start at the fourth field. For example, "normal 5 100 3:2 7:1"
                // gives elements {3=2, 7=1}.
                for (int i = 3; i < line.length; i++) {
                    String[] et = line[i].split(":");
                    craftedItem.elements.put(Integer.valueOf(et[0]), Integer.valueOf(et[1]));
                }
                // Lines with the same id are kept side by side in one list rather than replacing
                // each other.
                ArrayList<CraftedItemWithCategory> craftedItems = items.get(id);
                if (craftedItems == null) {
                    craftedItems = new ArrayList<CraftedItemWithCategory>();
                    items.put(id, craftedItems);
                }
                craftedItems.add(craftedItem);
                for (int i = 0; i < itemCategories.length; i++)
                    craftedItem.categories.add(itemCategories[i]);
            }
        } catch (Exception e) {
            // Logs the line that failed. A parse error ends loading, so only the lines before it
            // stay loaded.
            L.d(this, strLine);
            L.error(this, "Error loading crafting items", e);
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(reader);
        }
    }

    public ArrayList<CraftedItemWithCategory> getItem(int itemId) {
        return items.get(itemId);
    }
}
