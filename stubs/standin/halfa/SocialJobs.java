/*
 * Part of the half A stand-in servers (see Servers): the talking jobs of the game server. Chat and
 * its commands (/w, /msg, /friends, /delfriend, /cmsg, /anno, /ally, /morph, /addt), friends,
 * player stats, the information page, offline messages, quests (the project's QuestManager reads
 * quests/<npc template id> and their translations, told in the language of the player's login),
 * perks (PerksLoader's skills.list), work skill levels, entity info with the morph into a monster
 * skin, and the tile chooser's map edits.
 */
package standin.halfa;

import com.belteza.mmo.network.MMONetwork;
import com.belteza.mmo.network.RequestType;
import com.fenrivo.mmo.common.util.V2d;
import com.pelnonor.logic.ItemCount;
import com.pelnonor.logic.ItemType;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.Perk;
import com.pelnonor.logic.PerkType;
import com.pelnonor.logic.Quest;
import com.fenrivo.mmo.common.Sentence;
import com.pelnonor.logic.SkillLevel;
import com.pelnonor.logic.WorkType;
import com.solsadex.game.TerrainDefinitions;
import com.solsadex.game.model.BigTile;
import com.fenrivo.mmo.common.tiles.Tile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

class SocialJobs {
	private static final int WHISPER_COLOR = 0xffff80ff;

	private final World world;

	SocialJobs(World world) {
		this.world = world;
	}

	private void notify(Session session, String text) {
		session.send(new MMONetwork.PacketNotification(text));
	}

	// ---- chat

	/**
	 * Plain text goes to everybody on the map, the sender too; "/..." is a command.
	 */
	void chat(Session session, String msg) {
		if (msg == null || msg.trim().isEmpty()) {
			return;
		}
		if (!msg.startsWith("/")) {
			world.toAll(new MMONetwork.PacketChatMsg(session.login(), msg));
			return;
		}
		String[] words = msg.split(" ", 3);
		String command = words[0];
		String name = words.length > 1 ? words[1].replace('+', ' ') : "";
		String text = words.length > 2 ? words[2] : "";
		if (command.equals("/w")) {
			whisper(session, name, text);
		} else if (command.equals("/msg")) {
			mail(session, name, text);
		} else if (command.equals("/friends")) {
			for (String friend : session.account.friends) {
				if (world.session(friend) != null) {
					session.send(new MMONetwork.PacketShowOnTheMap(friend, World.MAP_NAME, new V2d(), 0));
				}
			}
		} else if (command.equals("/delfriend")) {
			session.account.friends.remove(name);
			session.send(new MMONetwork.PacketFriends(new ArrayList<String>(session.account.friends)));
		} else if (command.equals("/cmsg")) {
			world.clanJobs.clanChat(session, msg.substring(command.length()).trim());
		} else if (command.equals("/anno")) {
			world.clanJobs.announce(session, msg.substring(command.length()).trim());
		} else if (command.equals("/ally")) {
			world.clanJobs.toggleAlly(session, name);
		} else if (command.equals("/morph")) {
			morph(session, name);
		} else if (command.equals("/addt") && words.length > 2) {
			String[] more = text.split(" ");
			addTile(session, name, more[0], more.length > 1 ? more[1] : "");
		} else {
			notify(session, "Unknown command " + command + ".");
		}
	}

	/**
	 * To the player if he is here, else kept for him as a message.
	 */
	private void whisper(Session session, String name, String text) {
		Session target = world.session(name);
		if (target == null) {
			mail(session, name, text);
			return;
		}
		target.send(new MMONetwork.PacketChatMsgColored(session.login(), text, WHISPER_COLOR));
		session.send(new MMONetwork.PacketChatMsgColored(session.login() + " > " + name, text, WHISPER_COLOR));
	}

	private void mail(Session session, String name, String text) {
		Accounts.Account account = world.accounts.get(name);
		if (account == null || text.isEmpty()) {
			notify(session, "There is no player " + name + ".");
			return;
		}
		account.messages.add(session.login() + "\n" + text);
		Session target = world.session(name);
		if (target != null) {
			target.send(new MMONetwork.PacketMessageNotification(account.messages.size()));
		}
		notify(session, "Your message to " + name + " is sent.");
	}

