package com.solsadex.game;

import static com.belteza.ftmmorpg.StandInGame.find;
import static com.belteza.ftmmorpg.StandInGame.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belteza.ftmmorpg.R;
import com.belteza.ftmmorpg.StandInGame;
import com.belteza.ftmmorpg.StandInServers;
import com.belteza.mmo.network.MMONetwork;
import com.esotericsoftware.kryonet.Client;
import com.fenrivo.mmo.common.util.V2d;
import com.pelnonor.commons.EntityView;
import com.pelnonor.commons.FactorIcon;
import com.pelnonor.commons.ItemView;
import com.pelnonor.commons.ManaBar;
import com.pelnonor.commons.RpgPack;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.entities.Unit;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.view.layer.LayerManager;
import com.solsadex.game.view.model.SpriteModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The in-game jobs of the FT HUD against the stand-in game server, each from the control a player
 * taps: fighting, a spell and a skill, an entity's context menu and the loot it gives, chat and
 * friends, and the backpack (wear, take off, use, level points). Each test plays a new hero on the
 * map 0.0, where a wolf waits at (86, 88) and a chest stands at (78, 76).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-mdpi")
public class InGameJobsTest {
	private static final int SWORDSMAN = 13, WHITE_MAGE = 19;
	private static final int WOLF = 300, CHEST = 210;
	private static final int WAND = 21, HEALTH_POTION = 5, HEAL = 9, IRON_HELMET = 4;

	private StandInGame game;
	private LayerManager layers;

	@BeforeClass
	public static void startServers() throws Exception {
		StandInServers.start();
	}

	private void play(String login, int heroId) throws Exception {
		StandInServers.register(login, "pw", heroId);
		game = new StandInGame(login, "pw");
		layers = game.scenario().getLayerManager();
	}

	@Test
	public void theFireButtonFightsAWolfToDeathAndTheHerosDeathEndsTheGame() throws Exception {
		play("fighter", SWORDSMAN);
		final EntityView wolf = entity(WOLF, new V2d(86, 88));
		// three cells from the wolf, which comes for the hero
		game.tap(onScreen(new V2d(84, 86)));
		final Playable fire = find(layers.getUserLayer().getContainedPlayables(), p -> shows(p, SpecificPack.JOYSTICK_FIRE, 0));
		final ArrayList<Integer> lives = new ArrayList<Integer>();
		final int[] frame = {0};
		game.play(() -> {
			if (++frame[0] % 25 == 0) {
				game.tap(fire);
			}
			if (!lives.contains(wolf.getLife())) {
				lives.add(wolf.getLife());
			}
			return layers.getGravesLayer().getContainedPlayables().contains(wolf);
		});
		// its life bar went down blow by blow (life on a scale of 7) before it died
		assertEquals(7, (int) lives.get(0));
		assertTrue(lives.size() > 2 && lives.contains(0));
		assertFalse(layers.getUnitsLayer().getContainedPlayables().contains(wolf));

		// the server's word of the hero's own death ends the game: the defeat screen, tapped
		game.scenario().processPacket(new MMONetwork.PacketDeathEntityV2(game.scenario().getHero().getUniqueId()));
		final Playable defeated = find(layers.getUserLayer().getContainedPlayables(), p -> shows(p, SpecificPack.DEFEATED, 0));
		assertNotNull(defeated);
		game.play(() -> {
			game.tap(defeated);
			return game.game.get().isFinishing();
		});
		game.pause();
	}

	@Test
	public void aSpellCostsManaAndShowsOnTheHeroAndASkillWaitsForTheNextBlow() throws Exception {
		play("healer", SWORDSMAN);
		final Unit hero = game.scenario().getHero();
		final ManaBar mana = (ManaBar) find(hero.getContainedPlayables(), p -> p instanceof ManaBar);
		assertEquals(7, mana.getSpriteModel().getTextureNumber());
		game.tap(toolboxButton(RpgPack.ITEMS1, HEAL));
		// 10 of its 80 mana spent, the spell's animation on the hero
		game.play(() -> mana.getSpriteModel().getTextureNumber() == 6 && find(hero.getContainedPlayables(),
				p -> p.getSpriteModel().getTextureInfo() != null
						&& p.getSpriteModel().getTextureInfo().getPack().getName().equals("animations/magic_animation1")) != null);

		// the skill (the swordsman's first) lights up until a blow uses it
		game.tap(toolboxButton(SpecificPack.SKILLS, 2));
		assertTrue(shows(toolboxButton(SpecificPack.SKILLS, 2), SpecificPack.SKILLS, 0));
		game.pause();
	}

