/*
 * Part of the half B stand-in servers (see HalfBServers): the game server of the map "1.0". It
 * logs players in, sends the map name, the item and entity definitions, the entities and the
 * hero, walks heroes tile by tile (joystick direction or tapped point) and lets monsters wander,
 * fills the toolbar (usable items, the healing skill), crafts from recipes, marks online friends
 * on the world map, carries chat, private and clan messages, answers the context menu with the
 * windows the client opens from packets (conversation, shop, manage shop, storage, monster
 * description, building info, multi-trade, pet skins, colour editors, purchases list), checks
 * idle players with PacketAFKCheck, and hands moderators' editor commands to Editor. Monsters
 * bite heroes that come near or hit them; a hero without life dies and comes back at the start on
 * its next login. There is no map change, and nothing is saved.
 */
package standin.halfb;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.FrameworkMessage;
import com.esotericsoftware.kryonet.Listener;
import com.fenrivo.mmo.common.Direction;
import com.fenrivo.mmo.common.Sentence;
import com.fenrivo.mmo.common.items.ItemPriceCount;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.network.RequestType;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

class GameServer extends Listener {
    /**
     * Context menu commands (frames of the client's context buttons). The client itself draws frame
     * 0 under toolbar items, 3 for removing a friend, 10 for a message, 14 for gold, 20 round a
     * target and 23 for a clan announcement, so the commands keep clear of those frames, apart
     * from MESSAGE on 10.
     */
    static final int TALK = 1, SHOP = 2, INFO = 4, STORAGE = 5, MANAGE_SHOP = 6, BUILDING = 7, TRADE = 8, SKINS = 9,
            MESSAGE = 10, COLORS = 11, RECOLOR_ITEM = 12, RECOLOR_NAME = 13, PURCHASES = 15, ADD_FRIEND = 16, TRANSLATE = 17;
    static final long RESPAWN_TIME = 10000;
    static final long AFK_ANSWER_TIME = 60000;
    /**
     * A monster's bite: the life it takes and how often; how near a hero must come for a monster to
     * turn on it, and how far it follows its foe (tiles).
     */
    static final int BITE = 2;
    static final long BITE_TIME = 1000;
    static final int SIGHT = 2;
    static final int CHASE = 6;
    /** The skill every hero has: it gives back a third of the life; it is ready again after SKILL_COOLDOWN. */
    static final int HEAL = 1;
    static final long SKILL_COOLDOWN = 5000;

    final World world;
    final Accounts accounts;
    final HashMap<Integer, Player> online = new HashMap<>();
    private final Editor editor;
    private final long afkTime;
    final Random random = new Random();
    private final ArrayList<Object[]> respawns = new ArrayList<>();

    /** Two players' offers; each side's items and gold, and whether it accepted. */
    static class Trade {
        final Player[] players;
        final ArrayList<ArrayList<Integer>> items = new ArrayList<>(Arrays.asList(new ArrayList<>(), new ArrayList<>()));
        final long[] gold = new long[2];
        final boolean[] accepted = new boolean[2];

        Trade(Player a, Player b) {
            players = new Player[]{a, b};
        }

        int side(Player player) {
            return players[0] == player ? 0 : 1;
        }
    }

    GameServer(World world, Accounts accounts, long afkTime) {
        this.world = world;
        this.accounts = accounts;
        this.afkTime = afkTime;
        this.editor = new Editor(this);
    }

    void broadcast(Object packet) {
        for (Player player : online.values()) player.send(packet);
    }

    /** A changed life: its level to everyone, and to a hero's own player the figure of its life bar. */
    void lifeChanged(Mob mob) {
        broadcast(new MMONetwork.PacketChangeLifeV2(mob.uid, mob.life()));
        if (mob.player != null) mob.player.sendLife();
    }

    @Override
    public void disconnected(Connection connection) {
        synchronized (world) {
            Player player = online.remove(connection.getID());
            if (player == null) return;
            cancelTrade(player);
            player.connection = null;
            // A dead hero has left the world already.
            if (world.mobs.remove(player.hero.uid) != null) {
                player.position = new V2d(player.hero.pos);
                player.hp = player.hero.hp;
                broadcast(new MMONetwork.PacketRemoveEntityV2(player.hero.uid));
            }
        }
    }