	/**
	 * The kept messages, shown in the chat.
	 */
	void readMessages(Session session) {
		for (String message : session.account.messages) {
			String[] parts = message.split("\n", 2);
			session.send(new MMONetwork.PacketChatMsgColored(parts[0], parts[1], WHISPER_COLOR));
		}
		session.account.messages.clear();
		session.send(new MMONetwork.PacketMessageNotification(0));
	}

	// ---- friends and information

	void addFriend(Session session, String name) {
		if (!session.account.friends.contains(name)) {
			session.account.friends.add(name);
			notify(session, name + " is now your friend.");
		}
	}

	void requestInfo(Session session, int type) {
		if (type == RequestType.GET_FRIENDS.ordinal()) {
			session.send(new MMONetwork.PacketFriends(new ArrayList<String>(session.account.friends)));
		} else if (type == RequestType.GET_INFORMATIONS.ordinal()) {
			session.send(new MMONetwork.PacketInformations("Map " + World.MAP_NAME + ", players here: "
					+ world.sessions.size() + ". Level " + session.account.level + ", xp " + session.account.xp + "/"
					+ session.xpToNextLevel() + "."));
		} else {
			world.clanJobs.requestInfo(session, type);
		}
	}

	/**
	 * Level, hero, days in the clan, gold given to the clan, work done: what FriendMemberPopup
	 * reads.
	 */
	void playerStats(Session session, String name) {
		Accounts.Account account = world.accounts.get(name);
		if (account != null) {
			session.send(new MMONetwork.PacketPlayerStats(new ArrayList<Integer>(Arrays.asList(account.level,
					account.heroId, 0, 0, 0))));
		}
	}

	// ---- entity info and morph

	/**
	 * A negative id asks for a template (the skin chooser), a positive one for a mob on the map.
	 */
	void info(Session session, int uid) {
		World.Template template;
		if (uid < 0) {
			template = world.templates.get(-uid);
		} else {
			Mob mob = world.mob(uid);
			template = mob == null ? null : world.templates.get(mob.look);
		}
		if (template != null) {
			session.send(new MMONetwork.PacketEntityInfo(template.id, template.name, template.description));
		}
	}

	/**
	 * The hero takes the shape of one of the skins; every client draws it anew.
	 */
	private void morph(Session session, String id) {
		int skin;
		try {
			skin = Integer.parseInt(id);
		} catch (NumberFormatException e) {
			return;
		}
		if (World.SKINS.contains(skin)) {
			session.account.skin = skin;
			session.hero.look = skin;
			world.toAll(new MMONetwork.PacketRemoveEntityV2(session.hero.uid));
			world.showHero(session.hero);
		}
	}

	// ---- tiles

	/**
	 * "/addt terrain subtype x.y": puts the tile on the cell and sends the big tile to everybody.
	 */
	private void addTile(Session session, String terrain, String subtype, String cellText) {
		byte terrainId;
		byte subtypeId;
		V2d cell;
		try {
			terrainId = Byte.parseByte(terrain);
			subtypeId = Byte.parseByte(subtype);
			cell = V2d.fromString(cellText);
		} catch (RuntimeException e) {
			return;
		}
		if (TerrainDefinitions.getTerrainById(terrainId) == null || !world.map.isInMap(cell)) {
			return;
		}
		int size = LogicGS.BIG_TILE_SIZE;
		int x = cell.getX() / size;
		int y = cell.getY() / size;
		V2d local = new V2d(cell.getX() % size, cell.getY() % size);
		BigTile bigTile = world.background.getBigTile(x, y);
		ArrayList<Tile> tiles = bigTile.getTiles();
		for (Tile tile : new ArrayList<Tile>(tiles)) {
			if (tile.getPosition().equals(local)) {
				tiles.remove(tile);
			}
		}
		tiles.add(new Tile(local, terrainId, subtypeId, (byte) 0));
		world.map.eraseBigTile(world.background, x, y);
		world.map.updateBigTile(world.background, x, y);
		world.toAll(new MMONetwork.PacketUpdateTails(new V2d(x, y), new ArrayList<Tile>(tiles)));
	}

	// ---- perks and work skills

	void sendPerks(Session session) {
		Accounts.Account account = session.account;
		session.send(new MMONetwork.PacketPerks(new ArrayList<Integer>(account.perks), account.perkPoints,
				new ArrayList<Integer>(account.enabledPerks)));
	}

