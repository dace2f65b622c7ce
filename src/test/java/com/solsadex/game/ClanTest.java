package com.solsadex.game;

import static com.solsadex.game.ShopCraftGatherTest.items;
import static com.solsadex.game.ShopCraftGatherTest.pointAction;
import static com.solsadex.game.ShopCraftGatherTest.trade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.belteza.mmo.network.ClanRank;
import com.belteza.mmo.network.MMONetwork;
import com.fenrivo.mmo.common.util.V2d;
import com.pelnonor.commons.EntityView;
import com.pelnonor.commons.ProgressBar;
import com.pelnonor.commons.RpgPack;
import com.solsadex.game.model.ui.TextButton;

import org.junit.Test;

import java.util.Collections;

/**
 * Clans against the stand-in server, from the menu's clan tab: founding, gold, members and their
 * ranks, and the clan buildings (placing, storage, upgrade).
 */
public class ClanTest {
	private static final int CLAN_TAB = 1, MEMBERS = 4, INFO = 5, BUILD = 6, STOREHOUSE = 1, TOWER = 0;
	private static final int ADD_TO_CLAN = 7, SHOP = 4, CRAFT = 13, STORAGE = 11, BUILDING_INFO = 5;
	private static final int OK = 2, STORE = 6, ADD_GOLD = 20, FELLING = 18;
	private static final int DUKE = ClanRank.DUKE.getVal(), MEMBER = ClanRank.MEMBER.getVal(), LORD = ClanRank.LORD.getVal();
	private static final int BREAD = 7, HEAL = 9, POTION = 5, AXE = 12, PLANK = 270;

	/** The menu's clan tab. */
	private static void openClanTab(TestPlayer player) {
		TestPlayer.click(player.user(), SpecificPack.MAIN_BUTTONS, 2);
		TestPlayer.buttonWith(player.user(), SpecificPack.TAB_ICONS, CLAN_TAB).click();
	}

	/** Founds the clan from the clan tab's create button and its two names. */
	private static void found(final TestPlayer player, String shortName, String fullName) throws InterruptedException {
		openClanTab(player);
		((TextButton) TestPlayer.find(player.user(), p -> p instanceof TextButton)).click();
		player.type(shortName);
		player.type(fullName);
		player.play(() -> TestPlayer.find(player.user(), RpgPack.CLAN_TABS, INFO) != null);
	}

	private static void addGold(final TestPlayer player, String gold) throws InterruptedException {
		TestPlayer.click(player.user(), RpgPack.CLAN_TABS, INFO);
		TestPlayer.click(player.user(), RpgPack.UI_CONTROLLS, ADD_GOLD);
		player.type(gold);
		player.play(() -> ShopCraftGatherTest.gold(player) == Long.parseLong(gold));
	}

	@Test
	public void aFoundedClanRecruitsAndItsDukeRanksTheMembers() throws Exception {
		final TestPlayer duke = new TestPlayer("duke", 13);
		final TestPlayer knight = new TestPlayer("knight", 14);
		found(duke, "KN", "Knights");
		addGold(duke, "20");
		duke.back();

		duke.play(() -> duke.entity("knight") != null);
		duke.command(duke.entity("knight"), ADD_TO_CLAN);
		duke.play(() -> duke.entity("knight").getLabel().startsWith("[KN] "));
		openClanTab(knight);
		knight.play(() -> TestPlayer.find(knight.user(), SpecificPack.RANKS, MEMBER) != null);

		// the duke makes the knight a lord from the member's popup
		openClanTab(duke);
		duke.play(() -> TestPlayer.find(duke.user(), SpecificPack.RANKS, MEMBER) != null);
		duke.tap(TestPlayer.find(duke.user(), SpecificPack.RANKS, MEMBER));
		duke.play(() -> TestPlayer.find(duke.popup(), SpecificPack.RANKS, LORD) != null);
		TestPlayer.click(duke.popup(), SpecificPack.RANKS, LORD);
		duke.play(() -> TestPlayer.find(duke.user(), SpecificPack.RANKS, LORD) != null);

		// a lord may not change the duke's rank: his popup has only the message button
		knight.play(() -> TestPlayer.find(knight.user(), SpecificPack.RANKS, LORD) != null);
		knight.tap(TestPlayer.find(knight.user(), SpecificPack.RANKS, DUKE));
		knight.play(() -> TestPlayer.find(knight.popup(), SpecificPack.CONTEXT_BUTTONS, 10) != null);
		assertNull(TestPlayer.find(knight.popup(), SpecificPack.RANKS, MEMBER));
		assertNull(TestPlayer.find(knight.popup(), SpecificPack.CONTEXT_BUTTONS, 3));

		// the knight leaves: the back key closes his popup, his clan tab, then the game; his clan
		// name, coming after his unit is gone, is passed over
		final int knightId = duke.entity("knight").getUniqueId();
		for (int i = 0; i < 3; i++) {
			knight.back();
		}
		duke.play(() -> duke.entity("knight") == null);
		duke.scenario.processPacket(new MMONetwork.PacketClanNameV2(knightId, "KN"));
	}

