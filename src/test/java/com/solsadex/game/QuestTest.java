package com.solsadex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnonor.commons.EntityView;
import com.pelnonor.commons.RpgPack;
import com.solsadex.game.model.ui.TextLabel;

import org.junit.Test;

/**
 * The forester's quest against the stand-in server: his conversation, declined and accepted, and
 * the quest log; and the tutorial a new hero gets on the first map. In German, the game's data
 * and his words.
 */
public class QuestTest {
	private static final int TALK = 2, OK = 0, CANCEL = 1, QUEST_MARK = 1, QUEST_LOG = 3;

	private static String text(TestPlayer player) {
		return ((TextLabel) TestPlayer.find(player.popup(), p -> p instanceof TextLabel)).getText();
	}

	@Test
	public void theForestersQuestIsTakenInHisConversationAndShownInTheLog() throws Exception {
		final TestPlayer player = new TestPlayer("questing", 13);
		// the tutorial starts for a new hero on the first map and points at the forester
		assertNotNull(player.scenario.getTutorial());
		assertTrue(player.notifications.contains("TUTORIAL_FORESTER_SHOW"));
		final EntityView forester = player.entity("Forester");
		player.play(() -> TestPlayer.find(forester, RpgPack.UI_ICONS, QUEST_MARK) != null);

		// declined: nothing to log
		player.command(forester, TALK);
		player.play(() -> TestPlayer.find(player.popup(), RpgPack.UI_CONTROLLS, CANCEL) != null);
		assertEquals("Welcome to the forest, traveller.\nWolves keep raiding the village.", text(player));
		TestPlayer.click(player.popup(), RpgPack.UI_CONTROLLS, CANCEL);
		assertNull(TestPlayer.find(player.user(), SpecificPack.MAIN_BUTTONS, QUEST_LOG));

		// accepted after the last sentence: the quest log button comes, the mark goes
		player.command(forester, TALK);
		player.play(() -> TestPlayer.find(player.popup(), RpgPack.UI_CONTROLLS, OK) != null);
		for (int i = 0; i < 3; i++) {
			TestPlayer.click(player.popup(), RpgPack.UI_CONTROLLS, OK);
		}
		player.play(() -> TestPlayer.find(player.user(), SpecificPack.MAIN_BUTTONS, QUEST_LOG) != null
				&& TestPlayer.find(forester, RpgPack.UI_ICONS, QUEST_MARK) == null);
		TestPlayer.click(player.user(), SpecificPack.MAIN_BUTTONS, QUEST_LOG);
		assertEquals("Bring a wolf pelt to the\nforester.", text(player));
		// the log is only read: closing it tells the server nothing
		TestPlayer.click(player.popup(), RpgPack.UI_CONTROLLS, CANCEL);
		player.command(forester, TALK);
		player.play(() -> TestPlayer.find(player.popup(), p -> p instanceof TextLabel) != null);
		assertEquals("Bring a wolf pelt to the\nforester.", text(player));
	}

	@Test
	public void inGermanTheGameStartsWithGermanDataAndTheForesterTalksGerman() throws Exception {
		final TestPlayer player = new TestPlayer("deutsch", 13, "de");
		// the game start lays the German translations over skills, buildings and items
		assertEquals("Dicke Haut", player.scenario.getPerks().get(1).getName());
		assertEquals("Lagerhaus", player.scenario.getBuildingsDescription().getInfo(4002).name);
		assertEquals("Lederrüstung", player.scenario.getItemManager().createItemById(3).getName());
		final EntityView forester = player.entity("Forester");
		player.command(forester, TALK);
		player.play(() -> TestPlayer.find(player.popup(), RpgPack.UI_CONTROLLS, CANCEL) != null);
		assertEquals("Willkommen im Wald, Reisender.\nImmer wieder überfallen Wölfe das\nDorf.", text(player));
	}
}