	/**
	 * Needs a perk point and every parent perk learned (parent -1 is none).
	 */
	void learnPerk(Session session, int id) {
		Accounts.Account account = session.account;
		Perk perk = world.perks.get(id);
		if (perk != null && !account.perks.contains(id) && account.perkPoints > 0
				&& (perk.getParentId().get(0) == -1 || account.perks.containsAll(perk.getParentId()))) {
			account.perks.add(id);
			account.perkPoints--;
		}
		sendPerks(session);
	}

	/**
	 * A learned perk that is not passive is shown in the toolbox or taken out of it (the perk
	 * window's "show in the toolbar"): it joins the available skills or leaves them.
	 */
	void enablePerk(Session session, int id) {
		Accounts.Account account = session.account;
		Perk perk = world.perks.get(id);
		if (perk == null || !account.perks.contains(id) || perk.getType() == PerkType.PASSIVE) {
			return;
		}
		if (!account.enabledPerks.remove(Integer.valueOf(id))) {
			account.enabledPerks.add(id);
		}
		sendPerks(session);
		session.send(new MMONetwork.PacketAvailableSkills(world.itemJobs.skills(session)));
	}

	/**
	 * A perk used from the toolbox, answered as the weapon skill is (PacketUseSkill lights it): a
	 * toggle perk is switched on or off; an active one doubles the hero's damage for its active
	 * time, then cools down (PacketPerkCooldown, in seconds).
	 */
	void usePerk(Session session, int id) {
		Perk perk = world.perks.get(id);
		if (perk.getType() == PerkType.ACTIVE) {
			long now = System.currentTimeMillis();
			long cooldown = Math.max(0, perk.getCooldownTime()) * 1000L;
			if (session.activePerk >= 0 || now < session.berserkUntil + cooldown) {
				return;
			}
			session.activePerk = id;
			session.berserkUntil = now + Math.max(0, perk.getActiveTime()) * 1000L;
		} else if (!session.switchedOn.remove(Integer.valueOf(id))) {
			session.switchedOn.add(id);
		}
		session.send(new MMONetwork.PacketUseSkill(id));
	}

	void sendWorkSkills(Session session) {
		HashMap<Integer, SkillLevel> skills = new HashMap<Integer, SkillLevel>();
		HashMap<Integer, Integer> next = new HashMap<Integer, Integer>();
		for (WorkType type : Arrays.asList(WorkType.MINING, WorkType.FELLING, WorkType.FISHING, WorkType.CRAFTING)) {
			SkillLevel skill = world.itemJobs.workSkill(session, type);
			skills.put(type.getId(), skill);
			next.put(type.getId(), skill.getXpNextLevel(type));
		}
		session.send(new MMONetwork.PacketSkillsLevels(skills, next));
	}

	// ---- quests

	private ArrayList<Quest> quests(Mob npc) {
		return world.quests.getQuests(String.valueOf(npc.template.id));
	}

	/**
	 * The NPC's quest the player is on, else the first one he may take, else null.
	 */
	private Quest current(Session session, Mob npc) {
		ArrayList<Quest> quests = quests(npc);
		Accounts.Account account = session.account;
		for (int i = 0; quests != null && i < quests.size(); i++) {
			if (account.activeQuests.containsKey(quests.get(i).getId())) {
				return quests.get(i);
			}
		}
		for (int i = 0; quests != null && i < quests.size(); i++) {
			Quest quest = quests.get(i);
			if ((quest.isRepeatable() || !account.finishedQuests.contains(quest.getId()))
					&& account.finishedQuests.containsAll(quest.getNeededQuest())
					&& quest.getNeededLevel() <= account.level) {
				return quest;
			}
		}
		return null;
	}

	/**
	 * Whether the player has what the quest asks: items (a negative id is an item type), gold and
	 * kills since he took it.
	 */
	private boolean done(Session session, Quest quest) {
		Accounts.Account account = session.account;
		for (ItemCount needed : quest.getNeededItems()) {
			if (count(account, needed.id) < needed.count) {
				return false;
			}
		}
		Integer kills = account.activeQuests.get(quest.getId());
		return account.gold >= quest.getNeededGold() && (kills == null || kills >= quest.getKills().size());
	}

	private int count(Accounts.Account account, int id) {
		if (id > 0) {
			return world.items.countItems(id, account.items);
		}
		int count = 0;
		for (int item : account.items) {
			count += world.items.createItemById(item).getType() == ItemType.values()[-id] ? 1 : 0;
		}
		return count;
	}

