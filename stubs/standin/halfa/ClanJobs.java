/*
 * Part of the half A stand-in servers (see Servers): clans. Creating one, its gold, members and
 * their ranks (the rules of the project's ClanRank), clan chat, the announcement, allies, and the
 * clan buildings of buildings.list: placing (checked and built), information, upgrade, repair,
 * sale and the storehouse's storage.
 */
package standin.halfa;

import com.belteza.mmo.network.ClanRank;
import com.belteza.mmo.network.MMONetwork;
import com.belteza.mmo.network.RequestType;
import com.fenrivo.mmo.common.util.V2d;
import com.pelnonor.logic.SpecialItems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

class ClanJobs {
	/** The level a hero needs to found a clan (sent in PacketClientSettings). */
	static final int MINIMUM_LEVEL = 0;
	private static final int CLAN_COLOR = 0xff80ff80;
	private static final int MAX_BUILDING_LEVEL = 3;
	private static final int STOREHOUSE = 4002;
	private static final int STONE = SpecialItems.STONE.id, PLANK = SpecialItems.PLANK.id;

	/** Per building template: price in clan gold, planks and stones an upgrade takes, storage. */
	private static final HashMap<Integer, int[]> COSTS = new HashMap<Integer, int[]>();

	static {
		COSTS.put(4001, new int[]{60, 5, 5, 0});
		COSTS.put(STOREHOUSE, new int[]{30, 2, 0, 10});
	}

	static class Clan {
		final String shortName;
		final String fullName;
		long gold;
		String announcement = "";
		final ArrayList<String> members = new ArrayList<String>();
		final ArrayList<Integer> ranks = new ArrayList<Integer>();
		final ArrayList<String> allies = new ArrayList<String>();

		Clan(String shortName, String fullName) {
			this.shortName = shortName;
			this.fullName = fullName;
		}

		ClanRank rank(String login) {
			int at = members.indexOf(login);
			return at < 0 ? ClanRank.REMOVE : ClanRank.getClanRankById(ranks.get(at));
		}
	}

	private final World world;
	private final HashMap<String, Clan> clans = new HashMap<String, Clan>();

	ClanJobs(World world) {
		this.world = world;
	}

	private void notify(Session session, String text) {
		session.send(new MMONetwork.PacketNotification(text));
	}

	/**
	 * Name, members and gold to every member here.
	 */
	private void sendToMembers(Clan clan) {
		for (String member : clan.members) {
			Session session = world.session(member);
			if (session != null) {
				sendClan(session);
			}
		}
	}

	void sendClan(Session session) {
		Clan clan = session.account.clan;
		if (clan != null) {
			session.send(new MMONetwork.PacketClanFullName(clan.shortName, clan.fullName));
			session.send(new MMONetwork.PacketClanMembers(clan.shortName, new ArrayList<String>(clan.members),
					new ArrayList<Integer>(clan.ranks)));
			session.send(new MMONetwork.PacketClanGold(clan.shortName, clan.gold));
		}
	}

	private void showClanName(Session session) {
		Clan clan = session.account.clan;
		world.toAll(new MMONetwork.PacketClanNameV2(session.hero.uid, clan != null ? clan.shortName : ""));
	}

	void create(Session session, String shortName, String fullName) {
		if (session.account.clan != null || session.account.level < MINIMUM_LEVEL || shortName == null
				|| shortName.trim().isEmpty() || clans.containsKey(shortName)) {
			notify(session, "You cannot found this clan.");
			return;
		}
		Clan clan = new Clan(shortName, fullName);
		clan.members.add(session.login());
		clan.ranks.add(ClanRank.DUKE.getVal());
		clans.put(shortName, clan);
		session.account.clan = clan;
		sendClan(session);
		showClanName(session);
	}

	void addGold(Session session, long gold) {
		Clan clan = session.account.clan;
		if (clan != null && gold > 0 && gold <= session.account.gold) {
			session.account.gold -= gold;
			clan.gold += gold;
			sendToMembers(clan);
		}
	}

	boolean canRecruit(Session session, Session other) {
		Clan clan = session.account.clan;
		return clan != null && other.account.clan == null && clan.rank(session.login()).canRecruit();
	}

	void recruit(Session session, Session other) {
		if (canRecruit(session, other)) {
			Clan clan = session.account.clan;
			clan.members.add(other.login());
			clan.ranks.add(ClanRank.MEMBER.getVal());
			other.account.clan = clan;
			sendToMembers(clan);
			showClanName(other);
			notify(other, "You joined the clan " + clan.fullName + ".");
		}
	}

