/*
 * Two players log in with different heroes and trade through their own game screens, each driven
 * frame by frame with play while the other waits. Each step waits for a control to show before
 * tapping it, because controls appear only after the server's answer has been processed in that
 * player's frames. The constants are frame numbers of the RpgPack packs that the controls show.
 * Each test reads gold at the merchant's shop as its final check, because the shop's counter is
 * where each player's gold is shown.
 */
package com.solsadex.game;

import static com.solsadex.game.ShopCraftGatherTest.gold;
import static com.solsadex.game.ShopCraftGatherTest.items;
import static com.solsadex.game.ShopCraftGatherTest.trade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.pelnonor.commons.GoldCounter;
import com.pelnonor.commons.RpgPack;

import org.junit.Test;

/**
 * Two players trading against the stand-in server: one item for a price, and the multi-trade.
 */
public class TradeTest {
	/**
	 * TRADE and MULTI_TRADE are frames of the context buttons and are tapped through command. SELL
	 * and BUY are frames of the action buttons. ACCEPT, ACCEPTED and OTHER_ACCEPTED are frames of
	 * the UI controls that show the acceptance state; SELL is also handed to trade.
	 */
	private static final int TRADE = 4, MULTI_TRADE = 16, SELL = 1, BUY = 0, ACCEPT = 18, ACCEPTED = 0, OTHER_ACCEPTED = 16;
	/**
	 * Item frames used to pick out the potion and bread items from what items returns.
	 */
	private static final int POTION = 5, BREAD = 7;

	/** Opens the merchant's shop, whose counter shows the player's gold. */
	private static long goldAtTheShop(final TestPlayer player) throws InterruptedException {
		// The shop opens only after the server answers, so the counter is awaited before gold is
		// read.
		player.command(player.entity("Merchant"), TRADE);
		player.play(() -> TestPlayer.find(player.user(), p -> p instanceof GoldCounter) != null);
		long gold = gold(player);
		// Closes the shop, so the next command starts from the map again.
		player.back();
		return gold;
	}

	@Test
	public void anItemOfferedForAPriceIsBoughtByThePlayerItIsOfferedTo() throws Exception {
		final TestPlayer seller = new TestPlayer("seller", 13);
		final TestPlayer buyer = new TestPlayer("buyer", 14);
		// The seller can only command the buyer once the buyer's unit has reached the seller's
		// map.
		seller.play(() -> seller.entity("buyer") != null);
		seller.command(seller.entity("buyer"), TRADE);
		seller.play(() -> !items(seller, BREAD).isEmpty());
		trade(seller, items(seller, BREAD).get(0), SELL);
		// Enters the price in the text input that the sell step asked for last.
		seller.type("3");

		// The offer reaches the buyer as a popup with a buy button, which shows only in the
		// buyer's own frames.
		buyer.play(() -> TestPlayer.find(buyer.popup(), RpgPack.ACTION_BUTTONS, BUY) != null);
		TestPlayer.click(buyer.popup(), RpgPack.ACTION_BUTTONS, BUY);
		// the buyer's next request comes after his purchase
		assertEquals(47, goldAtTheShop(buyer));
		// 47 and 53 lie three gold either side of 50, which is the price typed by the seller.
		assertEquals(53, goldAtTheShop(seller));
	}

	@Test
	public void aMultiTradeChangesHandsOnceBothAcceptTheLastOffer() throws Exception {
		final TestPlayer one = new TestPlayer("one", 13);
		final TestPlayer two = new TestPlayer("two", 14);
		one.play(() -> one.entity("two") != null);
		one.command(one.entity("two"), MULTI_TRADE);
		// Both players wait for their accept control, so the multi-trade window is open on each
		// side before offers start.
		two.play(() -> TestPlayer.find(two.user(), RpgPack.UI_CONTROLLS, ACCEPT) != null);
		one.play(() -> TestPlayer.find(one.user(), RpgPack.UI_CONTROLLS, ACCEPT) != null);

		// one offers a potion and accepts; two's new offer of gold takes the acceptance back
		trade(one, items(one, POTION).get(0), SELL);
		// The potion offer has to reach both screens: two's view waits for three potions and one's
		// view waits for two.
		two.play(() -> items(two, POTION).size() == 3);
		one.play(() -> items(one, POTION).size() == 2 && TestPlayer.find(one.user(), RpgPack.UI_CONTROLLS, ACCEPT) != null);
		TestPlayer.click(one.user(), RpgPack.UI_CONTROLLS, ACCEPT);
		// The ACCEPTED frame confirms one's acceptance before two changes the offer.
		one.play(() -> TestPlayer.find(one.user(), RpgPack.UI_CONTROLLS, ACCEPTED) != null);
		TestPlayer.click(two.user(), RpgPack.ACTION_BUTTONS, SELL);
		two.type("10");
		// Two offers 10 gold, and two's own counter drops to 40 once the offer is applied.
		two.play(() -> gold(two) == 40);
		// The accept control showing again on one's side is how the withdrawn acceptance is seen.
		one.play(() -> TestPlayer.find(one.user(), RpgPack.UI_CONTROLLS, ACCEPT) != null);
		TestPlayer.click(two.user(), RpgPack.UI_CONTROLLS, ACCEPT);
		one.play(() -> TestPlayer.find(one.user(), RpgPack.UI_CONTROLLS, OTHER_ACCEPTED) != null);
		// One sees that the other side has accepted, but one still has to accept the final offer.
		assertNotNull(TestPlayer.find(one.user(), RpgPack.UI_CONTROLLS, ACCEPT));

		TestPlayer.click(one.user(), RpgPack.UI_CONTROLLS, ACCEPT);
		// The trade ends when one's potion is gone and the layer manager no longer shows only the
		// user layer.
		one.play(() -> items(one, POTION).isEmpty() && !one.scenario.getLayerManager().isShowOnlyUserLayer());
		two.play(() -> !two.scenario.getLayerManager().isShowOnlyUserLayer());
		// The 10 gold moved: one has 60 and two has 40.
		assertEquals(60, goldAtTheShop(one));
		assertEquals(40, goldAtTheShop(two));
		two.command(two.entity("Merchant"), TRADE);
		// Two now holds four potions at the shop, which counts the one received in the trade.
		two.play(() -> items(two, POTION).size() == 4);
	}
}