    @Override
    public void received(Connection connection, Object object) {
        synchronized (world) {
            Player player = online.get(connection.getID());
            if (object instanceof MMONetwork.PacketLoginPacket) {
                login(connection, (MMONetwork.PacketLoginPacket) object);
            } else if (player != null && !(object instanceof FrameworkMessage)) {
                // kryonet's keep-alives and pings are not the player's doing
                handle(player, object);
            }
        }
    }

    private void login(Connection connection, MMONetwork.PacketLoginPacket packet) {
        Accounts.Account account = accounts.get(packet.id, packet.pass);
        if (account == null) {
            connection.sendTCP(new MMONetwork.PacketAuthorizationFailed());
            return;
        }
        for (Player other : new ArrayList<>(online.values())) {
            if (other.account == account) other.connection.close();
        }
        if (account.player == null) {
            account.player = new Player(this, account, world.heroDef(account.race, account.look), V2d.div(world.size(), 2));
        }
        Player player = account.player;
        player.connection = connection;
        player.lastActive = System.currentTimeMillis();
        player.afkSeed = 0;
        player.window = null;
        player.editMode = false;
        // A new client starts with an empty toolbar and its skills ready.
        player.toolbox.clear();
        player.skillsReadyAt = 0;
        Mob hero = world.spawn(player.heroDefId, player.position, player);
        hero.label = player.label;
        hero.maxHp = player.maxHp();
        hero.hp = Math.max(1, Math.min(player.hp, hero.maxHp));
        player.hero = hero;
        online.put(connection.getID(), player);

        player.send(new MMONetwork.PacketLogged(World.MAP_NAME));
        for (String item : world.items.values()) player.send(new MMONetwork.PacketItemDefinition(item));
        for (World.Def def : world.defs.values()) player.send(new MMONetwork.PacketEntityDefinition(def.line));
        for (Mob mob : world.mobs.values()) {
            if (mob != hero) showTo(player, mob);
        }
        showTo(player, hero);
        for (Player other : online.values()) {
            if (other != player) showTo(other, hero);
        }
        sendClientSettings(player);
        player.sendBackpack();
        player.sendWeapon();
        player.sendLife();
        player.send(new MMONetwork.PacketChangedMaxMana(10 + 5 * player.attributes.get(3)));
        player.send(new MMONetwork.PacketChangedMana(10 + 5 * player.attributes.get(3)));
        player.sendNeeds();
        player.send(new MMONetwork.PacketAvailableSkills(new ArrayList<>(player.enabledPerks)));
        player.send(new MMONetwork.PacketSkillsReady());
        player.send(new MMONetwork.PacketMessageNotification(player.inbox.size()));
    }

    /** Max zoom out, moderator, level, two unused, soundtrack 0, edit button. */
    void sendClientSettings(Player player) {
        int moderator = player.account.moderator ? 1 : 0;
        player.send(new MMONetwork.PacketClientSettings(new ArrayList<>(Arrays.asList(1920, moderator, player.level, 0, 0, 0, moderator))));
    }

    /** Sends the entity (and its colours) to one player; a player's own hero goes as type -2. */
    void showTo(Player player, Mob mob) {
        player.send(mob.create(mob.player == player));
        if (mob.player != null && mob.player.outfit != null) player.send(new MMONetwork.PacketOutfit(mob.uid, mob.player.outfit));
    }

    /** Removes and recreates the entity everywhere, so a changed definition or label shows. */
    void respawnView(Mob mob) {
        broadcast(new MMONetwork.PacketRemoveEntityV2(mob.uid));
        for (Player player : online.values()) showTo(player, mob);
    }

    void removeMob(Mob mob) {
        world.mobs.remove(mob.uid);
        broadcast(new MMONetwork.PacketRemoveEntityV2(mob.uid));
    }

