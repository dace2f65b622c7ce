/*
 * Part of the half B stand-in servers (see HalfBServers): one account's hero state (backpack, gold,
 * worn items, attributes, level, perks, skills, quests, friends, clan) and the answers to the
 * backpack tabs and item actions, computed from that state. It lives in the account while the
 * servers run; nothing is saved.
 */
package standin.halfb;

import com.esotericsoftware.kryonet.Connection;
import com.fenrivo.mmo.common.CraftedItem;
import com.fenrivo.mmo.common.SkillLevel;
import com.fenrivo.mmo.common.items.CommonItemParam;
import com.fenrivo.mmo.common.network.ItemAction;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.network.RequestType;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

class Player {
    static final int CAPACITY = 20;
    static final int SLOTS = 9;

    final Accounts.Account account;
    final GameServer server;
    final World world;
    Connection connection;
    Mob hero;
    int heroDefId;
    String label;
    String outfit;
    String motto = "";
    V2d position;
    final ArrayList<Integer> backpack = new ArrayList<>(Arrays.asList(1, 3, 5, 5));
    long gold = 100;
    final ArrayList<Integer> unitItems = new ArrayList<>(Collections.nCopies(SLOTS, -1));
    int secondWeapon = -1;
    /** armor, damage, dexterity, mana: the points spent on each. */
    final ArrayList<Integer> attributes = new ArrayList<>(Arrays.asList(0, 0, 0, 0));
    int level = 1;
    int xp;
    int levelPoints = 1;
    /** The hero's life, kept here while the player is offline. */
    int hp = maxHp();
    /**
     * Thirst, hunger, sickness and radiation, each from 0 (none) to 1000, in the order of Omega's
     * life bars; a new hero comes half thirsty and half hungry. A used item's THIRST, HUNGER, SICK
     * and RAD take that much off.
     */
    static final String[] NEEDS = {"THIRST", "HUNGER", "SICK", "RAD"};
    final int[] needs = {500, 500, 0, 0};
    /** Every hero starts with the skill HEAL, on its toolbar. */
    final ArrayList<Integer> perks = new ArrayList<>(Arrays.asList(GameServer.HEAL));
    final ArrayList<Integer> enabledPerks = new ArrayList<>(Arrays.asList(GameServer.HEAL));
    /** When the skills are ready again after a use (0: ready, told). */
    long skillsReadyAt;
    /** The usable items the client's toolbar holds, one entry each. */
    final ArrayList<Integer> toolbox = new ArrayList<>();
    int perkPoints = 1;
    /** Skill 0 is fighting; its xp grows with each blow. */
    final HashMap<Integer, SkillLevel> skills = new HashMap<>();
    final ArrayList<String> quests = new ArrayList<>();
    final ArrayList<String> friends = new ArrayList<>();
    final HashSet<String> ignored = new HashSet<>();
    final ArrayList<Integer> gravepack = new ArrayList<>();
    final ArrayList<Integer> shopStorage = new ArrayList<>();
    final ArrayList<String[]> inbox = new ArrayList<>();
    String clan;
    long donated;
    final long joined = System.currentTimeMillis();
    /** Which window the item actions go to: "shop", "storage", "manage" or null for the backpack. */
    String window;
    Mob talkingTo;
    GameServer.Trade trade;
    boolean editMode;
    long lastActive = System.currentTimeMillis();
    int afkSeed;
    long afkAsked;

    Player(GameServer server, Accounts.Account account, World.Def heroDef, V2d start) {
        this.server = server;
        this.world = server.world;
        this.account = account;
        this.heroDefId = heroDef.id();
        this.label = account.login;
        this.position = start;
        skills.put(0, new SkillLevel(1, 0));
    }

    void send(Object packet) {
        if (connection != null) connection.sendTCP(packet);
    }

    int maxHp() {
        return 10 + 2 * level;
    }

    /** The hero's life in percent, what Omega's own life bar shows (PacketUpdatePlayerLife). */
    void sendLife() {
        send(new MMONetwork.PacketUpdatePlayerLife(Math.max(0, hero.hp) * 100 / hero.maxHp));
    }