	@Test
	public void theChestsContextMenuOpensItAndItsLootGoesToTheBackpack() throws Exception {
		play("looter", SWORDSMAN);
		final EntityView chest = entity(CHEST, new V2d(78, 76));
		game.tap(chest);
		game.play(() -> !contextButtons(chest).isEmpty());
		// open, the chest's only action
		ArrayList<Playable> buttons = contextButtons(chest);
		assertEquals(1, buttons.size());
		assertTrue(shows(buttons.get(0), RpgPack.CONTEXT_BUTTONS, 0));
		game.tap(game.frames.onScreen(V2d.add(chest.getSpriteModel().getPosition(), buttons.get(0).getSpriteModel().getPosition())));
		game.play(() -> itemView(IRON_HELMET) != null);
		assertEquals(1, chest.getSpriteModel().getTextureNumber());

		// a tap takes the item from the gravepack; the backpack holds it
		game.tap(itemView(IRON_HELMET));
		assertTrue(itemView(IRON_HELMET) == null);
		game.tap(find(layers.getUserLayer().getContainedPlayables(), p -> shows(p, SpecificPack.MAIN_BUTTONS, 0)));
		game.play(() -> itemView(IRON_HELMET) != null);
		game.pause();
	}

	@Test
	public void chatReachesThePlayersAndAFriendMadeFromHisMenuIsListed() throws Exception {
		play("talker", SWORDSMAN);
		// another player, who steps aside
		StandInServers.register("pal", "pw", SWORDSMAN);
		Client pal = new Client(64 * 1024, 32 * 1024);
		MMONetwork.register(pal);
		pal.start();
		pal.connect(5000, "localhost", StandInServers.gamePort);
		pal.sendTCP(new MMONetwork.PacketLoginPacket("pal", "pw"));
		pal.sendTCP(new MMONetwork.PacketClickedMapPoint(new V2d(82, 80)));
		game.play(() -> palOnMap() != null && palOnMap().getPosition().equals(new V2d(82, 80)));

		// his menu: add as a friend (action 2)
		final EntityView palView = palOnMap();
		game.tap(palView);
		game.play(() -> !contextButtons(palView).isEmpty());
		Playable addFriend = find(contextButtons(palView), p -> shows(p, RpgPack.CONTEXT_BUTTONS, 2));
		game.tap(game.frames.onScreen(V2d.add(palView.getSpriteModel().getPosition(), addFriend.getSpriteModel().getPosition())));

		// the chat button opens the text input; what is typed there is said to everybody
		game.tap(find(layers.getUserLayer().getContainedPlayables(), p -> shows(p, SpecificPack.MAIN_BUTTONS, 1)));
		final View input = game.game.get().findViewById(R.id.text_input);
		game.play(() -> input.isShown());
		((TextView) input).setText("hello all");
		((TextView) input).onEditorAction(EditorInfo.IME_ACTION_DONE);
		game.play(() -> find(layers.getChatLayer().getContainedPlayables(),
				p -> p instanceof TextLabel && ((TextLabel) p).getText().contains("hello all")) != null);

		// the menu opens on the friends, pal among them
		game.tap(find(layers.getUserLayer().getContainedPlayables(), p -> shows(p, SpecificPack.MAIN_BUTTONS, 2)));
		game.play(() -> find(layers.getUserLayer().getContainedPlayables(), p -> p.getContainedPlayables() != null
				&& find(p.getContainedPlayables(), c -> c instanceof TextLabel && ((TextLabel) c).getText().equals("pal")) != null) != null);
		pal.stop();
		game.pause();
	}

