/*
 * Loads every item once at construction through ItemLoader, then indexes the result three ways: by
 * id, by lowercased name and by type. Lookups then turn numeric ids into Item objects. Ids found
 * in the table come back as loaded, ids in the entity range get a placeholder, and ids at or above
 * 2,000,000,000 are rebuilt from the core item they encode. Stackable ammo is always redirected to
 * such an encoded id.
 */
package com.pelnonor.logic;

import com.solsadex.game.util.FilesManager;
import com.solsadex.game.util.L;
import com.solsadex.game.util.RandomGenerator;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemManager {

	private ItemLoader itemLoader;
	private HashMap<Integer, Item> items;
	/**
	 * Keyed by lowercased name, so items whose names differ only in case overwrite each other and
	 * the last one loaded wins.
	 */
	private HashMap<String, Item> itemsByName = new HashMap<String, Item>();
	private HashMap<ItemType, ArrayList<Item>> itemsByType = new HashMap<ItemType, ArrayList<Item>>();

	public ItemManager(FilesManager filesManager) {
		init(filesManager, null);
	}

	public ItemManager(FilesManager filesManager, String lang) {
		init(filesManager, lang);
	}

	private void init(FilesManager filesManager, String lang) {
		itemLoader = new ItemLoader(filesManager);
		items = itemLoader.loadItems(lang);
		for (Item item : items.values()) {
			itemsByName.put(item.getName().toLowerCase(), item);
			ArrayList<Item> typeItems = itemsByType.get(item.getType());
			if (typeItems == null) {
				typeItems = new ArrayList<Item>();
				itemsByType.put(item.getType(), typeItems);
			}
			typeItems.add(item);
		}
	}

	/**
	 * A leading digit means the whole string is parsed as an id, so "12a" throws
	 * NumberFormatException. Otherwise '+' is read as a space. An empty name throws on charAt(0).
	 */
	public Item createItemByName(String name) {
		return Character.isDigit(name.charAt(0)) ? createItemById(Integer.valueOf(name)) :
				itemsByName.get(name.toLowerCase().replace('+', ' '));
	}

	/**
	 * Example: a stackable AMMO entry with core id 123 and AMMO_COUNT 50 becomes id 2001235000.
	 * That id is past ENTITY_ITEMS_END, so its first six digits "200123" minus 200000 give back
	 * core id 123.
	 */
	public Item createItemById(int id) {
		final Item item;
		if (items.containsKey(id)) {
			final Item existing = items.get(id);
			if (existing.getType() == ItemType.AMMO && existing.hasParam(ItemParam.STACKABLE)) {
				int count = existing.<Integer>getParam(ItemParam.AMMO_COUNT);
				item = createItemById(createStackableItemId(existing.getCoreId(), count, 0));
			} else {
				item = items.get(id);
			}
		} else if (id >= LogicGS.ENTITY_ITEMS_START) {
			if (id < LogicGS.ENTITY_ITEMS_END) {
				item = new Item(id, -1, ItemType.BEAST, "entity", new HashMap<ItemParam, Integer>(), "", "");
			} else {
				// stackable ids encode the core id in their leading digits
				String ids = String.valueOf(id);
				ids = ids.substring(0, 6);
				int coreId = Integer.parseInt(ids) - 200000;
				Item coreItem = items.get(coreId);
				item = new Item(id, coreItem.getTexturePosition(), coreItem.getType(), coreItem.getName(), coreItem.getParams(), coreItem.getDescription(), coreItem.getOutfit());
			}
		} else {
			// Negative ids and unloaded ids below the entity range both fall back to the
			// UNKNOWN_ITEM_ID entry.
			item = items.get(Item.UNKNOWN_ITEM_ID);
		}
		return item;
	}

	/**
	 * Copies all values on every call to pick one index uniformly.
	 */
	public Item getRandomItem() {
		int dx = RandomGenerator.nextInt(items.size());
		return new ArrayList<Item>(items.values()).get(dx);
	}

	/**
	 * Makes up to 100000 random picks and skips NON_FISHABLE items, returning null if every pick
	 * hit one. A type with no loaded items has no list here, so the size call would fail.
	 */
	public Item getRandomItem(ItemType itemType) {
		ArrayList<Item> items = itemsByType.get(itemType);
		Item item;
		for (int i = 0; i < 100000; i++) {
			int idx = RandomGenerator.nextInt(items.size());
			item = items.get(idx);
			if (!item.hasParam(ItemParam.NON_FISHABLE))
				return item;
		}
		return null;
	}

	/**
	 * Returns the shared index list itself, or null for a type with no items.
	 */
	public ArrayList<Item> getItems(ItemType itemType) {
		return itemsByType.get(itemType);
	}

	/**
	 * Stackable ammo is handled as in createItemById. Otherwise a +10000 variant, if loaded, is
	 * chosen with odds 1 in 100. Failing that, a +20000 variant, if loaded, is chosen with odds 1
	 * in 1000.
	 */
	public Item getSuperItem(int id) {
		final Item item;
		if(items.containsKey(id)) {
			final Item countable = items.get(id);
			if (countable.getType() == ItemType.AMMO && countable.hasParam(ItemParam.STACKABLE)) {
				final int count = countable.<Integer>getParam(ItemParam.AMMO_COUNT);
				return createItemById(createStackableItemId(countable.getCoreId(), count, 0));
			}
		}
		if (items.containsKey(id + 10000) && RandomGenerator.nextInt(100) == 1) {
			L.d(this, "super +1 item created " + id);
			item = items.get(id + 10000);
		} else if (items.containsKey(id + 20000) && RandomGenerator.nextInt(1000) == 1) {
			L.d(this, "super +2 item created " + id);
			item = items.get(id + 20000);
		} else {
			item = items.get(id);
		}
		return item;
	}

	public int getLastItemId() {
		return itemLoader.getLastItemId();
	}

	public int createEntityItemId(int coreId, int val1, int val2) {
		int itemId = LogicGS.ENTITY_ITEMS_START + coreId * 10000;
		itemId += val1 * 100;
		itemId += val2;
		return itemId;
	}

	/**
	 * val1 and val2 must each stay below 100 so the fields don't overlap. coreId above 14748
	 * overflows int.
	 */
	public int createStackableItemId(int coreId, int val1, int val2) {
		int itemId = 2000000000 + coreId * 10000;
		itemId += val1 * 100;
		itemId += val2;
		return itemId;
	}

	/**
	 * Each id is resolved through createItemById, so stackable ids count with their own getCount
	 * under their core id.
	 */
	public int countItems(int itemId, ArrayList<Integer> items) {
		int count = 0;
		for (int i = 0; i < items.size(); i++) {
			Item item = createItemById(items.get(i));
			if (itemId == item.getCoreId()) {
				count += item.getCount();
			}
		}
		return count;
	}
}