    /** Omega's HUD reads the four values; FT's and MMORTS's read the first as hunger. */
    void sendNeeds() {
        ArrayList<Integer> values = new ArrayList<>();
        for (int need : needs) values.add(need);
        send(new MMONetwork.PacketLifeParameters(world.gameType.equals("OMEGA") ? values : new ArrayList<>(values.subList(1, 2))));
    }

    int free() {
        return CAPACITY - backpack.size();
    }

    int xpLevel() {
        return level * 50;
    }

    /** The spent points plus what the worn items give: ARMOR to armor, DAMAGE to damage. */
    ArrayList<Integer> attributesWithItems() {
        ArrayList<Integer> result = new ArrayList<>(attributes);
        for (int item : unitItems) {
            if (item == -1) continue;
            result.set(0, result.get(0) + world.intOption(item, "ARMOR"));
            result.set(1, result.get(1) + world.intOption(item, "DAMAGE"));
        }
        return result;
    }

    void request(int type) {
        RequestType request = type >= 0 && type < RequestType.values().length ? RequestType.values()[type] : null;
        if (request == null) return;
        World.Clan ownClan = clan == null ? null : world.clans.get(clan);
        switch (request) {
            case GET_BACKPACK:
                sendBackpack();
                break;
            case GET_BACKPACK_AND_CHARACTER:
                sendBackpack();
                sendCharacter();
                break;
            case GET_CLAN_ALLIES:
                send(new MMONetwork.PacketClanAllies(ownClan == null ? new ArrayList<>() : ownClan.allies));
                break;
            case GET_CLAN_ANNOUNCEMENT:
                send(new MMONetwork.PacketInformations(ownClan == null ? "" : ownClan.announcement));
                break;
            case GET_CLAN_INFO:
                sendClan();
                break;
            case GET_FRIENDS:
                sendPlayers(friends, false);
                break;
            case GET_INFORMATION:
                send(new MMONetwork.PacketInformations("Map " + World.MAP_NAME + ", players online: " + server.online.size()
                        + "\nPosition: " + hero.pos + "\nLevel " + level + ", gold " + gold));
                break;
            case GET_QUEST_LOG:
                for (String quest : quests) {
                    send(new MMONetwork.PacketQuestLog(quest));
                }
                break;
            case GET_RANKING:
            case GET_WORK_RANKING:
                ArrayList<Player> players = new ArrayList<>();
                for (Accounts.Account account : server.accounts.all()) {
                    if (account.player != null) players.add(account.player);
                }
                boolean work = request == RequestType.GET_WORK_RANKING;
                players.sort((a, b) -> work ? b.skills.get(0).getXp() - a.skills.get(0).getXp() : b.level - a.level);
                ArrayList<String> names = new ArrayList<>();
                for (Player player : players) names.add(player.account.login);
                sendPlayers(names, true);
                break;
        }
    }

    /** Friends (status "1" when online) or a ranking (status is the level or the fighting xp). */
    private void sendPlayers(ArrayList<String> names, boolean ranking) {
        MMONetwork.PacketPlayersList list = new MMONetwork.PacketPlayersList(new ArrayList<>(names));
        for (String name : names) {
            Accounts.Account account = server.accounts.get(name);
            Player player = account == null ? null : account.player;
            list.skins.add(player == null ? -1 : player.heroDefId);
            if (ranking) {
                list.status.add(String.valueOf(player == null ? 0 : player.level));
            } else {
                list.status.add(player != null && player.connection != null ? "1" : "0");
            }
        }
        list.ourStats = "level " + level + ", fighting xp " + skills.get(0).getXp();
        send(list);
    }

    void sendBackpack() {
        send(new MMONetwork.PacketRefreshBackpackItemsV2(new ArrayList<>(backpack), gold));
        send(new MMONetwork.PacketBackpackCapacity(CAPACITY, free()));
        syncToolbox();
    }

