package com.solsadex.game;

import static com.solsadex.game.ShopCraftGatherTest.items;
import static com.solsadex.game.ShopCraftGatherTest.pointAction;
import static com.solsadex.game.ShopCraftGatherTest.trade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrivo.mmo.common.util.V2d;
import com.pelnonor.commons.RpgPack;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.model.ui.impl.MiniMap;

import org.junit.Test;

/**
 * The world around the hero against the stand-in server: the server's client settings, the world
 * map with a friend on it, the tile chooser, and a morph into a pet skin.
 */
public class WorldTest {
	private static final int FRIEND = 2, TILE_CHOOSER = 2, SHOP = 4, MORPH = 4, MORPH_POTION = 20;

	private static Playable textured(Playable root, final String name) {
		return TestPlayer.find(root, p -> p.getSpriteModel() != null && p.getSpriteModel().getTextureInfo() != null
				&& p.getSpriteModel().getTextureInfo().getPack().getName().equals(name));
	}

	@Test
	public void theWorldMapShowsTheMapsAndTheFriendsOnline() throws Exception {
		final TestPlayer player = new TestPlayer("traveller", 13);
		new TestPlayer("companion", 14);
		// the server's settings: the forest's music, clans from level 0, zooming out up to 1920
		assertTrue(player.effects.music.contains("soundtrack_noctilucent"));
		assertEquals(0, player.scenario.getClan().getMinimumLevel());
		TestPlayer.click(player.user(), RpgPack.UI_CONTROLLS, 9);
		assertEquals(Float.valueOf(50), player.zooms.get(0));

		player.play(() -> player.entity("companion") != null);
		player.command(player.entity("companion"), FRIEND);
		player.play(() -> player.notifications.contains("companion is now your friend."));
		((MiniMap) TestPlayer.find(player.user(), p -> p instanceof MiniMap)).click();
		final Button worldMap = (Button) textured(player.user(), "worldmap");
		// a cell is an eighth of the 480 px map; this map 0.0 sits one and a half cells left
		assertEquals(new V2d(-90, 30), TestPlayer.find(worldMap, SpecificPack.MAP_BORDER, 1).getSpriteModel().getPosition());
		assertNotNull(TestPlayer.find(worldMap, SpecificPack.CLOUD, 0));
		player.play(() -> TestPlayer.find(worldMap, p -> p instanceof TextLabel && ((TextLabel) p).getText().equals("companion")) != null);
		worldMap.click();
		assertNotNull(textured(worldMap, "worldmap_grid"));
		player.back();
		assertNull(textured(player.user(), "worldmap"));
	}

	@Test
	public void aTileChosenForAPlaceChangesTheMap() throws Exception {
		final TestPlayer player = new TestPlayer("gardener", 13);
		V2d rock = new V2d(84, 90);
		pointAction(player, rock, TILE_CHOOSER).click();
		player.play(() -> textured(player.user(), "tiles/1") != null);
		((Button) textured(player.user(), "tiles/1")).click();
		// the server sends the big tile with grass on the rock's place; a tap there walks onto it
		final V2d place = new V2d(84 % 16, 90 % 16);
		player.play(() -> player.map.getBigTile(84 / 16, 90 / 16).getTiles().stream()
				.anyMatch(tile -> tile.getPosition().equals(place) && tile.getTerrain() == 1));
		player.tapMap(new V2d(84 * 32 + 16, 90 * 32 + 16));
		player.play(() -> player.scenario.getHero().getPosition().equals(rock));
	}

	@Test
	public void aMorphPotionOffersThePetSkinsAndTurnsTheHeroIntoOne() throws Exception {
		final TestPlayer player = new TestPlayer("shifter", 13);
		player.command(player.entity("Merchant"), SHOP);
		player.play(() -> !items(player, MORPH_POTION).isEmpty());
		trade(player, items(player, MORPH_POTION).get(0), 0);
		player.play(() -> items(player, MORPH_POTION).size() == 2);
		// it is used from the toolbox, which shows again when the shop closes
		player.back();
		player.play(() -> TestPlayer.buttonWith(player.user(), RpgPack.ITEMS1, MORPH_POTION) != null);
		TestPlayer.buttonWith(player.user(), RpgPack.ITEMS1, MORPH_POTION).click();
		// the wolf and the goblin, each a button that asks the server for the skin's description
		player.play(() -> TestPlayer.find(player.user(), RpgPack.ITEM_FRAME, 0) != null);
		((Button) TestPlayer.find(player.user(), RpgPack.ITEM_FRAME, 0)).click();
		player.play(() -> TestPlayer.find(player.popup(), RpgPack.ACTION_BUTTONS, MORPH) != null);
		assertNotNull(TestPlayer.find(player.popup(), p -> p instanceof TextLabel && ((TextLabel) p).getText().equals("Wolf")));
		TestPlayer.click(player.popup(), RpgPack.ACTION_BUTTONS, MORPH);
		player.play(() -> player.scenario.getHero() != null && player.scenario.getHero().getId() == 300);
		assertNull(TestPlayer.find(player.user(), RpgPack.ITEM_FRAME, 0));
	}
}
