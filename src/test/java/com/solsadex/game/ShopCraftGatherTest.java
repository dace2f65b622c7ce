package com.solsadex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenrivo.mmo.common.util.V2d;
import com.pelnonor.commons.GoldCounter;
import com.pelnonor.commons.ItemView;
import com.pelnonor.commons.RpgPack;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Number;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The merchant's shop and crafting, and gathering at the lake, as a player does them against the
 * stand-in server.
 */
public class ShopCraftGatherTest {
	private static final int TRADE = 4, CRAFT = 13, TILE_CHOOSER = 2, MINING = 17, FISHING = 19;
	private static final V2d ROCK = new V2d(82, 90), WATER = new V2d(88, 80);
	private static final int POTION = 5, PICKAXE = 11, FISHING_ROD = 13, MORPH_POTION = 20;

	/** The item views of that item in the open window, from the top. */
	static ArrayList<ItemView> items(TestPlayer player, int id) {
		ArrayList<ItemView> views = new ArrayList<ItemView>();
		for (Playable p : player.user().getContainedPlayables()) {
			if (p instanceof ItemView && ((ItemView) p).getItem().getId() == id) {
				views.add((ItemView) p);
			}
		}
		return views;
	}

	static long gold(TestPlayer player) {
		GoldCounter counter = (GoldCounter) TestPlayer.find(player.user(), p -> p instanceof GoldCounter);
		return ((Number) counter.getContainedPlayables().get(0)).getNumber();
	}

	/** Taps the item and the button its description shows. */
	static void trade(TestPlayer player, ItemView item, int button) {
		player.tap(item);
		TestPlayer.click(player.popup(), RpgPack.ACTION_BUTTONS, button);
	}

	@Test
	public void theMerchantBuysAtHalfThePriceAndSellsAtThePrice() throws Exception {
		final TestPlayer player = new TestPlayer("shopper", 13);
		player.command(player.entity("Merchant"), TRADE);
		player.play(() -> !items(player, PICKAXE).isEmpty());
		// the stock on top at its price, the backpack below at half the price
		assertEquals(15, items(player, PICKAXE).get(0).getPrice());
		assertEquals(10, items(player, POTION).get(0).getPrice());
		assertEquals(5, items(player, POTION).get(1).getPrice());
		assertEquals(50, gold(player));

		trade(player, items(player, POTION).get(1), 1);
		player.play(() -> items(player, POTION).size() == 2 && gold(player) == 55);
		trade(player, items(player, PICKAXE).get(0), 0);
		player.play(() -> items(player, PICKAXE).size() == 2 && gold(player) == 40);
		// what the gold does not pay for is refused at once
		trade(player, items(player, MORPH_POTION).get(0), 0);
		assertEquals("NOT_ENOUGH_MONEY", player.notifications.get(player.notifications.size() - 1));
		player.play(() -> items(player, MORPH_POTION).size() == 1);
	}

	/** The map point menu's button of that action, once shown. */
	static Button pointAction(final TestPlayer player, V2d cell, final int action) throws InterruptedException {
		player.tapMap(new V2d(cell.getX() * 32 + 16, cell.getY() * 32 + 16));
		player.play(() -> TestPlayer.find(player.user(), SpecificPack.CONTEXT_BUTTONS, TILE_CHOOSER) != null);
		return (Button) TestPlayer.find(player.user(), SpecificPack.CONTEXT_BUTTONS, action);
	}

	@Test
	public void fishCaughtAtTheLakeCraftIntoAPotion() throws Exception {
		final TestPlayer player = new TestPlayer("fisher", 13);
		// no tool, no work: a rock's menu only has the tile chooser
		assertNull(pointAction(player, ROCK, MINING));
		player.command(player.entity("Merchant"), TRADE);
		player.play(() -> !items(player, FISHING_ROD).isEmpty());
		trade(player, items(player, FISHING_ROD).get(0), 0);
		player.play(() -> items(player, FISHING_ROD).size() == 2);
		player.back();

		// a potion takes two fish
		player.command(player.entity("Merchant"), CRAFT);
		player.play(() -> items(player, POTION).size() == 1);
		trade(player, items(player, POTION).get(0), 2);
		player.play(() -> player.notifications.contains("You lack the elements."));
		player.back();

		// the rod fishes in the lake: the hero walks to the shore and fishes until called away
		pointAction(player, WATER, FISHING).click();
		player.play(() -> player.scenario.getHero().getSpriteModel().getTextureInfo().getPack().getName().startsWith("Fishing/fishing_"));
		player.play(() -> Collections.frequency(player.notifications, "You got Fish.") >= 2);
		player.tapMap(new V2d(84 * 32 + 16, 82 * 32 + 16));
		player.play(() -> !player.scenario.getHero().getSpriteModel().getTextureInfo().getPack().getName().startsWith("Fishing"));

		player.command(player.entity("Merchant"), CRAFT);
		player.play(() -> items(player, POTION).size() == 1);
		trade(player, items(player, POTION).get(0), 2);
		player.play(() -> player.notifications.contains("You made Health potion."));
	}
}
