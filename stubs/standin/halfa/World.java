/*
 * Part of the half A stand-in servers (see Servers): the world of the game server. It loads the map
 * "0.0" and the game data through the project's own classes, keeps the mobs and the logged-in
 * players, and runs the game: walking (the project's GameMap path finding), fighting, monsters
 * chasing heroes, respawns through the project's SpawnsExecutor, regeneration and AFK checks. It
 * hands the item, social and clan jobs to ItemJobs, SocialJobs and ClanJobs. All of it runs under
 * this object's lock, on the kryonet thread or the world's own tick thread.
 */
package standin.halfa;

import com.belteza.mmo.network.MMONetwork;
import com.fenrivo.mmo.common.util.V2d;
import com.pelnonor.logic.Crafting;
import com.pelnonor.logic.ChestManager;
import com.pelnonor.logic.DropsManager;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemHelper;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.MapType;
import com.pelnonor.logic.MissileType;
import com.pelnonor.logic.Perk;
import com.pelnonor.logic.PerkType;
import com.pelnonor.logic.PerksLoader;
import com.pelnonor.logic.QuestManager;
import com.pelnonor.logic.Scavenging;
import com.pelnonor.logic.SpawnsExecutor;
import com.pelnonor.logic.TerrainTypeDefinitions;
import com.pelnonor.logic.WeaponType;
import com.solsadex.game.GameContext;
import com.solsadex.game.GameListenerStub;
import com.solsadex.game.TerrainDefinitions;
import com.solsadex.game.map2d.impl.GameMap;
import com.solsadex.game.map2d.impl.Path;
import com.solsadex.game.model.TiledBackground;
import com.solsadex.game.task.TaskExecutor;
import com.solsadex.game.util.Calculator;
import com.solsadex.game.util.FilesManager;
import com.solsadex.game.util.L;
import com.solsadex.game.util.RandomGenerator;
import com.solsadex.game.view.texture.Direction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

class World {
	static final String MAP_NAME = "0.0";
	/** Where heroes enter: the tutorial's place on the first map. */
	static final V2d HERO_START = new V2d(80, 80);

	static final int HERO = 0, MONSTER = 1, NPC = 2, CHEST = 3, BUILDING = 4;

	/**
	 * Context menu actions: the ids of the client's Category menu set, and the stand-in's own from
	 * 16 (multi-trade) and 17 + WorkType id (mining, felling, fishing at a map point).
	 */
	static final int OPEN = 0, SELECT = 1, QUEST_OR_FRIEND = 2, TRADE = 4, INFO = 5, REPAIR = 6, ADD_TO_CLAN = 7,
			SELL = 8, PRIVATE_CHAT = 10, STORAGE = 11, CRAFT = 13, MULTI_TRADE = 16, WORK = 17;

	/** The monsters a morph may turn a hero into. */
	static final List<Integer> SKINS = Arrays.asList(300, 301);

	private static final int[] HERO_IDS = {13, 416, 12, 83, 14, 415, 19, 405, 76};
	private static final String[] HERO_NAMES = {"Swordsman", "Amazon", "Dark dwarf", "Freya", "Archer", "Huntress",
			"White mage", "Fairy", "Ogre"};
	private static final int TICK_MS = 50;
	private static final int MONSTER_ATTACK_MS = 1500;
	private static final int REMOVE_DEAD_MS = 5000;
	private static final int LEASH = 10;

	/**
	 * What the server knows of an entities.list template: the client draws it, the server fights
	 * and talks with it.
	 */
	static class Template {
		final int id, kind;
		final String name, description;
		final int life, damage, armor, speed, range, xp, minimapType;
		final int[] menu;

		Template(int id, int kind, String name, String description, int life, int damage, int armor, int speed,
				int range, int xp, int minimapType, int... menu) {
			this.id = id;
			this.kind = kind;
			this.name = name;
			this.description = description;
			this.life = life;
			this.damage = damage;
			this.armor = armor;
			this.speed = speed;
			this.range = range;
			this.xp = xp;
			this.minimapType = minimapType;
			this.menu = menu;
		}
	}

	final HashMap<Integer, Template> templates = new HashMap<Integer, Template>();
	/** The NPCs, chest and monsters the map starts with, respawned where they stood. */
	private final ArrayList<Object[]> placements = new ArrayList<Object[]>();
	private final HashMap<Object[], Mob> placed = new HashMap<Object[], Mob>();