    private void handle(Player player, Object object) {
        long now = System.currentTimeMillis();
        Mob hero = player.hero;
        if (!(object instanceof MMONetwork.PacketAFKCheck)) player.lastActive = now;
        if (object instanceof MMONetwork.PacketMoveHero) {
            Direction direction = ((MMONetwork.PacketMoveHero) object).direction;
            player.window = null;
            hero.target = null;
            hero.direction = direction == null || direction == Direction.O ? null : direction;
            if (hero.direction == null) broadcast(new MMONetwork.PacketStopEntityV2(hero.uid));
        } else if (object instanceof MMONetwork.PacketClickedMapPoint) {
            V2d point = ((MMONetwork.PacketClickedMapPoint) object).mapPoint;
            if (point != null && world.inside(point)) {
                player.window = null;
                hero.direction = null;
                hero.target = new V2d(point);
            }
        } else if (object instanceof MMONetwork.PacketAttackHero) {
            attack(player);
        } else if (object instanceof MMONetwork.PacketChatMsg) {
            chat(player, ((MMONetwork.PacketChatMsg) object).msg);
        } else if (object instanceof MMONetwork.PacketAFKAnswer) {
            if (player.afkSeed != 0 && ((MMONetwork.PacketAFKAnswer) object).seed == player.afkSeed) player.afkSeed = 0;
        } else if (object instanceof MMONetwork.PacketGetContextMenu) {
            Mob mob = world.mobs.get(((MMONetwork.PacketGetContextMenu) object).uniqueId);
            if (mob != null) player.send(new MMONetwork.PacketContextMenu(mob.uid, contextMenu(player, mob)));
        } else if (object instanceof MMONetwork.PacketFollowerCommandV2) {
            MMONetwork.PacketFollowerCommandV2 packet = (MMONetwork.PacketFollowerCommandV2) object;
            Mob mob = world.mobs.get(packet.uniqueId);
            if (mob != null && contextMenu(player, mob).contains(packet.command)) command(player, mob, packet.command);
        } else if (object instanceof MMONetwork.PacketConversationFinished) {
            if (player.talkingTo != null) {
                String quest = "Talked with " + world.defs.get(player.talkingTo.defId).name() + ".";
                if (!player.quests.contains(quest)) {
                    player.quests.add(quest);
                    player.send(new MMONetwork.PacketNotification("quest_updated"));
                }
            }
            player.talkingTo = null;
        } else if (object instanceof MMONetwork.PacketConversationCancelled) {
            player.talkingTo = null;
        } else if (object instanceof MMONetwork.PacketRequestInfo) {
            player.request(((MMONetwork.PacketRequestInfo) object).requestType);
        } else if (object instanceof MMONetwork.PacketItemAction) {
            MMONetwork.PacketItemAction packet = (MMONetwork.PacketItemAction) object;
            player.itemAction(packet.actionId, packet.itemId, packet.itemIdx, packet.count);
        } else if (object instanceof MMONetwork.PacketCheckItem) {
            player.checkItem(((MMONetwork.PacketCheckItem) object).itemId);
        } else if (object instanceof MMONetwork.PacketScavengeItem) {
            player.scavenge(((MMONetwork.PacketScavengeItem) object).itemId);
        } else if (object instanceof MMONetwork.PacketSwapWeapon) {
            player.swapWeapon();
        } else if (object instanceof MMONetwork.PacketClearGravepack) {
            player.gravepack.clear();
        } else if (object instanceof MMONetwork.PacketAddLevelPoints) {
            MMONetwork.PacketAddLevelPoints packet = (MMONetwork.PacketAddLevelPoints) object;
            player.addLevelPoints(packet.type, packet.points);
        } else if (object instanceof MMONetwork.PacketUseSkill) {
            useSkill(player, ((MMONetwork.PacketUseSkill) object).skillId);
        } else if (object instanceof MMONetwork.PacketOpenCraftV2) {
            player.sendCraftList(-((MMONetwork.PacketOpenCraftV2) object).uniqueId);
        } else if (object instanceof MMONetwork.PacketCraftItemV2) {
            player.craft(((MMONetwork.PacketCraftItemV2) object).itemId);
        } else if (object instanceof MMONetwork.PacketGetSkills) {
            player.sendSkills();
        } else if (object instanceof MMONetwork.PacketPerks) {
            player.sendPerks();
        } else if (object instanceof MMONetwork.PacketLearnPerk) {
            int perk = ((MMONetwork.PacketLearnPerk) object).perkId;
            if (player.perkPoints > 0 && !player.perks.contains(perk)) {
                player.perks.add(perk);
                player.perkPoints--;
            }
            player.sendPerks();
        } else if (object instanceof MMONetwork.PacketEnablePerk) {
            Integer perk = ((MMONetwork.PacketEnablePerk) object).perkId;
            if (!player.enabledPerks.remove(perk) && player.perks.contains(perk)) player.enabledPerks.add(perk);
            player.sendPerks();
            player.send(new MMONetwork.PacketAvailableSkills(new ArrayList<>(player.enabledPerks)));
        } else if (object instanceof MMONetwork.PacketGetPlayerStats) {
            Accounts.Account account = accounts.get(((MMONetwork.PacketGetPlayerStats) object).id);
            Player other = account == null ? null : account.player;
            if (other != null) {
                int days = (int) ((now - other.joined) / 86400000L);
                player.send(new MMONetwork.PacketPlayerStats(new ArrayList<>(Arrays.asList(other.level, other.heroDefId, days, (int) other.donated, other.connection != null ? 1 : 0))));
            }
        } else if (object instanceof MMONetwork.PacketMessageNotification) {
            for (String[] message : player.inbox) player.send(new MMONetwork.PacketChatMsgColored(message[0], message[1], 0xFFDDCD04));
            player.inbox.clear();
            player.send(new MMONetwork.PacketMessageNotification(0));
        } else if (object instanceof MMONetwork.PacketCommand) {
            if (((MMONetwork.PacketCommand) object).cmd.equals("open purchases")) openPurchases(player);
        } else if (object instanceof MMONetwork.PacketMultiTradeOffer) {
            offer(player, (MMONetwork.PacketMultiTradeOffer) object);
        } else if (object instanceof MMONetwork.PacketMultiTradeAccept) {
            accept(player, ((MMONetwork.PacketMultiTradeAccept) object).accept);
        } else if (object instanceof MMONetwork.PacketClanBuildingUpgradeV2) {
            upgrade(player, world.mobs.get(((MMONetwork.PacketClanBuildingUpgradeV2) object).uniqueId));
        } else if (object instanceof MMONetwork.PacketServerSettings) {
            // The client's effects level, tap to move and translations: it waits for no answer, and this
            // server sends no effects or translations (the client itself sends taps as map points).
        } else if (!Clans.handle(this, player, object)) {
            editor.handle(player, object);
        }
    }