	/**
	 * A new quest's conversation, or the quest log of the one the player is on; the outcome comes
	 * with ConversationFinished.
	 */
	void talk(Session session, Mob npc) {
		Quest quest = current(session, npc);
		ArrayList<Sentence> sentences = new ArrayList<Sentence>();
		session.talkingTo = -1;
		if (quest == null) {
			sentences.add(new Sentence(false, "I have nothing for you now."));
		} else if (!session.account.activeQuests.containsKey(quest.getId())) {
			sentences.addAll(quest.getSentences(session.account.language));
			session.talkingTo = quest.getId();
		} else if (done(session, quest)) {
			sentences.add(new Sentence(false, "You did what I asked. Here is your reward."));
			session.talkingTo = quest.getId();
		} else {
			sentences.add(new Sentence(false, quest.getLog(session.account.language)));
		}
		session.send(new MMONetwork.PacketConversation(sentences));
	}

	void conversationEnded(Session session, boolean accepted) {
		int id = session.talkingTo;
		session.talkingTo = -1;
		Quest quest = id < 0 || !accepted ? null : world.quests.getQuest(id);
		if (quest == null) {
			return;
		}
		Accounts.Account account = session.account;
		if (!account.activeQuests.containsKey(id)) {
			account.activeQuests.put(id, 0);
			session.send(new MMONetwork.PacketAddQuestLog(id, quest.getLog(session.account.language)));
		}
		if (done(session, quest)) {
			finish(session, quest);
		}
		sendQuestMarks(session);
	}

	private void finish(Session session, Quest quest) {
		Accounts.Account account = session.account;
		for (ItemCount needed : quest.getNeededItems()) {
			for (int i = 0; i < needed.count; i++) {
				world.itemJobs.take(session, needed.id);
			}
		}
		account.gold += quest.getGold() - quest.getNeededGold();
		for (int item : quest.getItems()) {
			if (!world.itemJobs.give(session, item)) {
				session.gravepack.add(item);
				session.send(new MMONetwork.PacketDropItems(new ArrayList<Integer>(Arrays.asList(item))));
			}
		}
		account.activeQuests.remove(quest.getId());
		if (!account.finishedQuests.contains(quest.getId())) {
			account.finishedQuests.add(quest.getId());
		}
		session.send(new MMONetwork.PacketRemoveQuestLog(quest.getId()));
		String notification = quest.getNotification(session.account.language);
		notify(session, notification != null ? notification : "Quest done.");
		world.itemJobs.backpackSize(session);
		world.addXp(session, quest.getXp());
	}

	/**
	 * Counts a kill for every active quest that asks for that monster.
	 */
	void killed(Session session, int templateId) {
		for (Integer id : new ArrayList<Integer>(session.account.activeQuests.keySet())) {
			Quest quest = world.quests.getQuest(id);
			if (quest != null && quest.getKills().contains(templateId)) {
				session.account.activeQuests.put(id, session.account.activeQuests.get(id) + 1);
			}
		}
		sendQuestMarks(session);
	}

	/**
	 * The quest log and the NPCs' marks, after login.
	 */
	void sendQuestState(Session session) {
		for (Integer id : session.account.activeQuests.keySet()) {
			Quest quest = world.quests.getQuest(id);
			if (quest != null) {
				session.send(new MMONetwork.PacketAddQuestLog(id, quest.getLog(session.account.language)));
			}
		}
		sendQuestMarks(session);
	}

	/**
	 * An NPC is marked while it has a quest to give or to reward, or, with nothing to give now,
	 * one the hero's level is still too low for.
	 */
	void sendQuestMarks(Session session) {
		for (Mob mob : world.mobs) {
			if (mob.template.kind == World.NPC && quests(mob) != null) {
				Quest quest = current(session, mob);
				boolean ready = quest != null && (!session.account.activeQuests.containsKey(quest.getId())
						|| done(session, quest));
				session.send(new MMONetwork.PacketQuestReadyV2(mob.uid, ready));
				if (quest == null && waitsForLevel(session, mob)) {
					session.send(new MMONetwork.PacketQuestLevelV2(mob.uid));
				}
			}
		}
	}

	private boolean waitsForLevel(Session session, Mob npc) {
		Accounts.Account account = session.account;
		for (Quest quest : quests(npc)) {
			if (!account.finishedQuests.contains(quest.getId()) && account.finishedQuests.containsAll(quest.getNeededQuest())
					&& quest.getNeededLevel() > account.level) {
				return true;
			}
		}
		return false;
	}
}