    /** Puts the backpack's usable items (CAN_USE) on the toolbar and takes the gone ones off. */
    void syncToolbox() {
        ArrayList<Integer> usable = new ArrayList<>();
        for (int item : backpack) {
            if (world.option(item, CommonItemParam.CAN_USE) != null) usable.add(item);
        }
        for (Integer item : new ArrayList<>(toolbox)) {
            if (!usable.remove(item)) {
                toolbox.remove(item);
                send(new MMONetwork.PacketRemoveToolboxItem(item));
            }
        }
        for (int item : usable) {
            toolbox.add(item);
            send(new MMONetwork.PacketAddToolboxItem(item));
        }
    }

    /** The recipes of a crafting category with the backpack they are made from. */
    void sendCraftList(int category) {
        ArrayList<CraftedItem> recipes = new ArrayList<>();
        for (World.Recipe recipe : world.recipes) {
            if (recipe.category == category) recipes.add(recipe.item);
        }
        send(new MMONetwork.PacketCraftList(recipes, new ArrayList<>(backpack)));
    }

    /** Takes a recipe's elements from the backpack and, by its chance in tenths of a percent, gives the item. */
    void craft(int itemId) {
        World.Recipe recipe = null;
        for (World.Recipe r : world.recipes) {
            if (r.item.id == itemId) recipe = r;
        }
        if (recipe == null) return;
        ArrayList<Integer> left = new ArrayList<>(backpack);
        for (Map.Entry<Integer, Integer> element : recipe.item.elements.entrySet()) {
            for (int i = 0; i < element.getValue(); i++) {
                if (!left.remove(element.getKey())) {
                    send(new MMONetwork.PacketNotification("not_enough_materials"));
                    return;
                }
            }
        }
        backpack.clear();
        backpack.addAll(left);
        boolean made = server.random.nextInt(1000) < recipe.item.chance;
        if (made) backpack.add(itemId);
        send(new MMONetwork.PacketNotification(made ? "crafted" : "craft_failed"));
        sendBackpack();
        sendCraftList(recipe.category);
    }

    void sendCharacter() {
        send(new MMONetwork.PacketPlayerItems(new ArrayList<>(unitItems)));
        send(new MMONetwork.PacketPlayerAttributes(attributesWithItems()));
        // the same values by ATTRIBUTES_NAMES, as the MMORTS backpack lists the hero's parameters
        send(new MMONetwork.PacketPlayerParameters(attributesWithItems()));
        send(new MMONetwork.PacketPlayerStats(new ArrayList<>(Arrays.asList(level, hero.hp, hero.maxHp, xp, xpLevel(), levelPoints))));
    }

    /** The clan, if any, and the buildings one can place (the MMORTS clan tab lists them to every hero). */
    void sendClan() {
        World.Clan ownClan = clan == null ? null : world.clans.get(clan);
        if (ownClan != null) {
            send(new MMONetwork.PacketClanFullName(ownClan.shortName, ownClan.fullName));
            send(new MMONetwork.PacketClanMembers(ownClan.shortName, ownClan.members, ownClan.ranks));
            send(new MMONetwork.PacketClanGold(ownClan.shortName, ownClan.gold));
        }
        ArrayList<Integer> buildings = new ArrayList<>();
        for (World.Def def : world.defs.values()) {
            if (def.kind.equals("ClanBuilding")) buildings.add(def.id());
        }
        send(new MMONetwork.PacketAvailableBuildings(buildings));
    }

    void sendPerks() {
        send(new MMONetwork.PacketPerks(new ArrayList<>(perks), perkPoints, new ArrayList<>(enabledPerks)));
        send(new MMONetwork.PacketPlayerAttributes(attributesWithItems()));
    }

    void sendSkills() {
        HashMap<Integer, Integer> next = new HashMap<>();
        for (Integer skill : skills.keySet()) next.put(skill, skills.get(skill).getLevel() * 100);
        send(new MMONetwork.PacketSkillsLevels(new HashMap<>(skills), next));
    }