    private ArrayList<Integer> contextMenu(Player player, Mob mob) {
        if (mob.player == player) return new ArrayList<>(Arrays.asList(SKINS, COLORS, RECOLOR_ITEM, RECOLOR_NAME, PURCHASES));
        if (mob.player != null) return new ArrayList<>(Arrays.asList(TRADE, MESSAGE, ADD_FRIEND));
        String kind = world.defs.get(mob.defId).kind;
        ArrayList<Integer> menu = new ArrayList<>();
        switch (kind) {
            case "Shop":
                menu.addAll(Arrays.asList(TALK, SHOP, MANAGE_SHOP));
                break;
            case "Storage":
                menu.add(STORAGE);
                break;
            case "ClanBuilding":
                menu.addAll(Arrays.asList(BUILDING, STORAGE));
                break;
            case "EnemyUnit":
                break;
            default:
                menu.add(TALK);
        }
        if (!kind.equals("Storage") && !kind.equals("ClanBuilding")) menu.add(INFO);
        if (player.account.moderator) menu.add(TRANSLATE);
        return menu;
    }

    private void command(Player player, Mob mob, int command) {
        World.Def def = world.defs.get(mob.defId);
        player.window = null;
        switch (command) {
            case TALK:
                player.talkingTo = mob;
                player.send(new MMONetwork.PacketConversation(new ArrayList<>(Arrays.asList(
                        new Sentence(false, "Hello, " + player.label + ". I am " + def.name() + "."),
                        new Sentence(true, "Good day!"),
                        new Sentence(false, def.description)))));
                break;
            case SHOP:
                player.window = "shop";
                ArrayList<Integer> shopItems = player.shopItems();
                player.send(new MMONetwork.PacketEnterShopV3(new ArrayList<>(player.backpack), player.gold, player.free(), shopItems,
                        player.prices(player.backpack, 2), player.prices(shopItems, 1)));
                break;
            case INFO:
                player.send(new MMONetwork.PacketEntityInfoV2(def.id(), def.name(), def.description, def.kind));
                break;
            case STORAGE:
                player.window = "storage";
                player.send(new MMONetwork.PacketClanBuildingItems(new ArrayList<>(world.storage), new ArrayList<>(player.backpack), Player.CAPACITY));
                break;
            case MANAGE_SHOP:
                openManageShop(player);
                break;
            case BUILDING:
                sendBuildingInfo(player, mob);
                break;
            case TRADE:
                if (player.trade == null && mob.player.trade == null) {
                    player.trade = mob.player.trade = new Trade(player, mob.player);
                    sendTrade(player.trade);
                }
                break;
            case SKINS:
                ArrayList<Integer> skins = new ArrayList<>();
                for (World.Def hero : world.defs.values()) {
                    if (hero.kind.startsWith("Hero/")) skins.add(hero.id());
                }
                player.send(new MMONetwork.PacketAvailableSkins(skins));
                break;
            case COLORS:
                player.send(new MMONetwork.PacketCommand("open colors"));
                break;
            case RECOLOR_ITEM:
                StringBuilder items = new StringBuilder("open recolor_item");
                for (int item : player.backpack) items.append(' ').append(item);
                player.send(new MMONetwork.PacketCommand(items.toString()));
                break;
            case RECOLOR_NAME:
                player.send(new MMONetwork.PacketCommand("open recolor_name " + player.label));
                break;
            case PURCHASES:
                openPurchases(player);
                break;
            case ADD_FRIEND:
                if (!player.friends.contains(mob.player.account.login)) player.friends.add(mob.player.account.login);
                player.send(new MMONetwork.PacketNotification("friend_added"));
                break;
            case TRANSLATE:
                player.send(new MMONetwork.PacketCommand("translate entity " + def.id() + " " + def.name().replace(' ', '+')
                        + " " + def.description.replace(' ', '+')));
                break;
        }
    }

