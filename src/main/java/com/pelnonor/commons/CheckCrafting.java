/*
 * Decides whether a recipe can be crafted: first the crafted item's LEVEL param must not exceed
 * craftLevel, then for each ingredient the backpack must hold at least the required count. The
 * first failing check shows a localized notification with %1 filled in and returns false.
 */
package com.pelnonor.commons;

import com.pelnonor.logic.CraftedItem;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemParam;
import com.solsadex.game.GameContext;

import java.util.ArrayList;
import java.util.Map;

public class CheckCrafting {
	public static boolean canCraft(GameContext ctx, ItemManager itemManager, ArrayList<Integer> backpackItems,
                                               CraftedItem craftedItem, int craftLevel) {

        Item craftedItemManaged = itemManager.createItemById(craftedItem.id);
        
        // Items without a LEVEL param skip this check; equal levels pass, e.g. LEVEL 5 with
        // craftLevel 5.
        if(craftedItemManaged.hasParam(ItemParam.LEVEL) && craftedItemManaged.getParam(ItemParam.LEVEL)>craftLevel){
        	String msg = ctx.getNotificationsManager().getString("crafting_level_required").replace("%1",String.valueOf(craftedItemManaged.getParam(ItemParam.LEVEL)));
        	ctx.getNotificationsManager().showNotification(msg, 0);
        	return false;
        }
        
        for (Map.Entry<Integer, Integer> entry : craftedItem.elements.entrySet()) {
            int itemId = entry.getKey();
            int neededItem = entry.getValue();

            int count = 0;
            for (int i = 0; i < backpackItems.size(); i++) {
                // The Integer element is unboxed, so ids compare by value; a null element would
                // throw.
                if (backpackItems.get(i) == itemId) {
                    count++;
                }
            }
            // Example: a recipe needing three of id 12 against a backpack of [12, 4, 12] counts 2,
            // so it fails and names item 12.
            if (neededItem > count) {
                String itemName = itemManager.createItemById(itemId).getName();
                String msg = ctx.getNotificationsManager().getString("not_enough_item");
                msg = msg.replace("%1", itemName);
                ctx.getNotificationsManager().showNotification(msg, 0);
                return false;
            }
        }
        return true;
    }
}
