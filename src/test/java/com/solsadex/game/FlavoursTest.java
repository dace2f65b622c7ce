package com.solsadex.game;

import static com.belteza.ftmmorpg.StandInGame.shows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belteza.ftmmorpg.StandInGame;
import com.belteza.ftmmorpg.StandInServers;
import com.belteza.mmo.network.MMONetwork;
import com.fenrivo.mmo.common.util.V2d;
import com.pelnonor.commons.EntityView;
import com.pelnonor.commons.ItemView;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.logic.GAME;
import com.pelnonor.logic.LogicGS;
import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.game.alpha.AlphaPack;
import com.solsadex.game.event.Event;
import com.solsadex.game.event.UIEvent;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.omega.OmegaPack;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The Alpha and Omega flavours against the stand-in servers: GAME_TYPE comes from the app's own
 * copy of config.properties in its files folder, which FilesManagerImpl reads before the shipped
 * asset. Each logs in to its own HUD, and one of its own controls works.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-mdpi")
public class FlavoursTest {
	private StandInGame game;

	@BeforeClass
	public static void startServers() throws Exception {
		StandInServers.start();
	}

	/** The servers run in this process and read the flavour the game set; the next tests play FT. */
	@After
	public void backToFT() {
		LogicGS.gameType = GAME.MMO;
	}

	private void play(String flavour, String login) throws Exception {
		try (OutputStream out = new FilesManagerImpl(RuntimeEnvironment.getApplication()).openOutputStream("config.properties")) {
			out.write(("GAME_TYPE=" + flavour + "\n").getBytes());
		}
		StandInServers.register(login, "pw", 13);
		game = new StandInGame(login, "pw");
	}

	@Test
	public void alphasToolboxLightsTheSkillTheServerStarts() throws Exception {
		play("ALPHA", "alpha");
		assertNotNull(onHud(p -> shows(p, AlphaPack.SLOTS, 0)));
		// the swordsman's skill: tapped, the server starts it and the toolbox lights it
		game.tap(onHud(p -> p instanceof CountButton && shows(p, SpecificPack.SKILLS, 0)));
		game.play(() -> onHud(p -> p instanceof CountButton && shows(p, SpecificPack.SKILLS, 16)) != null);
		game.pause();
	}

	@Test
	public void omegasMenuShowsTheHerosAttributesAndPerks() throws Exception {
		play("OMEGA", "omega");
		assertNotNull(onHud(p -> shows(p, OmegaPack.SLOTS_V, 0)));
		// the menu button opens the tabs; the character tab: the swordsman's five attributes and figures
		game.tap(onHud(p -> shows(p, OmegaPack.BUTTONS, 6)));
		game.play(() -> tab(1) != null);
		game.tap(tab(1));
		game.play(() -> onHud(p -> p instanceof TextLabel && ((TextLabel) p).getText().equals("hp: 100")) != null
				&& onHud(p -> p instanceof TextLabel && ((TextLabel) p).getText().equals("Intelligence: ")) != null);
		// the perks tab: the strength tree, its two perks and the hero's strength
		game.tap(tab(2));
		game.play(() -> onHud(p -> p instanceof TextLabel && ((TextLabel) p).getText().equals("Strength: 2")) != null
				&& onHud(p -> shows(p, SpecificPack.SKILLS, 1)) != null && onHud(p -> shows(p, SpecificPack.SKILLS, 2)) != null);
		game.pause();
	}

	@Test
	public void afterLearnThePerksTabShowsTheServersPoints() throws Exception {
		play("OMEGA", "learner");
		openTab(2);
		game.play(() -> label("Points: 0") != null);
		// the word of a perk point, as a level brings it, to the tab alone: the stand-in refuses the learn
		game.scenario().processPacket(new MMONetwork.PacketPerks(new ArrayList<Integer>(), 1, new ArrayList<Integer>()));
		game.play(() -> label("Points: 1") != null);
		game.tap(onHudAt(hud(), new V2d(), p -> shows(p, SpecificPack.SKILLS, 1)));
		game.tap(onPopup(p -> p instanceof TextButton));
		// the server's answer: no point, Tough skin unlearned, so Berserk offers no Learn
		game.play(() -> label("Points: 0") != null && onHud(p -> shows(p, SpecificPack.SKILLS, 1)) != null);
		game.tap(onHudAt(hud(), new V2d(), p -> shows(p, SpecificPack.SKILLS, 2)));
		assertNotNull(onPopup(p -> p instanceof TextLabel && ((TextLabel) p).getText().equals("Berserk")));
		assertNull(onPopup(p -> p instanceof TextButton));
		game.pause();
	}