    void openManageShop(Player player) {
        player.window = "manage";
        HashMap<Integer, ItemPriceCount> offers = new HashMap<>();
        for (int item : player.shopStorage) {
            ItemPriceCount offer = offers.computeIfAbsent(item, id -> new ItemPriceCount());
            offer.itemId = item;
            offer.price = world.price(item);
            offer.count++;
        }
        player.send(new MMONetwork.PacketManageShop(new ArrayList<>(player.backpack), new ArrayList<>(player.shopStorage), player.gold,
                player.free(), new ArrayList<>(offers.values()), new ArrayList<>()));
    }

    /** The premium items, the ones sold in the store only. */
    private void openPurchases(Player player) {
        StringBuilder command = new StringBuilder("open purchases");
        for (int id : world.items.keySet()) {
            if (world.itemField(id, 2).equalsIgnoreCase("PREMIUM")) command.append(' ').append(id);
        }
        player.send(new MMONetwork.PacketCommand(command.toString()));
    }

    /** Stats: class, entity, hp, build hp, level, gold, build type; materials: a pelt and a jelly a level. */
    void sendBuildingInfo(Player player, Mob building) {
        World.Def def = world.defs.get(building.defId);
        HashMap<Integer, Integer> materials = new HashMap<>();
        materials.put(6, building.level);
        materials.put(7, building.level);
        player.send(new MMONetwork.PacketBuildingInfoV5(def.name(), def.description, new ArrayList<>(Arrays.asList(
                def.id(), building.uid, building.hp, building.maxHp, building.level, 0, 0)), materials));
    }