	@Test
	public void theBackpackTakesOffWearsAndUsesItemsAndSpendsLevelPoints() throws Exception {
		// a white mage starts with the oak wand worn, potions and two level points
		play("wearer", WHITE_MAGE);
		final Playable fire = find(layers.getUserLayer().getContainedPlayables(), p -> shows(p, SpecificPack.JOYSTICK_FIRE, 0));
		game.tap(find(layers.getUserLayer().getContainedPlayables(), p -> shows(p, SpecificPack.MAIN_BUTTONS, 0)));
		game.play(() -> damage() != null);

		// the worn wand, taken off: the fire button is bare, the wand in the backpack
		tapItemAction(itemView(WAND), 5);
		game.play(() -> fire.getContainedPlayables().isEmpty() && itemView(WAND) != null);
		// and worn again: it holds it
		tapItemAction(itemView(WAND), 4);
		game.play(() -> !fire.getContainedPlayables().isEmpty());

		// a potion is drunk (its CAN_USE frame 1): one fewer
		int potions = count(HEALTH_POTION);
		tapItemAction(itemView(HEALTH_POTION), 1);
		game.play(() -> count(HEALTH_POTION) == potions - 1);

		// a level point raises the damage, one of two left
		long before = number(damage());
		assertEquals(2, number(damage().getUpgradeButton()));
		game.tap(damage().getUpgradeButton());
		assertEquals(before + 1, number(damage()));
		assertEquals(1, number(damage().getUpgradeButton()));
		// as the server keeps it: the backpack opened again shows the same
		Playable backpackButton = find(layers.getUserLayer().getContainedPlayables(), p -> shows(p, SpecificPack.MAIN_BUTTONS, 0));
		game.tap(backpackButton);
		assertTrue(damage() == null);
		game.tap(backpackButton);
		game.play(() -> damage() != null);
		assertEquals(before + 1, number(damage()));
		assertEquals(1, number(damage().getUpgradeButton()));
		game.pause();
	}

	private FactorIcon damage() {
		return (FactorIcon) find(layers.getUserLayer().getContainedPlayables(), p -> p instanceof FactorIcon && shows(p, RpgPack.FACTORS, 1));
	}

	private V2d onScreen(V2d cell) {
		return game.frames.onScreen(SpriteModel.toSpriteModelPosition(cell));
	}

	private EntityView entity(int templateId, V2d cell) {
		return (EntityView) find(layers.getUnitsLayer().getContainedPlayables(), p -> p instanceof EntityView
				&& ((EntityView) p).getId() == templateId && ((EntityView) p).getPosition().equals(cell));
	}

	private EntityView palOnMap() {
		return (EntityView) find(layers.getUnitsLayer().getContainedPlayables(),
				p -> p instanceof EntityView && "pal".equals(((EntityView) p).getUId()));
	}

	private static ArrayList<Playable> contextButtons(EntityView entity) {
		ArrayList<Playable> buttons = new ArrayList<Playable>();
		for (Playable child : entity.getContainedPlayables()) {
			if (child.getSpriteModel() != null && child.getSpriteModel().getTextureInfo() != null
					&& child.getSpriteModel().getTextureInfo().getPack() == RpgPack.CONTEXT_BUTTONS) {
				buttons.add(child);
			}
		}
		return buttons;
	}

	/**
	 * The toolbox button whose icon shows that frame.
	 */
	private Playable toolboxButton(com.solsadex.game.view.texture.Pack pack, int frame) {
		return find(layers.getUserLayer().getContainedPlayables(), p -> p instanceof CountButton
				&& find(p.getContainedPlayables(), icon -> shows(icon, pack, frame)) != null);
	}

	private ItemView itemView(int itemId) {
		return (ItemView) find(layers.getUserLayer().getContainedPlayables(),
				p -> p instanceof ItemView && ((ItemView) p).getItem().getId() == itemId);
	}

	private int count(int itemId) {
		int count = 0;
		for (Playable playable : layers.getUserLayer().getContainedPlayables()) {
			count += playable instanceof ItemView && ((ItemView) playable).getItem().getId() == itemId ? 1 : 0;
		}
		return count;
	}

	/**
	 * Taps the backpack item, then the button of its description that shows that frame of the
	 * action buttons.
	 */
	private void tapItemAction(ItemView item, final int frame) throws InterruptedException {
		game.tap(item);
		Playable action = find(layers.getPopupLayer().getContainedPlayables(), p -> shows(p, RpgPack.ACTION_BUTTONS, frame));
		assertNotNull(action);
		game.tap(action);
	}

	private static long number(Playable playable) {
		return ((com.solsadex.game.model.ui.Number) find(playable.getContainedPlayables(),
				p -> p instanceof com.solsadex.game.model.ui.Number)).getNumber();
	}
}