	/**
	 * A member may leave; otherwise only a higher rank may give a rank below his own or remove.
	 */
	void changeRank(Session session, String member, int rankId) {
		Clan clan = session.account.clan;
		ClanRank rank = ClanRank.getClanRankById(rankId);
		if (clan == null || rank == null || !clan.members.contains(member)) {
			return;
		}
		ClanRank mine = clan.rank(session.login());
		boolean leaving = member.equals(session.login()) && rank == ClanRank.REMOVE;
		if (!leaving && !(mine.isHigher(clan.rank(member)) && mine.isHigher(rank))) {
			return;
		}
		int at = clan.members.indexOf(member);
		if (rank == ClanRank.REMOVE) {
			clan.members.remove(at);
			clan.ranks.remove(at);
			Accounts.Account account = world.accounts.get(member);
			account.clan = null;
			Session removed = world.session(member);
			if (removed != null) {
				removed.send(new MMONetwork.PacketClanMembers(clan.shortName, new ArrayList<String>(),
						new ArrayList<Integer>()));
				showClanName(removed);
			}
			if (clan.members.isEmpty()) {
				clans.remove(clan.shortName);
				for (Mob building : new ArrayList<Mob>(world.mobs)) {
					if (building.clan == clan) {
						world.remove(building);
					}
				}
			}
		} else {
			clan.ranks.set(at, rank.getVal());
		}
		sendToMembers(clan);
	}

	void clanChat(Session session, String text) {
		Clan clan = session.account.clan;
		if (clan == null || text.isEmpty()) {
			return;
		}
		for (String member : clan.members) {
			Session target = world.session(member);
			if (target != null) {
				target.send(new MMONetwork.PacketChatMsgColored("[" + clan.shortName + "] " + session.login(), text,
						CLAN_COLOR));
			}
		}
	}

	void announce(Session session, String text) {
		Clan clan = session.account.clan;
		if (clan != null && clan.rank(session.login()).canBuild()) {
			clan.announcement = text;
			session.send(new MMONetwork.PacketInformations(text));
		}
	}

	/**
	 * The duke makes or ends an alliance with another clan, on both sides.
	 */
	void toggleAlly(Session session, String other) {
		Clan clan = session.account.clan;
		Clan ally = clans.get(other);
		if (clan == null || ally == null || ally == clan || clan.rank(session.login()) != ClanRank.DUKE) {
			return;
		}
		if (clan.allies.remove(other)) {
			ally.allies.remove(clan.shortName);
		} else {
			clan.allies.add(other);
			ally.allies.add(clan.shortName);
		}
		session.send(new MMONetwork.PacketClanAllies(new ArrayList<String>(clan.allies)));
	}

	void requestInfo(Session session, int type) {
		Clan clan = session.account.clan;
		if (clan == null) {
			return;
		}
		if (type == RequestType.GET_CLAN_ALLIES.ordinal()) {
			session.send(new MMONetwork.PacketClanAllies(new ArrayList<String>(clan.allies)));
		} else if (type == RequestType.GET_CLAN_MEMEBERS.ordinal()) {
			sendClan(session);
		} else if (type == RequestType.GET_CLAN_ANNOUNCEMENT.ordinal()) {
			session.send(new MMONetwork.PacketInformations(clan.announcement));
		}
	}

	// ---- buildings

	/**
	 * What a building costs and gives, for a new one (uniqueId 0, life 0) or one on the map.
	 */
	private MMONetwork.PacketBuildingInfoV3 info(Session session, int id, Mob building) {
		World.Template template = world.templates.get(id);
		int[] costs = COSTS.get(id);
		if (building == null) {
			return new MMONetwork.PacketBuildingInfoV3(id, 0, 0, template.life, template.damage, template.armor,
					costs[0], costs[1], costs[2], template.description, false);
		}
		Clan clan = session.account.clan;
		boolean upgrade = building.clan == clan && clan.rank(session.login()).canUpgrade()
				&& building.level < MAX_BUILDING_LEVEL;
		return new MMONetwork.PacketBuildingInfoV3(id, building.uid, building.hp, building.maxHp,
				template.damage + 2 * building.level, template.armor + building.level, costs[0], costs[1], costs[2],
				template.description, upgrade);
	}

	void newBuildingInfo(Session session, int id) {
		if (COSTS.containsKey(id)) {
			session.send(info(session, id, null));
		}
	}