    private void upgrade(Player player, Mob building) {
        if (building == null || !world.defs.get(building.defId).kind.equals("ClanBuilding")) return;
        ArrayList<Integer> left = new ArrayList<>(player.backpack);
        for (int material : Arrays.asList(6, 7)) {
            for (int i = 0; i < building.level; i++) {
                if (!left.remove((Integer) material)) {
                    player.send(new MMONetwork.PacketNotification("not_enough_materials"));
                    return;
                }
            }
        }
        player.backpack.clear();
        player.backpack.addAll(left);
        building.level++;
        building.maxHp += 10;
        building.hp = building.maxHp;
        player.sendBackpack();
        sendBuildingInfo(player, building);
    }

    private void sendTrade(Trade trade) {
        for (int side = 0; side < 2; side++) {
            Player player = trade.players[side];
            Player other = trade.players[1 - side];
            player.send(new MMONetwork.PacketMultiTrade(other.account.login, new ArrayList<>(trade.items.get(1 - side)), trade.gold[1 - side],
                    new ArrayList<>(trade.items.get(side)), trade.gold[side], new ArrayList<>(player.backpack), player.gold));
        }
    }

    /** A new offer (item ids joined by spaces) replaces the old one and clears both accepts. */
    private void offer(Player player, MMONetwork.PacketMultiTradeOffer packet) {
        Trade trade = player.trade;
        if (trade == null) return;
        ArrayList<Integer> items = new ArrayList<>();
        ArrayList<Integer> left = new ArrayList<>(player.backpack);
        for (String token : packet.items == null ? new String[0] : packet.items.trim().split(" ")) {
            if (!token.isEmpty() && left.remove(Integer.valueOf(token))) items.add(Integer.valueOf(token));
        }
        int side = trade.side(player);
        trade.items.set(side, items);
        trade.gold[side] = Math.max(0, Math.min(packet.gold, player.gold));
        trade.accepted[0] = trade.accepted[1] = false;
        sendTrade(trade);
    }

    private void accept(Player player, boolean accept) {
        Trade trade = player.trade;
        if (trade == null) return;
        if (!accept) {
            cancelTrade(player);
            return;
        }
        trade.accepted[trade.side(player)] = true;
        for (Player side : trade.players) side.send(new MMONetwork.PacketMultiTradeAccept(player.account.login, true));
        if (trade.accepted[0] && trade.accepted[1]) {
            for (int side = 0; side < 2; side++) {
                Player giver = trade.players[side];
                Player taker = trade.players[1 - side];
                for (Integer item : trade.items.get(side)) {
                    if (giver.backpack.remove(item)) taker.backpack.add(item);
                }
                giver.gold -= trade.gold[side];
                taker.gold += trade.gold[side];
            }
            for (Player side : trade.players) {
                side.trade = null;
                side.sendBackpack();
            }
        }
    }

    private void cancelTrade(Player player) {
        Trade trade = player.trade;
        if (trade == null) return;
        for (Player side : trade.players) {
            side.trade = null;
            side.send(new MMONetwork.PacketMultiTradeAccept(player.account.login, false));
        }
    }

    /** An enabled skill that is ready heals the hero; the skills are ready again after the cooldown. */
    private void useSkill(Player player, int skill) {
        if (player.skillsReadyAt != 0 || !player.enabledPerks.contains(skill) || skill != HEAL) return;
        Mob hero = player.hero;
        hero.hp = Math.min(hero.maxHp, hero.hp + Math.max(1, hero.maxHp / 3));
        lifeChanged(hero);
        player.send(new MMONetwork.PacketUseSkill(skill));
        player.skillsReadyAt = System.currentTimeMillis() + SKILL_COOLDOWN;
    }

