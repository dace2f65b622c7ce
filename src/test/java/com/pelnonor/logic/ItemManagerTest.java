package com.pelnonor.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsadex.game.GameContext;
import com.solsadex.game.GameListenerStub;
import com.solsadex.game.util.FilesManager;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ItemManagerTest {

	/** The shipped assets, with extra files laid over them by name. */
	private static FilesManager assets(final HashMap<String, String> extra) {
		return new FilesManager() {
			public InputStream openAssetsInputStream(String name) {
				if (extra.containsKey(name)) {
					return new ByteArrayInputStream(extra.get(name).getBytes(StandardCharsets.UTF_8));
				}
				try {
					return new FileInputStream("src/main/assets/" + name);
				} catch (IOException e) {
					return null;
				}
			}
			public InputStream openInputStream(String name) { return null; }
			public OutputStream openOutputStream(String name) { return null; }
			public String[] dirList(String dir) { return new String[0]; }
			public String readSetting(String key, String def) { return def; }
			public void saveSetting(String key, String value) {}
		};
	}

	@Test
	public void loadsTheShippedItemsList() {
		ItemManager items = new ItemManager(assets(new HashMap<String, String>()), "en");
		Item sword = items.createItemById(1);
		assertEquals("Short sword", sword.getName());
		assertEquals(ItemType.WEAPON, sword.getType());
		assertEquals(3, sword.getParam(ItemParam.DAMAGE));
		assertTrue(ItemHelper.isForCharacterClass(WeaponType.SWORD, sword));
		assertEquals(587, items.getLastItemId());
		// names are found case-insensitively, '+' standing for a space
		assertEquals(5, items.createItemByName("HEALTH+potion").getId());
		assertEquals(2, items.createItemByName("2").getId());
	}

	@Test
	public void specialIdsResolve() {
		ItemManager items = new ItemManager(assets(new HashMap<String, String>()));
		// stackable ammo is handed out as a stack of its AMMO_COUNT
		Item arrows = items.createItemById(6);
		assertEquals(2000062000, arrows.getId());
		assertEquals(6, arrows.getCoreId());
		assertEquals(20, arrows.getCount());
		// a stack id counts its value1: 20 + 5
		assertEquals(25, items.countItems(6, new ArrayList<Integer>(Arrays.asList(6, 2000060500, 1))));
		// an unknown id gives the unknown item, an entity id a placeholder
		assertEquals(226, items.createItemById(9999).getId());
		assertEquals(ItemType.BEAST, items.createItemById(1000120304).getType());
	}

	@Test
	public void translationsReplaceNamesAndABadLineEndsLoading() {
		HashMap<String, String> extra = new HashMap<String, String>();
		extra.put("translations/items_pl.list", "1\tKrótki miecz\tZwykłe ostrze.\n999\tNic\n");
		assertEquals("Krótki miecz", new ItemLoader(assets(extra)).loadItems("pl").get(1).getName());

		extra.put("items.list", "1\t0\tWEAPON\tSword\t-\tA blade.\n2\t0\tNO_SUCH_TYPE\tX\t-\tY\n3\t0\tGOLD\tGold\t-\tCoins.\n");
		HashMap<Integer, Item> loaded = new ItemLoader(assets(extra)).loadItems(null);
		assertEquals(1, loaded.size());
		assertEquals("Sword", loaded.get(1).getName());
	}

	@Test
	public void aMarketSaleLeavesTheOtherItemsAtTheirPrices() {
		HashMap<String, String> extra = new HashMap<String, String>();
		extra.put("shops/market.1.1", "1.0\n0.5\nmarket 5 1 2\n");
		final FilesManager files = assets(extra);
		ItemManager items = new ItemManager(files, "en");
		ArrayList<Integer> perks = new ArrayList<Integer>();
		ShopContent market = ShopContent.getShop("market.1.1", items, new GameContext(null, new GameListenerStub() {
			@Override
			public FilesManager getFilesManager() { return files; }
		}), perks);
		// the potion sold out, the sword and the bow still cost what items.list says
		market.bought(5);
		assertEquals(20, market.getSellItemPrice(1, perks, items));
		assertEquals(35, market.getSellItemPrice(2, perks, items));
		// leather armor, which a player sold to the market, is on sale at its price at the sell ratio
		market.sold(3, items);
		assertEquals(30, market.getSellItemPrice(3, perks, items));
	}

	@Test
	public void wearRulesFollowTheHerosClassAndLevel() {
		ItemManager items = new ItemManager(assets(new HashMap<String, String>()), "en");
		Item bow = items.createItemById(2), leather = items.createItemById(3), helmet = items.createItemById(4),
				wand = items.createItemById(21);
		// a weapon of the hero's kind only; mana items for wand users only, who wear no plain armor
		assertTrue(ItemHelper.isForCharacterClass(WeaponType.BOW, bow));
		assertFalse(ItemHelper.isForCharacterClass(WeaponType.SWORD, bow));
		assertFalse(ItemHelper.isForCharacterClass(WeaponType.SWORD, wand));
		assertTrue(ItemHelper.isForCharacterClass(WeaponType.WAND, wand));
		assertFalse(ItemHelper.isForCharacterClass(WeaponType.WAND, leather));
		assertTrue(ItemHelper.isForCharacterClass(WeaponType.SWORD, leather));
		// no lower level than the item's LEVEL
		assertFalse(ItemHelper.checkLevelRequirement(helmet, 2));
		assertTrue(ItemHelper.checkLevelRequirement(helmet, 3));
		assertTrue(ItemHelper.checkLevelRequirement(bow, 0));
		// a blow every 1000 ms at SPEED 4, 100 ms less a point
		assertEquals(900, ItemHelper.getWeaponFrequency(wand));
		assertEquals(800, ItemHelper.getWeaponFrequency(bow));
	}
}