    /** The item actions of the backpack, the gravepack, the shop and the storage windows. */
    void itemAction(int actionId, int itemId, int idx, int count) {
        ItemAction action = actionId >= 0 && actionId < ItemAction.values().length ? ItemAction.values()[actionId] : null;
        if (action == null || !world.items.containsKey(itemId)) return;
        switch (action) {
            case INSPECT:
                send(new MMONetwork.PacketItemDefinition(world.items.get(itemId)));
                break;
            case STORE:
                if ("storage".equals(window)) {
                    ArrayList<Integer> from = count > 0 ? backpack : world.storage;
                    ArrayList<Integer> to = count > 0 ? world.storage : backpack;
                    for (int i = 0; i < Math.abs(count) && to.size() < CAPACITY && from.remove((Integer) itemId); i++) {
                        to.add(itemId);
                    }
                    send(new MMONetwork.PacketClanBuildingItems(new ArrayList<>(world.storage), new ArrayList<>(backpack), CAPACITY));
                } else if ("shop".equals(window)) {
                    for (int i = 0; i < Math.max(count, 1) && backpack.remove((Integer) itemId); i++) {
                        gold += world.price(itemId) / 2;
                    }
                    sendShopRefresh();
                } else if ("manage".equals(window) && backpack.remove((Integer) itemId)) {
                    shopStorage.add(itemId);
                    server.openManageShop(this);
                }
                break;
            case TAKE:
                if (count < 0) {
                    if (backpack.remove((Integer) itemId)) gravepack.add(itemId);
                    sendBackpack();
                } else if ("shop".equals(window)) {
                    for (int i = 0; i < Math.max(count, 1); i++) {
                        if (gold < world.price(itemId)) {
                            send(new MMONetwork.PacketNotification("NOT_ENOUGH_MONEY"));
                            break;
                        }
                        if (free() <= 0) {
                            send(new MMONetwork.PacketNotification("BACKPACK_IS_FULL"));
                            break;
                        }
                        gold -= world.price(itemId);
                        backpack.add(itemId);
                    }
                    sendShopRefresh();
                } else if (gravepack.contains(itemId)) {
                    if (free() > 0) {
                        gravepack.remove((Integer) itemId);
                        backpack.add(itemId);
                        sendBackpack();
                    } else {
                        send(new MMONetwork.PacketNotification("BACKPACK_IS_FULL"));
                        send(new MMONetwork.PacketDropItems(new ArrayList<>(Collections.singletonList(itemId))));
                    }
                }
                break;
            case USE:
                if (world.option(itemId, CommonItemParam.CAN_USE) != null && backpack.remove((Integer) itemId)) {
                    hero.hp = Math.min(hero.maxHp, hero.hp + world.intOption(itemId, CommonItemParam.CAN_USE.name()));
                    server.lifeChanged(hero);
                    for (int i = 0; i < NEEDS.length; i++) needs[i] = Math.max(0, needs[i] - world.intOption(itemId, NEEDS[i]));
                    sendNeeds();
                    sendBackpack();
                }
                break;
            case WEAR:
                if (idx == -1 && count == -1) {
                    int slot = unitItems.indexOf(itemId);
                    if (slot != -1 && free() > 0) {
                        unitItems.set(slot, -1);
                        backpack.add(itemId);
                        if (slot == 0) sendWeapon();
                    }
                } else {
                    wear(itemId);
                }
                sendBackpack();
                sendCharacter();
                break;
            case WEAR2:
                if (world.option(itemId, CommonItemParam.SUBTYPE) != null && backpack.remove((Integer) itemId)) {
                    if (secondWeapon != -1) backpack.add(secondWeapon);
                    secondWeapon = itemId;
                    send(new MMONetwork.PacketSecondWeapon(secondWeapon));
                    sendBackpack();
                }
                break;
        }
    }

    /** Puts a backpack item into its PLAYER_SLOT when the level allows; the old one goes back. */
    private void wear(int itemId) {
        String slotValue = world.option(itemId, CommonItemParam.PLAYER_SLOT);
        if (slotValue == null || !backpack.contains(itemId)) return;
        if (world.intOption(itemId, CommonItemParam.LEVEL.name()) > level) {
            send(new MMONetwork.PacketNotification("level_too_low"));
            return;
        }
        int slot = Integer.parseInt(slotValue);
        backpack.remove((Integer) itemId);
        if (unitItems.get(slot) != -1) backpack.add(unitItems.get(slot));
        unitItems.set(slot, itemId);
        if (slot == 0) sendWeapon();
    }