	@Test
	public void aStorehouseIsPlacedStoredInAndUpgradedWithPlanks() throws Exception {
		final TestPlayer builder = new TestPlayer("builder", 13);
		// gold from the spell and the potions, an axe, two logs sawn into planks
		builder.command(builder.entity("Merchant"), SHOP);
		builder.play(() -> items(builder, HEAL).size() == 2);
		for (int id : new int[] {HEAL, POTION, POTION}) {
			final int left = items(builder, id).size() - 1;
			trade(builder, items(builder, id).get(left), 1);
			builder.play(() -> items(builder, id).size() == left);
		}
		trade(builder, items(builder, AXE).get(0), 0);
		builder.play(() -> items(builder, AXE).size() == 2);
		builder.back();
		pointAction(builder, new V2d(76, 84), FELLING).click();
		builder.play(() -> Collections.frequency(builder.notifications, "You got Log.") >= 2);
		builder.tapMap(new V2d(81 * 32 + 16, 82 * 32 + 16));
		builder.command(builder.entity("Merchant"), CRAFT);
		for (int i = 1; i <= 2; i++) {
			builder.play(() -> !items(builder, PLANK).isEmpty());
			trade(builder, items(builder, PLANK).get(0), OK);
			final int made = i;
			builder.play(() -> Collections.frequency(builder.notifications, "You made Plank.") == made);
		}
		builder.back();

		found(builder, "BLD", "Builders");
		// the tower costs more than the clan has: its place is refused
		TestPlayer.click(builder.user(), RpgPack.CLAN_TABS, BUILD);
		TestPlayer.click(builder.user(), SpecificPack.CLAN_BUILDINGS, TOWER);
		builder.play(() -> TestPlayer.find(builder.popup(), RpgPack.ACTION_BUTTONS, OK) != null);
		TestPlayer.click(builder.popup(), RpgPack.ACTION_BUTTONS, OK);
		builder.play(() -> TestPlayer.find(builder.user(), SpecificPack.BUILD_FIELD, 1) != null);
		builder.tapMap(new V2d(82 * 32 + 16, 84 * 32 + 16));
		builder.play(() -> TestPlayer.find(builder.user(), SpecificPack.BUILD_FIELD, 1) != null);
		assertNull(TestPlayer.find(builder.user(), RpgPack.UI_CONTROLLS, 0));
		TestPlayer.click(builder.user(), RpgPack.UI_CONTROLLS, 1);

		openClanTab(builder);
		addGold(builder, "60");
		TestPlayer.click(builder.user(), RpgPack.CLAN_TABS, BUILD);
		TestPlayer.click(builder.user(), SpecificPack.CLAN_BUILDINGS, STOREHOUSE);
		builder.play(() -> TestPlayer.find(builder.popup(), RpgPack.ACTION_BUTTONS, OK) != null);
		TestPlayer.click(builder.popup(), RpgPack.ACTION_BUTTONS, OK);
		builder.play(() -> TestPlayer.find(builder.user(), RpgPack.UI_CONTROLLS, 1) != null);
		// a tap picks another place; a free one is valid and built on with OK
		builder.tapMap(new V2d(82 * 32 + 16, 84 * 32 + 16));
		builder.play(() -> TestPlayer.find(builder.user(), SpecificPack.BUILD_FIELD, 0) != null);
		TestPlayer.click(builder.user(), RpgPack.UI_CONTROLLS, 0);
		builder.play(() -> builder.entity("Storehouse") != null);
		final EntityView storehouse = builder.entity("Storehouse");
		assertEquals(new V2d(82, 84), storehouse.getPosition());

		builder.command(storehouse, STORAGE);
		builder.play(() -> items(builder, BREAD).size() == 1);
		trade(builder, items(builder, BREAD).get(0), STORE);
		// into the building's slots, above the backpack's
		builder.play(() -> items(builder, BREAD).size() == 1 && items(builder, BREAD).get(0).getSpriteModel().getPosition()
				.getY() > items(builder, PLANK).get(0).getSpriteModel().getPosition().getY());
		builder.back();

		builder.command(storehouse, BUILDING_INFO);
		builder.play(() -> TestPlayer.find(builder.popup(), RpgPack.ACTION_BUTTONS, OK) != null);
		// its hp bar's label stands on the bar, where the screen shows the bar
		ProgressBar hp = (ProgressBar) TestPlayer.find(builder.popup(), p -> p instanceof ProgressBar);
		assertFalse(hp.getTextLabel().getSpriteModel().isContainsRelativePositioning());
		assertEquals(hp.getSpriteModel().getPosition(), hp.getTextLabel().getSpriteModel().getPosition());
		TestPlayer.click(builder.popup(), RpgPack.ACTION_BUTTONS, OK);
		builder.play(() -> "[BLD] Storehouse(1)".equals(storehouse.getLabel()));
	}
}