	private boolean canBuild(Session session, int id, V2d pos) {
		Clan clan = session.account.clan;
		if (clan == null || !COSTS.containsKey(id) || !clan.rank(session.login()).canBuild()
				|| clan.gold < COSTS.get(id)[0] || pos == null || world.map.blocked(session.hero, pos)) {
			return false;
		}
		for (Mob mob : world.mobs) {
			if (!mob.dead && mob.pos.equals(pos)) {
				return false;
			}
		}
		return true;
	}

	void checkPosition(Session session, int id, V2d pos) {
		session.send(new MMONetwork.PacketValidBuildPosition(canBuild(session, id, pos)));
	}

	void build(Session session, int id, V2d pos) {
		if (!canBuild(session, id, pos)) {
			return;
		}
		Clan clan = session.account.clan;
		clan.gold -= COSTS.get(id)[0];
		Mob building = world.spawn(world.templates.get(id), pos);
		building.clan = clan;
		world.toAll(new MMONetwork.PacketClanNameV2(building.uid, clan.shortName));
		sendToMembers(clan);
	}

	ArrayList<Integer> menu(Session session, Mob building) {
		ArrayList<Integer> menu = new ArrayList<Integer>(Arrays.asList(World.INFO));
		if (building.clan == session.account.clan) {
			if (building.template.id == STOREHOUSE) {
				menu.add(World.STORAGE);
			}
			menu.addAll(Arrays.asList(World.REPAIR, World.SELL));
		}
		return menu;
	}

	void command(Session session, Mob building, int action) {
		Clan clan = session.account.clan;
		if (action == World.INFO) {
			session.send(info(session, building.template.id, building));
		} else if (building.clan != clan) {
			return;
		} else if (action == World.STORAGE && building.template.id == STOREHOUSE) {
			session.openStorage = building;
			sendStorage(session, building);
		} else if (action == World.REPAIR) {
			int cost = (building.maxHp - building.hp + 1) / 2;
			if (clan.gold >= cost) {
				clan.gold -= cost;
				building.hp = building.maxHp;
				world.toAll(new MMONetwork.PacketChangeLifeV2(building.uid, building.shownLife()));
				sendToMembers(clan);
			}
		} else if (action == World.SELL && clan.rank(session.login()).canBuild()) {
			clan.gold += COSTS.get(building.template.id)[0] / 2;
			world.remove(building);
			sendToMembers(clan);
		}
	}

	/**
	 * Costs the clan the building's price and the upgrader the planks and stones.
	 */
	void upgrade(Session session, int uid) {
		Mob building = world.mob(uid);
		Clan clan = session.account.clan;
		if (building == null || building.clan != clan || !clan.rank(session.login()).canUpgrade()
				|| building.level >= MAX_BUILDING_LEVEL) {
			return;
		}
		int[] costs = COSTS.get(building.template.id);
		Accounts.Account account = session.account;
		if (clan.gold < costs[0] || world.items.countItems(PLANK, account.items) < costs[1]
				|| world.items.countItems(STONE, account.items) < costs[2]) {
			notify(session, "The upgrade needs " + costs[0] + " clan gold, " + costs[1] + " planks and " + costs[2]
					+ " stones.");
			return;
		}
		clan.gold -= costs[0];
		for (int i = 0; i < costs[1]; i++) {
			world.itemJobs.take(session, PLANK);
		}
		for (int i = 0; i < costs[2]; i++) {
			world.itemJobs.take(session, STONE);
		}
		building.level++;
		building.maxHp = building.template.life * (2 + building.level) / 2;
		building.hp = building.maxHp;
		world.toAll(new MMONetwork.PacketLevelChangeV2(building.uid, building.level));
		world.toAll(new MMONetwork.PacketChangeLifeV2(building.uid, building.shownLife()));
		world.itemJobs.backpackSize(session);
		sendToMembers(clan);
	}

	// ---- storage

	private int capacity(Mob building) {
		return COSTS.get(building.template.id)[3] + 5 * building.level;
	}

	private void sendStorage(Session session, Mob building) {
		session.send(new MMONetwork.PacketClanBuildingItems(new ArrayList<Integer>(building.storage),
				new ArrayList<Integer>(session.account.items), capacity(building)));
	}

	void storeItem(Session session, int id) {
		Mob building = session.openStorage;
		if (building != null && building.clan == session.account.clan && building.storage.size() < capacity(building)
				&& world.itemJobs.take(session, id)) {
			building.storage.add(id);
			sendStorage(session, building);
		}
	}

	void unstoreItem(Session session, int id) {
		Mob building = session.openStorage;
		if (building != null && building.clan == session.account.clan && building.storage.contains(id)
				&& world.itemJobs.give(session, id)) {
			building.storage.remove(Integer.valueOf(id));
			sendStorage(session, building);
		}
	}
}