	final Accounts accounts;
	final FilesManager assets;
	final GameContext ctx;
	final TiledBackground background;
	final GameMap map;
	final ItemManager items;
	final DropsManager drops;
	final ChestManager chests;
	final QuestManager quests;
	final Crafting crafting;
	final Scavenging scavenging;
	final HashMap<Integer, Perk> perks;
	final ItemJobs itemJobs;
	final TradeJobs tradeJobs;
	final SocialJobs socialJobs;
	final ClanJobs clanJobs;

	final ArrayList<Mob> mobs = new ArrayList<Mob>();
	final ArrayList<Session> sessions = new ArrayList<Session>();
	private int nextUid = 1;
	private final long afkIdleMs;

	World(FilesManager assets, Accounts accounts, long afkIdleMs) throws IOException {
		this.assets = assets;
		this.accounts = accounts;
		this.afkIdleMs = afkIdleMs;
		LogicGS.init(assets);
		TerrainDefinitions.addFromFile(assets);
		ctx = new GameContext(null, new GameListenerStub() {
			@Override
			public FilesManager getFilesManager() {
				return World.this.assets;
			}
		});
		final TaskExecutor executor = new TaskExecutor();
		ctx.setTaskExecutor(executor);
		background = TiledBackground.readTiledBackground(assets.openAssetsInputStream("maps/" + MAP_NAME + ".tileset"));
		TerrainTypeDefinitions.updateTiledBackground(background);
		map = new GameMap(background, ctx, 200, true);
		items = new ItemManager(assets);
		drops = new DropsManager(ctx, items);
		chests = new ChestManager(ctx, MAP_NAME);
		quests = new QuestManager(null, assets, LogicGS.SUPPORTED_LANGUAGES);
		crafting = new Crafting(ctx);
		scavenging = new Scavenging(ctx);
		perks = PerksLoader.loadSkills(assets, "en");
		itemJobs = new ItemJobs(this);
		tradeJobs = new TradeJobs(this);
		socialJobs = new SocialJobs(this);
		clanJobs = new ClanJobs(this);

		for (int i = 0; i < HERO_IDS.length; i++) {
			int id = HERO_IDS[i];
			templates.put(id, new Template(id, HERO, HERO_NAMES[i], "", 100, 0, 0, 300, 0, 0, 1));
		}
		add(new Template(300, MONSTER, "Wolf", "A grey wolf. It hunts whoever comes near.", 30, 4, 0, 600, 3, 20, 2,
				SELECT, INFO));
		add(new Template(301, MONSTER, "Goblin", "A sly goblin that guards its loot.", 45, 6, 1, 500, 3, 35, 2, SELECT,
				INFO));
		add(new Template(200, NPC, "Forester", "Keeps the forest and knows its troubles.", 50, 0, 0, 0, 0, 0, 3,
				QUEST_OR_FRIEND));
		add(new Template(201, NPC, "Merchant", "Buys, sells and forges.", 50, 0, 0, 0, 0, 0, 3, TRADE, CRAFT, INFO));
		add(new Template(210, CHEST, "Chest", "", 1, 0, 0, 0, 0, 0, -1, OPEN));
		add(new Template(4001, BUILDING, "Tower", "Shoots at the monsters around it.", 200, 5, 2, 0, 4, 0, 4));
		add(new Template(4002, BUILDING, "Storehouse", "Keeps the items of the clan.", 150, 0, 2, 0, 0, 0, 4));
		place(200, 76, 78);
		place(201, 84, 78);
		place(210, 78, 76);
		place(300, 86, 88);
		place(300, 72, 86);
		place(301, 88, 72);
		respawn();

		// The spawn list (spawns/) says when the dead come back.
		new SpawnsExecutor(ctx, MAP_NAME, cmd -> {
			if (cmd[0].equals("respawn")) {
				respawn();
			}
		});

		Thread ticks = new Thread("stand-in world") {
			@Override
			public void run() {
				while (true) {
					synchronized (World.this) {
						try {
							executor.execute();
							tick(System.currentTimeMillis());
						} catch (RuntimeException e) {
							L.error(World.this, "tick", e);
						}
					}
					try {
						Thread.sleep(TICK_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		ticks.setDaemon(true);
		ticks.start();
	}

	private void add(Template template) {
		templates.put(template.id, template);
	}

	private void place(int templateId, int x, int y) {
		placements.add(new Object[]{templateId, new V2d(x, y)});
	}

	/**
	 * Brings back every placed mob that is gone.
	 */
	void respawn() {
		for (Object[] placement : placements) {
			Mob mob = placed.get(placement);
			if (mob == null || !mobs.contains(mob)) {
				placed.put(placement, spawn(templates.get((Integer) placement[0]), (V2d) placement[1]));
			}
		}
	}

	Mob spawn(Template template, V2d pos) {
		Mob mob = new Mob(this, nextUid++, template, pos);
		mobs.add(mob);
		for (Session session : sessions) {
			session.send(create(mob, session));
		}
		return mob;
	}

	void remove(Mob mob) {
		mobs.remove(mob);
		toAll(new MMONetwork.PacketRemoveEntityV2(mob.uid));
	}

	Mob mob(int uid) {
		for (Mob mob : mobs) {
			if (mob.uid == uid) {
				return mob;
			}
		}
		return null;
	}

	Session session(String login) {
		for (Session session : sessions) {
			if (session.login().equals(login)) {
				return session;
			}
		}
		return null;
	}

	void toAll(Object packet) {
		for (Session session : sessions) {
			session.send(packet);
		}
	}

	/**
	 * The hero itself is type -2 to its own client; the type is otherwise the minimap colour, and
	 * the life of a chest is its texture step (1 once this player opened it).
	 */
	MMONetwork.PacketCreateEntityV3 create(Mob mob, Session viewer) {
		int type = mob == viewer.hero ? -2 : mob.template.minimapType;
		int life = mob.template.kind == CHEST ? (viewer.account.openedChests.contains(place(mob)) ? 1 : 0)
				: mob.shownLife();
		int speed = mob.template.kind == BUILDING ? -mob.template.range : mob.template.speed;
		String label = mob.isHero() ? mob.session.login() : mob.template.kind == CHEST ? null : mob.template.name;
		return new MMONetwork.PacketCreateEntityV3(mob.look, type, new V2d(mob.pos), life, speed, label, mob.uid);
	}

	/**
	 * "map.x.y", the key of shops and chests.
	 */
	static String place(Mob mob) {
		return MAP_NAME + "." + mob.home.getX() + "." + mob.home.getY();
	}

	// ---- entering and leaving

	void enter(Session session) {
		Accounts.Account account = session.account;
		if (account.hp < 0) {
			itemJobs.starterKit(session);
			account.levelPoints = session.initialLevelPoints();
			account.mana = session.maxMana();
		}
		Template template = templates.containsKey(account.heroId) ? templates.get(account.heroId) : templates.get(13);
		Mob hero = new Mob(this, nextUid++, template, HERO_START);
		hero.session = session;
		hero.look = account.skin >= 0 ? account.skin : template.id;
		hero.level = account.level;
		hero.maxHp = session.maxHp();
		hero.hp = account.hp <= 0 ? hero.maxHp : Math.min(account.hp, hero.maxHp);
		account.hp = hero.hp;
		session.hero = hero;
		session.lastInput = System.currentTimeMillis();

		session.send(new MMONetwork.PacketLogged(MAP_NAME));
		session.send(new MMONetwork.PacketClientSettings(new ArrayList<Integer>(Arrays.asList(1920,
				ClanJobs.MINIMUM_LEVEL, 0, 0, 0, MapType.getMapType(background).ordinal()))));
		session.send(new MMONetwork.PacketCloudedMaps(new ArrayList<String>(Arrays.asList("1.0"))));
		mobs.add(hero);
		sessions.add(session);
		showHero(hero);
		for (Mob mob : mobs) {
			if (mob != hero && !mob.dead) {
				session.send(create(mob, session));
				if (mob.level > 0) {
					session.send(new MMONetwork.PacketLevelChangeV2(mob.uid, mob.level));
				}
				ClanJobs.Clan clan = mob.isHero() ? mob.session.account.clan : mob.clan;
				if (clan != null) {
					session.send(new MMONetwork.PacketClanNameV2(mob.uid, clan.shortName));
				}
			}
		}
		itemJobs.sendHeroState(session);
		socialJobs.sendQuestState(session);
		clanJobs.sendClan(session);
	}

	/**
	 * Shows the hero to every client, itself included, with its level and clan.
	 */
	void showHero(Mob hero) {
		for (Session viewer : sessions) {
			viewer.send(create(hero, viewer));
		}
		toAll(new MMONetwork.PacketLevelChangeV2(hero.uid, hero.level));
		if (hero.session.account.clan != null) {
			toAll(new MMONetwork.PacketClanNameV2(hero.uid, hero.session.account.clan.shortName));
		}
	}

	void leave(Session session) {
		if (!sessions.remove(session)) {
			return;
		}
		tradeJobs.endTrade(session);
		Accounts.Account account = session.account;
		account.hp = session.hero.dead ? session.maxHp() : session.hero.hp;
		remove(session.hero);
	}

	// ---- walking

	void moveHero(Session session, Direction direction) {
		stopWalking(session);
		session.heldDirection = direction;
	}

	private void stopWalking(Session session) {
		session.path.clear();
		session.onArrival = null;
		itemJobs.stopWork(session);
	}

	/**
	 * A walkable cell is walked to; an obstacle or water cell gets the point's menu: the work its
	 * terrain allows (with a tool for it) and the tile chooser.
	 */
	void clickedMapPoint(Session session, V2d cell) {
		if (cell == null || !map.isInMap(cell)) {
			return;
		}
		if (map.blocked(session.hero, cell)) {
			ArrayList<Integer> menu = new ArrayList<Integer>();
			int work = itemJobs.workAt(cell);
			if (work >= 0 && itemJobs.tool(session, work) != null) {
				menu.add(WORK + work);
			}
			menu.add(QUEST_OR_FRIEND);
			session.send(new MMONetwork.PacketContexPoint(new V2d(cell), menu));
		} else {
			walkTo(session, cell, null);
		}
	}

	void walkTo(Session session, V2d cell, Runnable onArrival) {
		stopWalking(session);
		session.heldDirection = null;
		session.onArrival = onArrival;
		map.findPath(session.hero, new V2d(session.hero.pos), new V2d(cell));
	}

	/**
	 * The project's path finder answers here, on the tick thread.
	 */
	void pathFound(Mob mob, Path path) {
		Session session = mob.session;
		if (session == null || !sessions.contains(session)) {
			return;
		}
		if (path == null) {
			session.onArrival = null;
			return;
		}
		session.path = new ArrayList<V2d>(path.getSteps());
		if (session.path.isEmpty() && !mob.moving) {
			arrived(session);
		}
	}

	private void arrived(Session session) {
		Runnable onArrival = session.onArrival;
		session.onArrival = null;
		if (onArrival != null) {
			onArrival.run();
		}
	}

	private void step(Mob mob, V2d next, long now) {
		mob.pos = new V2d(next);
		mob.moving = true;
		mob.nextStep = now + mob.template.speed;
		toAll(new MMONetwork.PacketMoveEntityV2(mob.uid, new V2d(next)));
	}

	private void stop(Mob mob) {
		mob.moving = false;
		toAll(new MMONetwork.PacketStopEntityV2(mob.uid));
	}

	private boolean occupied(V2d cell, Mob except) {
		for (Mob mob : mobs) {
			if (mob != except && !mob.dead && mob.pos.equals(cell)) {
				return true;
			}
		}
		return false;
	}

	// ---- the game loop

	void tick(long now) {
		for (Session session : new ArrayList<Session>(sessions)) {
			heroTick(session, now);
		}
		for (Mob mob : new ArrayList<Mob>(mobs)) {
			if (mob.dead && !mob.isHero()) {
				if (now >= mob.removeAt) {
					remove(mob);
				}
			} else if (mob.template.kind == MONSTER) {
				monsterTick(mob, now);
			} else if (mob.template.kind == BUILDING && mob.template.damage > 0) {
				towerTick(mob, now);
			}
		}
	}

	private void heroTick(Session session, long now) {
		Mob hero = session.hero;
		if (hero.dead) {
			return;
		}
		if (now >= hero.nextStep) {
			V2d next = null;
			if (session.heldDirection != null) {
				next = V2d.add(hero.pos, session.heldDirection.getVector());
				session.heldDirection = null;
			} else if (!session.path.isEmpty()) {
				next = session.path.remove(0);
			}
			if (next != null && !map.blocked(hero, next)) {
				step(hero, next, now);
			} else if (next != null) {
				session.path.clear();
			} else if (hero.moving) {
				stop(hero);
				arrived(session);
			}
		}
		itemJobs.workTick(session, now);
		if (now >= session.nextRegen) {
			session.nextRegen = now + 2000;
			regenerate(session, now - hero.hurtAt > 5000);
		}
		if (session.skillsReadyAt != 0 && now >= session.skillsReadyAt) {
			session.skillsReadyAt = 0;
			session.send(new MMONetwork.PacketSkillsReady());
		}
		if (session.activePerk >= 0 && now >= session.berserkUntil) {
			int cooldown = Math.max(0, perks.get(session.activePerk).getCooldownTime());
			session.send(new MMONetwork.PacketPerkCooldown(session.activePerk, cooldown));
			session.activePerk = -1;
		}
		if (session.afkSeed < 0 && now - session.lastInput > afkIdleMs) {
			session.afkSeed = 1 + RandomGenerator.nextInt(1000000);
			session.afkSentAt = now;
			session.send(new MMONetwork.PacketAFKCheck(session.afkSeed));
		} else if (session.afkSeed >= 0 && now - session.afkSentAt > 60000) {
			session.connection.close();
		}
	}

	void afkAnswer(Session session, int seed) {
		if (seed == session.afkSeed) {
			session.afkSeed = -1;
		}
	}

	/**
	 * Mana always, life only out of a fight.
	 */
	private void regenerate(Session session, boolean life) {
		Mob hero = session.hero;
		if (life && hero.hp < hero.maxHp) {
			int shown = hero.shownLife();
			hero.hp = Math.min(hero.maxHp, hero.hp + 1 + hero.maxHp / 50);
			session.account.hp = hero.hp;
			if (hero.shownLife() != shown) {
				toAll(new MMONetwork.PacketChangeLifeV2(hero.uid, hero.shownLife()));
			}
			session.send(new MMONetwork.PacketUpdatePlayerLife(session.lifePercent()));
		}
		int maxMana = session.maxMana();
		if (session.account.mana < maxMana) {
			session.account.mana = Math.min(maxMana, session.account.mana + (enabled(session, PerkType.TOGGLE) ? 2 : 1));
			session.send(new MMONetwork.PacketChangedMana(session.account.mana));
		}
	}

	/**
	 * Whether one of the perks the hero switched on is of that type.
	 */
	boolean enabled(Session session, PerkType type) {
		for (int id : session.switchedOn) {
			if (perks.containsKey(id) && perks.get(id).getType() == type) {
				return true;
			}
		}
		return false;
	}

	private void monsterTick(Mob monster, long now) {
		Mob target = monster.target;
		if (target != null && (target.dead || !mobs.contains(target)
				|| Calculator.calcDistance(target.pos, monster.home) > LEASH)) {
			target = monster.target = null;
		}
		if (target == null) {
			target = monster.target = nearest(monster.pos, monster.template.range, HERO);
		}
		if (target != null && Calculator.calcDistance(monster.pos, target.pos) < 1.5) {
			if (now >= monster.nextAttack && now >= monster.nextStep) {
				monster.nextAttack = now + MONSTER_ATTACK_MS;
				if (monster.moving) {
					stop(monster);
				}
				toAll(new MMONetwork.PacketAttackEntityV2(monster.uid, Direction.getDirection(monster.pos, target.pos)));
				hurt(monster, target, monster.template.damage - armor(target));
			}
			return;
		}
		if (now < monster.nextStep) {
			return;
		}
		V2d next = stepToward(monster, target != null ? target.pos : monster.home);
		if (next != null) {
			step(monster, next, now);
		} else if (monster.moving) {
			stop(monster);
		}
	}

	private V2d stepToward(Mob mob, V2d goal) {
		V2d best = null;
		double bestDistance = Calculator.calcDistance(mob.pos, goal);
		for (Direction direction : Direction.values()) {
			V2d cell = V2d.add(mob.pos, direction.getVector());
			double distance = Calculator.calcDistance(cell, goal);
			if (distance < bestDistance && !map.blocked(mob, cell) && !occupied(cell, mob)) {
				best = cell;
				bestDistance = distance;
			}
		}
		return best;
	}

	private void towerTick(Mob tower, long now) {
		if (now < tower.nextAttack) {
			return;
		}
		Mob target = nearest(tower.pos, tower.template.range + 0.5, MONSTER);
		if (target != null) {
			tower.nextAttack = now + 2000;
			toAll(new MMONetwork.PacketEntitySetTargetV3(tower.uid, target.uid, MissileType.ARROW.getId()));
			hurt(tower, target, tower.template.damage + 2 * tower.level - armor(target));
		}
	}

	/**
	 * The nearest living mob of that kind within range, or null.
	 */
	Mob nearest(V2d pos, double range, int kind) {
		Mob nearest = null;
		double best = range;
		for (Mob mob : mobs) {
			double distance = Calculator.calcDistance(pos, mob.pos);
			if (!mob.dead && mob.template.kind == kind && distance <= best) {
				nearest = mob;
				best = distance;
			}
		}
		return nearest;
	}

	// ---- fighting

	/**
	 * The fire button: the selected foe, or the nearest one in the weapon's range.
	 */
	void attack(Session session) {
		Mob hero = session.hero;
		long now = System.currentTimeMillis();
		if (now < hero.nextAttack) {
			return;
		}
		double range = session.attackRange();
		Mob target = hero.target;
		if (target == null || target.dead || Calculator.calcDistance(hero.pos, target.pos) > range) {
			target = nearest(hero.pos, range, MONSTER);
		}
		if (target == null) {
			return;
		}
		Item weapon = session.weapon();
		hero.nextAttack = now + (weapon != null ? ItemHelper.getWeaponFrequency(weapon) : 1000);
		MissileType missile = session.weaponType() == WeaponType.BOW ? MissileType.ARROW
				: session.weaponType() == WeaponType.WAND ? MissileType.MAGIC : MissileType.DEFAULT;
		if (missile != MissileType.DEFAULT) {
			toAll(new MMONetwork.PacketEntitySetTargetV3(hero.uid, target.uid, missile.getId()));
		}
		toAll(new MMONetwork.PacketAttackEntityV2(hero.uid, Direction.getDirection(hero.pos, target.pos)));
		int damage = session.damage();
		if (session.activeSkill >= 0) {
			damage *= 2;
			session.send(new MMONetwork.PacketUseSkill(session.activeSkill));
			session.activeSkill = -1;
			session.skillsReadyAt = now + 10000;
		}
		if (now < session.berserkUntil) {
			damage *= 2;
		}
		hurt(hero, target, damage - armor(target));
	}

	/**
	 * A hero's armor counts one more with a passive perk.
	 */
	int armor(Mob mob) {
		if (mob.isHero()) {
			return mob.session.armor() + (hasPassivePerk(mob.session) ? 1 : 0);
		}
		return mob.template.armor;
	}

	private boolean hasPassivePerk(Session session) {
		for (int id : session.account.perks) {
			if (perks.containsKey(id) && perks.get(id).getType() == PerkType.PASSIVE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * At least one point of damage; a monster hit turns on its attacker.
	 */
	void hurt(Mob attacker, Mob victim, int amount) {
		if (victim.dead) {
			return;
		}
		victim.hp -= Math.max(1, amount);
		victim.hurtAt = System.currentTimeMillis();
		if (!victim.isHero() && victim.target == null && attacker != null && attacker.isHero()) {
			victim.target = attacker;
		}
		if (victim.isHero()) {
			victim.session.account.hp = Math.max(0, victim.hp);
			victim.session.send(new MMONetwork.PacketUpdatePlayerLife(victim.session.lifePercent()));
		}
		if (victim.hp <= 0) {
			kill(attacker, victim);
		} else {
			toAll(new MMONetwork.PacketChangeLifeV2(victim.uid, victim.shownLife()));
		}
	}

	void heal(Mob hero, int amount) {
		hero.hp = Math.min(hero.maxHp, hero.hp + amount);
		hero.session.account.hp = hero.hp;
		toAll(new MMONetwork.PacketChangeLifeV2(hero.uid, hero.shownLife()));
		hero.session.send(new MMONetwork.PacketUpdatePlayerLife(hero.session.lifePercent()));
	}

	private void kill(Mob killer, Mob victim) {
		victim.hp = 0;
		victim.dead = true;
		victim.moving = false;
		victim.removeAt = System.currentTimeMillis() + REMOVE_DEAD_MS;
		toAll(new MMONetwork.PacketChangeLifeV2(victim.uid, 0));
		toAll(new MMONetwork.PacketDeathEntityV2(victim.uid));
		for (Mob mob : mobs) {
			if (mob.target == victim) {
				mob.target = null;
			}
		}
		// The client loops a swing until the unit stops or moves; a tower never swings.
		if (killer != null && !killer.moving && killer.template.kind != BUILDING) {
			stop(killer);
		}
		if (victim.isHero()) {
			// The client ends its game on its hero's death; the hero comes back whole at the next
			// login.
			tradeJobs.endTrade(victim.session);
		} else if (killer != null && killer.isHero()) {
			Session session = killer.session;
			addXp(session, victim.template.xp);
			ArrayList<Integer> drop = drops.getDropForEntity(victim.template.id, session.account.finishedQuests);
			if (!drop.isEmpty()) {
				session.gravepack.addAll(drop);
				session.send(new MMONetwork.PacketDropItems(drop));
			}
			socialJobs.killed(session, victim.template.id);
		}
	}

	/**
	 * Each level needs 50 more xp than the last and brings 3 level points and a perk point.
	 */
	void addXp(Session session, int xp) {
		Accounts.Account account = session.account;
		account.xp += xp;
		boolean next = false;
		while (account.xp >= session.xpToNextLevel()) {
			account.xp -= session.xpToNextLevel();
			account.level++;
			account.levelPoints += 3;
			account.perkPoints++;
			next = true;
		}
		if (next) {
			Mob hero = session.hero;
			hero.level = account.level;
			hero.maxHp = session.maxHp();
			hero.hp = hero.maxHp;
			account.hp = hero.hp;
			session.send(new MMONetwork.PacketHeroNextLevel(account.level));
			toAll(new MMONetwork.PacketLevelChangeV2(hero.uid, account.level));
			toAll(new MMONetwork.PacketChangeLifeV2(hero.uid, hero.shownLife()));
			session.send(new MMONetwork.PacketUpdatePlayerLife(100));
			session.send(new MMONetwork.PacketChangedMaxMana(session.maxMana()));
		}
	}

	// ---- context menus

	void contextMenu(Session session, int uid) {
		Mob mob = mob(uid);
		if (mob == null) {
			return;
		}
		ArrayList<Integer> menu = new ArrayList<Integer>();
		if (mob.template.kind == BUILDING) {
			menu = clanJobs.menu(session, mob);
		} else if (mob.isHero()) {
			if (mob != session.hero) {
				menu.addAll(Arrays.asList(PRIVATE_CHAT, TRADE, MULTI_TRADE, OPEN, QUEST_OR_FRIEND));
				if (clanJobs.canRecruit(session, mob.session)) {
					menu.add(ADD_TO_CLAN);
				}
			}
		} else {
			for (int action : mob.template.menu) {
				menu.add(action);
			}
		}
		session.send(new MMONetwork.PacketContextMenu(uid, menu));
	}

	/**
	 * An action of an entity's context menu.
	 */
	void command(Session session, int uid, int action) {
		Mob mob = mob(uid);
		if (mob == null || mob.dead) {
			return;
		}
		int kind = mob.template.kind;
		if (kind == BUILDING) {
			clanJobs.command(session, mob, action);
		} else if (kind == HERO) {
			Session other = mob.session;
			if (other == session) {
				return;
			} else if (action == TRADE) {
				tradeJobs.openTrade(session);
			} else if (action == MULTI_TRADE) {
				tradeJobs.startMultiTrade(session, other);
			} else if (action == OPEN) {
				session.send(new MMONetwork.PacketPlayerItems(new ArrayList<Integer>(other.account.worn)));
			} else if (action == QUEST_OR_FRIEND) {
				socialJobs.addFriend(session, other.login());
			} else if (action == ADD_TO_CLAN) {
				clanJobs.recruit(session, other);
			}
		} else if (action == SELECT && kind == MONSTER) {
			Mob hero = session.hero;
			if (hero.target != null && hero.target != mob && !hero.target.dead) {
				session.send(new MMONetwork.PacketUnSelectPVPV2(hero.target.uid));
			}
			hero.target = hero.target == mob ? null : mob;
			session.send(new MMONetwork.PacketUnSelectPVPV2(mob.uid));
		} else if (action == INFO) {
			socialJobs.info(session, uid);
		} else if (action == QUEST_OR_FRIEND) {
			socialJobs.talk(session, mob);
		} else if (action == TRADE) {
			itemJobs.enterShop(session, mob);
		} else if (action == CRAFT) {
			itemJobs.craftList(session);
		} else if (action == OPEN && kind == CHEST) {
			itemJobs.openChest(session, mob);
		}
	}
}