    /**
     * The weapon in hand, its ammo (the backpack's items of its AMMO_TYPE, or -1 for a weapon that
     * takes none) and the second weapon, which Omega offers Swap for only while one is in hand.
     */
    void sendWeapon() {
        int weapon = unitItems.get(0);
        send(new MMONetwork.PacketCurrentWeapon(weapon));
        String ammoType = weapon == -1 ? null : world.option(weapon, CommonItemParam.AMMO_TYPE);
        int ammo = 0;
        for (int item : backpack) {
            if (ammoType != null && ammoType.equals(world.option(item, CommonItemParam.AMMO_TYPE))) ammo++;
        }
        send(new MMONetwork.PacketCurrentAmmo(ammoType == null ? -1 : ammo));
        send(new MMONetwork.PacketSecondWeapon(secondWeapon));
    }

    void swapWeapon() {
        int current = unitItems.get(0);
        unitItems.set(0, secondWeapon);
        secondWeapon = current;
        sendWeapon();
        send(new MMONetwork.PacketPlayerItems(new ArrayList<>(unitItems)));
    }

    /**
     * In the order the client reads them (ItemDescription's colours, the wear button of FTBackpack
     * and of MMORTSBackpack, which calls them materials, energy and components and reads them
     * alike): the item's type can be worn (it has a slot; red name and type), the hero has its
     * level (red level and ammo lines), and its hands (red two-handed line; no hero here holds
     * anything that a two-handed item would forbid). All three let it be worn.
     */
    void checkItem(int itemId) {
        boolean wearable = world.option(itemId, CommonItemParam.PLAYER_SLOT) != null;
        boolean levelReached = world.intOption(itemId, CommonItemParam.LEVEL.name()) <= level;
        send(new MMONetwork.PacketItemValid(itemId, new ArrayList<>(Arrays.asList(wearable, levelReached, true))));
    }

    void scavenge(int itemId) {
        if (backpack.remove((Integer) itemId)) gold += world.price(itemId) / 4;
        sendBackpack();
    }

    void addLevelPoints(int type, int points) {
        if (type >= 0 && type < attributes.size() && points > 0 && points <= levelPoints) {
            attributes.set(type, attributes.get(type) + points);
            levelPoints -= points;
        }
        sendCharacter();
    }

    ArrayList<Integer> shopItems() {
        ArrayList<Integer> items = new ArrayList<>();
        for (int id : world.items.keySet()) {
            if (!world.itemField(id, 2).equalsIgnoreCase("PREMIUM")) items.add(id);
        }
        return items;
    }

    ArrayList<Integer> prices(ArrayList<Integer> items, int divisor) {
        ArrayList<Integer> prices = new ArrayList<>();
        for (int id : items) prices.add(world.price(id) / divisor);
        return prices;
    }

    void sendShopRefresh() {
        send(new MMONetwork.PacketRefreshBackpackItemsV3(new ArrayList<>(backpack), gold, prices(backpack, 2)));
        send(new MMONetwork.PacketRefreshShopItems(shopItems(), prices(shopItems(), 1)));
        send(new MMONetwork.PacketBackpackSize(free()));
        syncToolbox();
    }

    /** Ten xp a kill; fifty times the level makes the next level, with a level and a perk point. */
    void gainXp(int amount) {
        xp += amount;
        SkillLevel fighting = skills.get(0);
        int skillXp = fighting.getXp() + amount;
        skills.put(0, new SkillLevel(1 + skillXp / 100, skillXp));
        if (xp >= xpLevel()) {
            xp -= xpLevel();
            level++;
            levelPoints++;
            perkPoints++;
            hero.maxHp = maxHp();
            sendLife();
            send(new MMONetwork.PacketNotification("level_up"));
            server.sendClientSettings(this);
        }
        sendCharacter();
    }
}