	@Test
	public void aWornSwordDroppedFromTheCharacterTabLeavesItsSlotAndTheFireButton() throws Exception {
		play("ALPHA", "dropper");
		openTab(1);
		List<Playable> hud = hud();
		Predicate<Playable> sword = p -> p instanceof ItemView && ((ItemView) p).getItem().getId() == 1;
		game.play(() -> StandInGame.find(hud, sword) != null);
		Playable inSlot = StandInGame.find(hud, sword);
		Playable fire = onHud(p -> p.getContainedPlayables() != null && StandInGame.find(p.getContainedPlayables(), sword) != null);
		game.tap(inSlot);
		game.tap(onHud(p -> shows(p, OmegaPack.BUTTONS, 2)));
		assertFalse(hud.contains(inSlot));
		assertNull(StandInGame.find(fire.getContainedPlayables(), sword));
		game.pause();
	}

	@Test
	public void alphasFishingRodCatchesAFishEachToolDelay() throws Exception {
		play("ALPHA", "angler");
		// the merchant's rod, bought in his shop
		EntityView merchant = (EntityView) StandInGame.find(game.scenario().getLayerManager().getUnitsLayer().getContainedPlayables(),
				p -> "Merchant".equals(((EntityView) p).getUId()));
		game.tap(merchant);
		game.play(() -> TestPlayer.find(merchant, RpgPack.CONTEXT_BUTTONS, 4) != null);
		TestPlayer.click(merchant, RpgPack.CONTEXT_BUTTONS, 4);
		Predicate<Playable> rod = p -> p instanceof ItemView && ((ItemView) p).getItem().getId() == 13;
		game.play(() -> onHud(rod) != null);
		game.tap(onHud(rod));
		game.tap(onPopup(p -> p instanceof TextButton));
		game.play(() -> hud().stream().filter(rod).count() == 2);
		game.scenario().onEvent(new Event(5));
		// the lake's fishing: a fish, and the next one the rod's TOOL_DELAY (3 s) later
		game.scenario().onEvent(new UIEvent(Button.CLICK, new V2d(-100, -100), new V2d(88 * 32 + 16, 80 * 32 + 16)));
		game.play(() -> onHud(p -> shows(p, SpecificPack.CONTEXT_BUTTONS, 19)) != null);
		((Button) onHud(p -> shows(p, SpecificPack.CONTEXT_BUTTONS, 19))).click();
		game.play(() -> fish() == 1);
		long first = System.currentTimeMillis();
		game.play(() -> fish() == 2);
		assertTrue(System.currentTimeMillis() - first > 2500);
		game.pause();
	}

	/** The chat's lines of a catch. */
	private int fish() {
		return (int) hud().stream().filter(p -> p instanceof TextLabel && ((TextLabel) p).getText().equals("> You got Fish.")).count();
	}

	/** The menu button opens the tabs, then that tab. */
	private void openTab(int index) throws InterruptedException {
		game.tap(onHud(p -> shows(p, OmegaPack.BUTTONS, 6)));
		game.play(() -> tab(index) != null);
		game.tap(tab(index));
	}

	private List<Playable> hud() {
		return game.scenario().getLayerManager().getUserLayer().getContainedPlayables();
	}

	/** Where the first matching playable shows: a window's part lies relative to its parents. */
	private static V2d onHudAt(List<Playable> playables, V2d parent, Predicate<Playable> matches) {
		for (Playable playable : playables) {
			V2d at = playable.getSpriteModel() == null ? parent : V2d.add(parent, playable.getSpriteModel().getPosition());
			if (matches.test(playable)) {
				return at;
			}
			V2d child = playable.getContainedPlayables() == null ? null : onHudAt(playable.getContainedPlayables(), at, matches);
			if (child != null) {
				return child;
			}
		}
		return null;
	}

	private Playable label(String text) {
		return onHud(p -> p instanceof TextLabel && ((TextLabel) p).getText().equals(text));
	}

	private Playable onPopup(Predicate<Playable> matches) {
		return find(game.scenario().getLayerManager().getPopupLayer().getContainedPlayables(), matches);
	}

	/** The menu's tab of that index (its icon, unchosen, is frame index + 8). */
	private Playable tab(int index) {
		return onHud(p -> p.getContainedPlayables() != null && !p.getContainedPlayables().isEmpty()
				&& shows(p.getContainedPlayables().get(0), OmegaPack.TAB_ICONS, index + 8));
	}

	/** The first playable of the HUD (the user layer, its windows' parts too) that matches, or null. */
	private Playable onHud(Predicate<Playable> matches) {
		return find(game.scenario().getLayerManager().getUserLayer().getContainedPlayables(), matches);
	}

	private static Playable find(Iterable<Playable> playables, Predicate<Playable> matches) {
		for (Playable playable : playables) {
			if (matches.test(playable)) {
				return playable;
			}
			Playable child = playable.getContainedPlayables() == null ? null : find(playable.getContainedPlayables(), matches);
			if (child != null) {
				return child;
			}
		}
		return null;
	}
}
