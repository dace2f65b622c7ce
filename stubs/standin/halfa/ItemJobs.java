/*
 * Part of the half A stand-in servers (see Servers): the item jobs of the game server. The hero's
 * backpack and worn items (open, use, drop, wear, take off, second weapon, level points), the loot
 * of the gravepack and chests, spells and skills, the NPC shop (priced by the project's
 * ShopContent; what the app store sells, it sends to the store: PacketPurchaseItem), crafting
 * (the project's Crafting recipes), scavenging (Scavenging) and gathering (mining, felling,
 * fishing, timed by LogicGS.getToolFrequency).
 */
package standin.halfa;

import com.belteza.mmo.network.MMONetwork;
import com.fenrivo.mmo.common.util.V2d;
import com.pelnonor.logic.CraftedItemWithCategory;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemHelper;
import com.pelnonor.logic.ItemParam;
import com.pelnonor.logic.ItemType;
import com.pelnonor.logic.ItemsAndPrices;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.RpgFactors;
import com.pelnonor.logic.ScavengedItem;
import com.pelnonor.logic.ShopContent;
import com.pelnonor.logic.SkillLevel;
import com.pelnonor.logic.SpecialItems;
import com.pelnonor.logic.WeaponType;
import com.pelnonor.logic.WorkType;
import com.solsadex.game.map2d.impl.Terrain;
import com.solsadex.game.model.FactorType;
import com.solsadex.game.util.Calculator;
import com.solsadex.game.util.RandomGenerator;
import com.solsadex.game.view.texture.Direction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class ItemJobs {
	private static final int IRON_ORE = 17;
	/** The items sold in the app store, as stubs/host/config.xml's purchases list them. */
	private static final List<Integer> PURCHASES = Arrays.asList(1, 2);

	private final World world;

	ItemJobs(World world) {
		this.world = world;
	}

	private Item item(int id) {
		return world.items.createItemById(id);
	}

	/**
	 * What a new hero carries: the weapon of its class worn, potions, bread and the healing spell
	 * (and a fireball for wand users).
	 */
	void starterKit(Session session) {
		Accounts.Account account = session.account;
		WeaponType type = session.weaponType();
		int weapon = type == WeaponType.SWORD ? 1 : type == WeaponType.BOW ? 2 : type == WeaponType.AXE ? 22
				: type == WeaponType.CLUB ? 23 : type == WeaponType.WAND ? 21 : -1;
		if (weapon > 0) {
			account.worn.add(weapon);
		}
		account.items.addAll(Arrays.asList(5, 5, 7, 9));
		if (type == WeaponType.WAND) {
			account.items.add(10);
		}
	}

	/**
	 * Everything the HUD shows of the hero after login.
	 */
	void sendHeroState(Session session) {
		Accounts.Account account = session.account;
		session.send(new MMONetwork.PacketChangedMaxMana(session.maxMana()));
		session.send(new MMONetwork.PacketChangedMana(account.mana));
		session.send(new MMONetwork.PacketAvailableSkills(skills(session)));
		if (session.skillsReadyAt == 0) {
			session.send(new MMONetwork.PacketSkillsReady());
		}
		sendWeapon(session);
		session.send(new MMONetwork.PacketSecondWeapon(account.secondWeapon));
		session.send(new MMONetwork.PacketBackpackCapacity(LogicGS.BACKPACK_CAPACITY, session.freeSpace()));
		for (int id : account.items) {
			if (isToolboxItem(id)) {
				session.send(new MMONetwork.PacketAddToolboxItem(id));
			}
		}
		session.send(new MMONetwork.PacketUpdatePlayerLife(session.lifePercent()));
		session.send(new MMONetwork.PacketLifeParameters(new ArrayList<Integer>(account.lifeParameters)));
	}

	/** The weapon in hand and its ammo. */
	private void sendWeapon(Session session) {
		Item weapon = session.weapon();
		session.send(new MMONetwork.PacketCurrentWeapon(weapon != null ? weapon.getId() : -1));
		sendAmmo(session);
	}

	/**
	 * The ammo of the weapon in hand: the backpack's items of its AMMO_TYPE (a stack counts its
	 * arrows), -1 for a weapon that takes none.
	 */
	private void sendAmmo(Session session) {
		Item weapon = session.weapon();
		int ammo = weapon != null && weapon.hasParam(ItemParam.AMMO_TYPE) ? 0 : -1;
		for (int id : session.account.items) {
			Item item = item(id);
			if (ammo >= 0 && item.getType() == ItemType.AMMO && item.hasParam(ItemParam.AMMO_TYPE)
					&& item.getParam(ItemParam.AMMO_TYPE) == weapon.getParam(ItemParam.AMMO_TYPE)) {
				ammo += item.getCount();
			}
		}
		session.send(new MMONetwork.PacketCurrentAmmo(ammo));
	}

	/**
	 * Spells and what can be used go to the toolbox.
	 */
	private boolean isToolboxItem(int id) {
		Item item = item(id);
		return item.getType() == ItemType.SPELL || item.hasParam(ItemParam.CAN_USE);
	}

	/**
	 * Into the backpack, or gold into the purse; false when the backpack is full.
	 */
	boolean give(Session session, int id) {
		Item item = item(id);
		if (item.getType() == ItemType.GOLD) {
			session.account.gold += item.getCount();
		} else if (session.freeSpace() > 0) {
			session.account.items.add(id);
			if (isToolboxItem(id)) {
				session.send(new MMONetwork.PacketAddToolboxItem(id));
			}
		} else {
			return false;
		}
		return true;
	}

	boolean take(Session session, int id) {
		if (!session.account.items.remove(Integer.valueOf(id))) {
			return false;
		}
		if (isToolboxItem(id)) {
			session.send(new MMONetwork.PacketRemoveToolboxItem(id));
		}
		return true;
	}

	void backpackSize(Session session) {
		session.send(new MMONetwork.PacketBackpackSize(session.freeSpace()));
	}

	private void notify(Session session, String text) {
		session.send(new MMONetwork.PacketNotification(text));
	}

	// ---- backpack

	void openBackpack(Session session) {
		Accounts.Account account = session.account;
		if (LogicGS.isAlphaOrOmega()) {
			session.send(new MMONetwork.PacketPlayerParameters(session.playerParameters()));
		}
		session.send(new MMONetwork.PacketBackpackItemsV3(new ArrayList<Integer>(account.items),
				new ArrayList<Integer>(account.worn), account.gold, account.level, session.weaponType(), session.hero.hp,
				session.hero.maxHp, account.xp, session.xpToNextLevel(), account.levelPoints, session.attributes()));
	}

	/**
	 * Only items with CAN_USE are used up: life from HP or HUNGER, the skin chooser from MORPH.
	 * THIRST, HUNGER, SICK and RAD take their value off the life parameter of that name (within 0
	 * and 1000). A spell is cast (the Alpha and Omega toolbox uses every item so).
	 */
	void useItem(Session session, int id) {
		Item item = item(id);
		if (item.getType() == ItemType.SPELL) {
			castSpell(session, id);
			return;
		}
		if (!session.account.items.contains(id) || !item.hasParam(ItemParam.CAN_USE)) {
			return;
		}
		take(session, id);
		if (item.hasParam(ItemParam.HP)) {
			world.heal(session.hero, item.getParam(ItemParam.HP));
		}
		if (item.hasParam(ItemParam.HUNGER)) {
			world.heal(session.hero, item.getParam(ItemParam.HUNGER));
		}
		if (item.hasParam(ItemParam.MORPH)) {
			session.send(new MMONetwork.PacketAvailableSkins(new ArrayList<Integer>(World.SKINS)));
		}
		ItemParam[] lifeParameters = {ItemParam.THIRST, ItemParam.HUNGER, ItemParam.SICK, ItemParam.RAD};
		ArrayList<Integer> values = session.account.lifeParameters;
		boolean changed = false;
		for (int i = 0; i < lifeParameters.length; i++) {
			if (item.hasParam(lifeParameters[i])) {
				values.set(i, Math.max(0, Math.min(1000, values.get(i) - item.getParam(lifeParameters[i]))));
				changed = true;
			}
		}
		if (changed) {
			session.send(new MMONetwork.PacketLifeParameters(new ArrayList<Integer>(values)));
		}
		backpackSize(session);
	}

	/**
	 * The item goes to the player's gravepack, where the client shows it.
	 */
	void dropItem(Session session, int id) {
		if (!session.account.worn.remove(Integer.valueOf(id)) && !take(session, id)) {
			return;
		}
		session.gravepack.add(id);
		backpackSize(session);
		sendAmmo(session);
	}

	/**
	 * The class, type and level rules of ItemHelper; a worn item of the same type goes back to the
	 * backpack.
	 */
	void putOnItem(Session session, int id) {
		Accounts.Account account = session.account;
		Item item = item(id);
		if (!account.items.contains(id)) {
			return;
		}
		if (!item.getType().canWearIt() || !ItemHelper.isForCharacterClass(session.weaponType(), item)
				|| !ItemHelper.checkLevelRequirement(item, account.level)) {
			notify(session, "You cannot wear " + item.getName() + ".");
			openBackpack(session);
			// the client may have put it on the fire button already
			sendWeapon(session);
			return;
		}
		for (Integer worn : new ArrayList<Integer>(account.worn)) {
			if (item(worn).getType() == item.getType()) {
				account.worn.remove(worn);
				account.items.add(worn);
			}
		}
		account.items.remove(Integer.valueOf(id));
		account.worn.add(id);
		session.send(new MMONetwork.PacketChangedMaxMana(session.maxMana()));
		sendAmmo(session);
	}

	void takeOffItem(Session session, int id) {
		Accounts.Account account = session.account;
		if (account.worn.contains(id) && session.freeSpace() > 0) {
			account.worn.remove(Integer.valueOf(id));
			account.items.add(id);
			session.send(new MMONetwork.PacketChangedMaxMana(session.maxMana()));
			sendAmmo(session);
		}
	}

	void putOnSecondWeapon(Session session, int id) {
		Accounts.Account account = session.account;
		if (account.items.contains(id) && item(id).getType() == ItemType.WEAPON) {
			account.items.remove(Integer.valueOf(id));
			if (account.secondWeapon >= 0) {
				account.items.add(account.secondWeapon);
			}
			account.secondWeapon = id;
			session.send(new MMONetwork.PacketSecondWeapon(id));
		}
	}

	void takeOffSecondWeapon(Session session, int id) {
		Accounts.Account account = session.account;
		if (account.secondWeapon == id && session.freeSpace() > 0) {
			account.items.add(id);
			account.secondWeapon = -1;
			session.send(new MMONetwork.PacketSecondWeapon(-1));
		}
	}

	void swapWeapon(Session session) {
		Accounts.Account account = session.account;
		if (account.secondWeapon < 0) {
			return;
		}
		Item weapon = session.weapon();
		if (weapon != null) {
			account.worn.remove(Integer.valueOf(weapon.getId()));
		}
		account.worn.add(account.secondWeapon);
		session.send(new MMONetwork.PacketCurrentWeapon(account.secondWeapon));
		account.secondWeapon = weapon != null ? weapon.getId() : -1;
		session.send(new MMONetwork.PacketSecondWeapon(account.secondWeapon));
		sendAmmo(session);
	}

	/**
	 * A point raises damage, armor, dexterity or max mana by one; the type is the factor's id.
	 */
	void addLevelPoints(Session session, int type, int points) {
		Accounts.Account account = session.account;
		if (points <= 0 || points > account.levelPoints) {
			return;
		}
		if (type == FactorType.DAMAGE.getId()) {
			account.damagePoints += points;
		} else if (type == RpgFactors.ARMOR.getId()) {
			account.armorPoints += points;
		} else if (type == RpgFactors.DEXTERITY.getId()) {
			account.dexterityPoints += points;
		} else if (type == RpgFactors.MAX_MANA.getId()) {
			account.manaPoints += points;
			session.send(new MMONetwork.PacketChangedMaxMana(session.maxMana()));
		} else if (type >= FactorType.STRENGTH.getId() && type <= FactorType.INTELLIGENCE.getId()) {
			account.attributePoints[type - FactorType.STRENGTH.getId()] += points;
		} else {
			return;
		}
		account.levelPoints -= points;
		openBackpack(session);
	}

	// ---- loot

	void addToBackpack(Session session, int id) {
		if (session.gravepack.contains(id) && give(session, id)) {
			session.gravepack.remove(Integer.valueOf(id));
		}
		backpackSize(session);
	}

	void clearGravepack(Session session) {
		session.gravepack.clear();
	}

	void openChest(Session session, Mob chest) {
		String place = World.place(chest);
		Integer content = world.chests.getChestContent(place);
		if (content == null || !session.account.openedChests.add(place)) {
			notify(session, "The chest is empty.");
			return;
		}
		session.gravepack.add(content);
		session.send(new MMONetwork.PacketChestEnterV2(chest.uid, new ArrayList<Integer>(Arrays.asList(content))));
	}

	/**
	 * Breaks an item into the parts scavenge.list gives it, each line by its chance in 1000; an item
	 * without parts is refused.
	 */
	void scavenge(Session session, int id) {
		ArrayList<ScavengedItem> parts = world.scavenging.getItem(item(id).getCoreId());
		if (parts == null) {
			notify(session, "You cannot scavenge " + item(id).getName() + ".");
		}
		if (parts == null || !take(session, id)) {
			return;
		}
		for (ScavengedItem part : parts) {
			if (RandomGenerator.nextInt(1000) < part.chance) {
				for (Map.Entry<Integer, Integer> element : part.elements.entrySet()) {
					for (int i = 0; i < element.getValue(); i++) {
						giveOrDrop(session, element.getKey());
					}
				}
			}
		}
		openBackpack(session);
	}

	private void giveOrDrop(Session session, int id) {
		if (!give(session, id)) {
			session.gravepack.add(id);
			session.send(new MMONetwork.PacketDropItems(new ArrayList<Integer>(Arrays.asList(id))));
		}
	}

	// ---- spells and skills

	/**
	 * A spell costs its MANA; HP heals the hero, DAMAGE hits the selected or nearest foe within
	 * RANGE. VALUE names the animation (magic_animation + VALUE).
	 */
	void castSpell(Session session, int id) {
		Accounts.Account account = session.account;
		Item spell = item(id);
		if (!account.items.contains(id) || spell.getType() != ItemType.SPELL) {
			return;
		}
		int cost = spell.hasParam(ItemParam.MANA) ? spell.getParam(ItemParam.MANA) : 0;
		if (account.mana < cost) {
			notify(session, "Not enough mana.");
			return;
		}
		Mob hero = session.hero;
		Mob target = hero;
		if (spell.hasParam(ItemParam.DAMAGE)) {
			double range = (spell.hasParam(ItemParam.RANGE) ? spell.getParam(ItemParam.RANGE) : 4) + 0.5;
			target = hero.target != null && !hero.target.dead
					&& Calculator.calcDistance(hero.pos, hero.target.pos) <= range ? hero.target
					: world.nearest(hero.pos, range, World.MONSTER);
			if (target == null) {
				return;
			}
		}
		account.mana -= cost;
		session.send(new MMONetwork.PacketChangedMana(account.mana));
		int animation = spell.hasParam(ItemParam.VALUE) ? spell.getParam(ItemParam.VALUE) : spell.getCoreId();
		world.toAll(new MMONetwork.PacketCastedSpellV2(animation, 0, target.uid));
		if (spell.hasParam(ItemParam.HP)) {
			world.heal(hero, spell.getParam(ItemParam.HP));
		}
		if (spell.hasParam(ItemParam.DAMAGE)) {
			world.hurt(hero, target, spell.getParam(ItemParam.DAMAGE) - world.armor(target));
		}
	}

	/**
	 * Each class has one skill: its next blow deals double damage, then it cools down. The perks
	 * shown in the toolbox follow it.
	 */
	ArrayList<Integer> skills(Session session) {
		WeaponType type = session.weaponType();
		ArrayList<Integer> skills = new ArrayList<Integer>(session.account.enabledPerks);
		skills.add(0, type == WeaponType.BOW || type == WeaponType.WAND ? 1 : 0);
		return skills;
	}

	/**
	 * The skill waits for the next blow, which sends PacketUseSkill; the Alpha and Omega toolbox,
	 * which toggles a skill on each PacketUseSkill, hears of its start too. A perk is used at once.
	 */
	void useSkill(Session session, int id) {
		if (session.account.enabledPerks.contains(id)) {
			world.socialJobs.usePerk(session, id);
		} else if (skills(session).contains(id) && session.activeSkill < 0 && session.skillsReadyAt == 0) {
			session.activeSkill = id;
			if (LogicGS.isAlphaOrOmega()) {
				session.send(new MMONetwork.PacketUseSkill(id));
			}
		}
	}

	// ---- the shop

	void enterShop(Session session, Mob npc) {
		ShopContent shop = ShopContent.getShop(World.place(npc), world.items, world.ctx, session.account.perks);
		if (shop == null) {
			return;
		}
		session.shop = shop;
		ItemsAndPrices buys = shop.getBuyItems(session.account.items, world.items, session.account.perks);
		session.send(new MMONetwork.PacketEnterShopV3(buys.items, session.account.gold, session.freeSpace(),
				shop.getSellItems(), buys.prices, shop.getPrices()));
	}

	void buy(Session session, int id) {
		ShopContent shop = session.shop;
		Item item = item(id);
		if (shop == null || !shop.getSellItems().contains(item.getCoreId())) {
			return;
		}
		int price = shop.getSellItemPrice(id, session.account.perks, world.items);
		if (PURCHASES.contains(id)) {
			// not for gold: the client leaves the game for its extra stuff screen
			session.send(new MMONetwork.PacketPurchaseItem("item_" + id));
		} else if (session.account.gold >= price && (item.getType() == ItemType.GOLD || session.freeSpace() > 0)) {
			session.account.gold -= price;
			give(session, id);
			shop.bought(item.getCoreId());
		}
		refreshShop(session);
	}

	void sell(Session session, int id) {
		ShopContent shop = session.shop;
		if (shop == null) {
			return;
		}
		ItemsAndPrices buys = shop.getBuyItems(session.account.items, world.items, session.account.perks);
		int at = buys.items.indexOf(id);
		if (at >= 0 && take(session, id)) {
			session.account.gold += buys.prices.get(at);
			shop.sold(id, world.items);
		}
		refreshShop(session);
	}

	private void refreshShop(Session session) {
		ShopContent shop = session.shop;
		ItemsAndPrices buys = shop.getBuyItems(session.account.items, world.items, session.account.perks);
		session.send(new MMONetwork.PacketRefreshBackpackItemsV3(buys.items, session.account.gold, buys.prices));
		session.send(new MMONetwork.PacketRefreshShopItems(shop.getSellItems()));
		backpackSize(session);
	}

	// ---- crafting

	void craftList(Session session) {
		session.send(new MMONetwork.PacketCraftList(world.crafting.getItems(new ArrayList<String>(Arrays.asList(
				"normal"))), new ArrayList<Integer>(session.account.items)));
	}

	/**
	 * The first recipe whose elements the backpack holds uses them up and succeeds by its chance in
	 * 1000.
	 */
	void craft(Session session, int id) {
		ArrayList<CraftedItemWithCategory> recipes = world.crafting.getItem(id);
		Accounts.Account account = session.account;
		for (int i = 0; recipes != null && i < recipes.size(); i++) {
			CraftedItemWithCategory recipe = recipes.get(i);
			boolean enough = true;
			for (Map.Entry<Integer, Integer> element : recipe.elements.entrySet()) {
				enough &= world.items.countItems(element.getKey(), account.items) >= element.getValue();
			}
			if (enough) {
				for (Map.Entry<Integer, Integer> element : recipe.elements.entrySet()) {
					for (int n = 0; n < element.getValue(); n++) {
						take(session, element.getKey());
					}
				}
				workSkill(session, WorkType.CRAFTING).addXpPoints(1, WorkType.CRAFTING);
				if (RandomGenerator.nextInt(1000) < recipe.chance) {
					giveOrDrop(session, id);
					notify(session, "You made " + item(id).getName() + ".");
				} else {
					notify(session, "The crafting failed.");
				}
				backpackSize(session);
				craftList(session);
				return;
			}
		}
		notify(session, "You lack the elements.");
	}

	// ---- gathering

	SkillLevel workSkill(Session session, WorkType type) {
		SkillLevel skill = session.account.workSkills.get(type.getId());
		if (skill == null) {
			skill = new SkillLevel(0, 0);
			session.account.workSkills.put(type.getId(), skill);
		}
		return skill;
	}

	/**
	 * The work a cell's terrain allows (terrain.list: 2 water, 3 tree, 4 rock), or -1.
	 */
	int workAt(V2d cell) {
		Terrain terrain = world.map.getTerrain(cell);
		int id = terrain == null ? 0 : terrain.getId();
		return id == 2 ? WorkType.FISHING.getId() : id == 3 ? WorkType.FELLING.getId()
				: id == 4 ? WorkType.MINING.getId() : -1;
	}

	/**
	 * A tool of that work in the backpack or worn, or null.
	 */
	Item tool(Session session, int work) {
		ArrayList<Integer> carried = new ArrayList<Integer>(session.account.items);
		carried.addAll(session.account.worn);
		for (int id : carried) {
			Item item = item(id);
			if (item.getType() == ItemType.TOOL && item.hasParam(ItemParam.WORK_TYPE)
					&& item.getParam(ItemParam.WORK_TYPE) == work) {
				return item;
			}
		}
		return null;
	}

	/**
	 * A map point's menu action: walk next to the place and work there.
	 */
	void pointCommand(final Session session, final V2d place, int action) {
		final int work = action - World.WORK;
		if (place == null || workAt(place) < 0 || workAt(place) != work || tool(session, work) == null) {
			return;
		}
		Mob hero = session.hero;
		if (Calculator.calcDistance(hero.pos, place) < 1.5) {
			startWork(session, place, work);
			return;
		}
		V2d stand = null;
		for (Direction direction : Direction.values()) {
			V2d cell = V2d.add(place, direction.getVector());
			if (!world.map.blocked(hero, cell) && (stand == null
					|| Calculator.calcDistance(hero.pos, cell) < Calculator.calcDistance(hero.pos, stand))) {
				stand = cell;
			}
		}
		if (stand != null) {
			world.walkTo(session, stand, new Runnable() {
				@Override
				public void run() {
					startWork(session, place, work);
				}
			});
		}
	}

	private void startWork(Session session, V2d place, int work) {
		session.workType = work;
		session.workDirection = Direction.getDirection(session.hero.pos, place);
		session.nextWork = System.currentTimeMillis() + workTime(session);
		world.toAll(new MMONetwork.PacketStartWorkingV2(session.hero.uid, work, session.workDirection));
	}

	private int workTime(Session session) {
		WorkType type = WorkType.getWorkById(session.workType);
		return LogicGS.getToolFrequency(tool(session, session.workType), workSkill(session, type).getLevel(),
				session.weaponType());
	}

	void workTick(Session session, long now) {
		if (session.workType < 0 || now < session.nextWork) {
			return;
		}
		WorkType type = WorkType.getWorkById(session.workType);
		int product = type == WorkType.FISHING ? SpecialItems.FISH.id : type == WorkType.FELLING ? SpecialItems.TRUNK.id
				: RandomGenerator.nextInt(3) == 0 ? IRON_ORE : SpecialItems.MINED_STONE.id;
		Item tool = tool(session, session.workType);
		if (tool == null || !give(session, product)) {
			if (tool != null) {
				notify(session, "Your backpack is full.");
			}
			stopWork(session);
			world.toAll(new MMONetwork.PacketStartWorkingV2(session.hero.uid, WorkType.FINISHED.getId(),
					session.workDirection));
			return;
		}
		notify(session, "You got " + item(product).getName() + ".");
		backpackSize(session);
		workSkill(session, type).addXpPoints(1, type);
		session.nextWork = now + workTime(session);
	}

	void stopWork(Session session) {
		session.workType = -1;
	}
}