    /** Hits the nearest monster within two tiles with 1 + the weapon's DAMAGE. */
    private void attack(Player player) {
        Mob hero = player.hero;
        Mob target = null;
        for (Mob mob : world.mobs.values()) {
            int distance = distance(mob.pos, hero.pos);
            if (mob.player == null && mob.type == 3 && distance <= 2 && (target == null || distance < distance(target.pos, hero.pos))) {
                target = mob;
            }
        }
        if (target == null) return;
        target.foe = hero;
        broadcast(new MMONetwork.PacketAttackEntityV2(hero.uid, Direction.getDirection(hero.pos, target.pos)));
        int weapon = player.unitItems.get(0);
        target.hp -= 1 + (weapon == -1 ? 0 : world.intOption(weapon, "DAMAGE")) + player.attributes.get(1);
        lifeChanged(target);
        if (target.hp <= 0) {
            world.mobs.remove(target.uid);
            broadcast(new MMONetwork.PacketDeathEntityV2(target.uid));
            // The client loops the hero's swing until it stops or moves; a walk ends in its own stop.
            if (hero.target == null && hero.direction == null) broadcast(new MMONetwork.PacketStopEntityV2(hero.uid));
            respawns.add(new Object[]{System.currentTimeMillis() + RESPAWN_TIME, target.defId, target.spawn});
            ArrayList<Integer> drops = new ArrayList<>();
            String spec = world.defs.get(target.defId).spec();
            for (int item : world.items.keySet()) {
                if (spec.equals(world.option(item, "DROP"))) drops.add(item);
            }
            if (!drops.isEmpty()) {
                player.gravepack.addAll(drops);
                player.send(new MMONetwork.PacketDropItems(drops));
            }
            player.gainXp(10);
        }
    }

    private static int distance(V2d a, V2d b) {
        return Math.max(Math.abs(a.getX() - b.getX()), Math.abs(a.getY() - b.getY()));
    }

    /**
     * A monster turns on the hero that hit it or one in sight, goes after it and bites
     * it while next to it; it lets go of a foe gone or farther than CHASE.
     */
    private void fight(Mob mob, long now) {
        if (mob.foe != null && (!world.mobs.containsKey(mob.foe.uid) || distance(mob.pos, mob.foe.pos) > CHASE)) mob.foe = null;
        for (Mob hero : world.mobs.values()) {
            if (mob.foe == null && hero.player != null && distance(mob.pos, hero.pos) <= SIGHT) mob.foe = hero;
        }
        Mob foe = mob.foe;
        if (foe == null) return;
        if (distance(mob.pos, foe.pos) > 1) {
            mob.target = new V2d(foe.pos);
            return;
        }
        // Next to its foe it stops (a target where it stands ends the walk).
        if (mob.target != null) mob.target = new V2d(mob.pos);
        if (now < mob.nextBite) return;
        mob.nextBite = now + BITE_TIME;
        broadcast(new MMONetwork.PacketAttackEntityV2(mob.uid, Direction.getDirection(mob.pos, foe.pos)));
        foe.hp -= BITE;
        lifeChanged(foe);
        if (foe.hp <= 0) {
            world.mobs.remove(foe.uid);
            broadcast(new MMONetwork.PacketDeathEntityV2(foe.uid));
            foe.player.position = V2d.div(world.size(), 2);
            foe.player.hp = foe.player.maxHp();
        }
    }

    private void chat(Player player, String msg) {
        if (msg == null || msg.trim().isEmpty()) return;
        if (!msg.startsWith("/")) {
            for (Player other : online.values()) {
                if (!other.ignored.contains(player.account.login)) other.send(new MMONetwork.PacketChatMsg(player.label, msg));
            }
            return;
        }
        String[] parts = msg.split(" ", 2);
        String args = parts.length > 1 ? parts[1] : "";
        String[] tokens = args.split(" ", 2);
        switch (parts[0]) {
            case "/msg":
                String to = tokens[0].replace('+', ' ');
                String text = tokens.length > 1 ? tokens[1] : "";
                Accounts.Account account = accounts.get(to);
                if (account == null) {
                    player.send(new MMONetwork.PacketNotification("no_such_user"));
                } else if (account.player != null && account.player.connection != null) {
                    if (!account.player.ignored.contains(player.account.login)) {
                        account.player.send(new MMONetwork.PacketChatMsgColored(player.label, text, 0xFFDDCD04));
                    }
                    player.send(new MMONetwork.PacketChatMsgColored("-> " + to, text, 0xFFDDCD04));
                } else if (account.player != null) {
                    account.player.inbox.add(new String[]{player.label, text});
                    player.send(new MMONetwork.PacketNotification("message_stored"));
                }
                break;
            case "/ignore":
                if (!player.ignored.remove(args)) player.ignored.add(args);
                player.send(new MMONetwork.PacketNotification(player.ignored.contains(args) ? "ignored" : "not_ignored"));
                break;
            case "/report":
                System.out.println("report from " + player.account.login + ": " + args);
                player.send(new MMONetwork.PacketNotification("report_sent"));
                break;
            case "/translate":
                // There is no translation service: the text comes back as it was.
                player.send(new MMONetwork.PacketChatMsgColored(tokens[0].replace('+', ' '), tokens.length > 1 ? tokens[1] : "", 0xFFFFFFFF));
                break;
            case "/delfriend":
                player.friends.remove(args);
                player.request(RequestType.GET_FRIENDS.ordinal());
                break;
            case "/friends":
                // The world map asks where the online friends are: a label in their map's cell.
                for (String friend : player.friends) {
                    Accounts.Account friendAccount = accounts.get(friend);
                    Player other = friendAccount == null ? null : friendAccount.player;
                    if (other != null && other.connection != null) {
                        V2d size = world.size();
                        V2d inCell = new V2d(other.hero.pos.getX() * 160 / size.getX(), other.hero.pos.getY() * 160 / size.getY());
                        player.send(new MMONetwork.PacketShowOnTheMap(friend, World.MAP_NAME, inCell, 0));
                    }
                }
                break;
            case "/motto":
                player.motto = args;
                player.send(new MMONetwork.PacketNotification("saved"));
                break;
            default:
                if (!Clans.command(this, player, parts[0], args)) editor.command(player, parts[0], args);
        }
    }

    /** Every 50 ms: steps, monsters' wandering, respawns and the AFK checks. */
    void tick() {
        synchronized (world) {
            long now = System.currentTimeMillis();
            for (Mob mob : new ArrayList<>(world.mobs.values())) {
                if (mob.player == null && mob.type == 3) fight(mob, now);
            }
            for (Mob mob : world.mobs.values()) {
                if (mob.player == null && mob.type == 3 && mob.foe == null && mob.target == null && random.nextInt(100) == 0) {
                    V2d target = new V2d(mob.spawn.getX() + random.nextInt(7) - 3, mob.spawn.getY() + random.nextInt(7) - 3);
                    if (world.inside(target)) mob.target = target;
                }
                if ((mob.target == null && mob.direction == null) || now < mob.nextStep) continue;
                V2d next = mob.nextStep();
                if (next == null || !world.inside(next)) {
                    mob.target = null;
                    mob.direction = null;
                    broadcast(new MMONetwork.PacketStopEntityV2(mob.uid));
                } else {
                    mob.pos.setXY(next);
                    mob.nextStep = now + mob.speed;
                    broadcast(new MMONetwork.PacketMoveEntityV2(mob.uid, new V2d(next)));
                }
            }
            for (Iterator<Object[]> it = respawns.iterator(); it.hasNext(); ) {
                Object[] respawn = it.next();
                if ((Long) respawn[0] <= now) {
                    it.remove();
                    if (world.defs.containsKey((Integer) respawn[1])) {
                        Mob mob = world.spawn((Integer) respawn[1], (V2d) respawn[2], null);
                        for (Player player : online.values()) showTo(player, mob);
                    }
                }
            }
            for (Player player : new ArrayList<>(online.values())) {
                if (player.skillsReadyAt != 0 && now >= player.skillsReadyAt) {
                    player.skillsReadyAt = 0;
                    player.send(new MMONetwork.PacketSkillsReady());
                }
                if (player.afkSeed == 0 && now - player.lastActive > afkTime) {
                    player.afkSeed = 1 + random.nextInt(1000000);
                    player.afkAsked = now;
                    player.send(new MMONetwork.PacketAFKCheck(player.afkSeed));
                } else if (player.afkSeed != 0 && now - player.afkAsked > AFK_ANSWER_TIME) {
                    player.connection.close();
                }
            }
        }
    }
}
