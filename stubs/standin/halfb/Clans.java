/*
 * Part of the half B stand-in servers (see HalfBServers): clans. Creating one, giving it gold,
 * inviting members (/cmsg with a login; any other /cmsg text is clan chat), ranks, the
 * announcement (/anno), alliances (/ally <clan>, again to end one) and placing clan buildings
 * (PacketNewClanBuildingInfo, PacketCheckValidBuildPosition, PacketClanBuild; a hero without a
 * clan, as in MMORTS, builds under its own name). The first member
 * is the leader (rank 0), others start as members (rank 1).
 */
package standin.halfb;

import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

class Clans {
    static final int MINIMUM_LEVEL = 2;

    static boolean handle(GameServer server, Player player, Object object) {
        World world = server.world;
        World.Clan clan = player.clan == null ? null : world.clans.get(player.clan);
        if (object instanceof MMONetwork.PacketClanCreate) {
            MMONetwork.PacketClanCreate packet = (MMONetwork.PacketClanCreate) object;
            String name = packet.shortName == null ? "" : packet.shortName.trim();
            if (clan != null || player.level < MINIMUM_LEVEL || name.isEmpty() || name.length() > 4 || world.clans.containsKey(name)) {
                player.send(new MMONetwork.PacketNotification("clan_not_created"));
            } else {
                clan = new World.Clan(name, packet.fullName);
                world.clans.put(name, clan);
                join(player, clan, 0);
                player.send(new MMONetwork.PacketNotification("clan_created"));
                player.sendClan();
            }
        } else if (object instanceof MMONetwork.PacketClanGoldAddV2) {
            long gold = ((MMONetwork.PacketClanGoldAddV2) object).gold;
            if (clan != null && gold > 0 && gold <= player.gold) {
                player.gold -= gold;
                player.donated += gold;
                clan.gold += gold;
                player.sendBackpack();
                player.send(new MMONetwork.PacketClanGold(clan.shortName, clan.gold));
            }
        } else if (object instanceof MMONetwork.PacketClanMemberRankChange) {
            MMONetwork.PacketClanMemberRankChange packet = (MMONetwork.PacketClanMemberRankChange) object;
            int idx = clan == null ? -1 : clan.members.indexOf(packet.member);
            if (idx != -1 && clan.ranks.get(clan.members.indexOf(player.account.login)) == 0) {
                if (packet.rank < 0) {
                    clan.members.remove(idx);
                    clan.ranks.remove(idx);
                    Accounts.Account account = server.accounts.get(packet.member);
                    if (account != null && account.player != null) account.player.clan = null;
                } else {
                    clan.ranks.set(idx, packet.rank);
                }
                player.send(new MMONetwork.PacketClanMembers(clan.shortName, clan.members, clan.ranks));
            }
        } else if (object instanceof MMONetwork.PacketNewClanBuildingInfo) {
            World.Def def = world.defs.get(((MMONetwork.PacketNewClanBuildingInfo) object).id);
            if (def != null && def.kind.equals("ClanBuilding")) {
                // One parameter, the building's id, makes the client choose a place for it.
                HashMap<Integer, Integer> materials = new HashMap<>();
                materials.put(6, 1);
                player.send(new MMONetwork.PacketBuildingInfoV5(def.name(), def.description, new ArrayList<>(Arrays.asList(def.id())), materials));
            }
        } else if (object instanceof MMONetwork.PacketCheckValidBuildPosition) {
            MMONetwork.PacketCheckValidBuildPosition packet = (MMONetwork.PacketCheckValidBuildPosition) object;
            player.send(new MMONetwork.PacketValidBuildPositionV2(validPlace(world, packet.position), new V2d(packet.position), new V2d(2, 2)));
        } else if (object instanceof MMONetwork.PacketClanBuild) {
            MMONetwork.PacketClanBuild packet = (MMONetwork.PacketClanBuild) object;
            World.Def def = world.defs.get(packet.buildingId);
            if (def != null && def.kind.equals("ClanBuilding") && validPlace(world, packet.position)) {
                Mob building = world.spawn(def.id(), packet.position, null);
                building.label = clan == null ? player.label : clan.shortName;
                for (Player other : server.online.values()) server.showTo(other, building);
            } else {
                player.send(new MMONetwork.PacketNotification("invalid_position"));
            }
        } else {
            return false;
        }
        return true;
    }

    /** Inside the map and no entity on the 2x2 tiles. */
    private static boolean validPlace(World world, V2d position) {
        if (position == null || !world.inside(position) || !world.inside(new V2d(position.getX() + 1, position.getY() + 1))) return false;
        for (Mob mob : world.mobs.values()) {
            int dx = mob.pos.getX() - position.getX();
            int dy = mob.pos.getY() - position.getY();
            if (dx >= 0 && dx < 2 && dy >= 0 && dy < 2) return false;
        }
        return true;
    }

    private static void join(Player player, World.Clan clan, int rank) {
        clan.members.add(player.account.login);
        clan.ranks.add(rank);
        player.clan = clan.shortName;
    }

    static boolean command(GameServer server, Player player, String command, String args) {
        World.Clan clan = player.clan == null ? null : server.world.clans.get(player.clan);
        switch (command) {
            case "/cmsg":
                Accounts.Account account = server.accounts.get(args.trim());
                if (clan == null) {
                    player.send(new MMONetwork.PacketNotification("no_clan"));
                } else if (account != null && account.player != null && account.player.clan == null) {
                    join(account.player, clan, 1);
                    player.send(new MMONetwork.PacketClanMembers(clan.shortName, clan.members, clan.ranks));
                    account.player.send(new MMONetwork.PacketNotification("clan_joined"));
                } else {
                    for (String member : clan.members) {
                        Accounts.Account to = server.accounts.get(member);
                        if (to != null && to.player != null) to.player.send(new MMONetwork.PacketChatMsgColored(player.label, args, 0xFF40C040));
                    }
                }
                return true;
            case "/anno":
                if (clan != null && clan.ranks.get(clan.members.indexOf(player.account.login)) == 0) {
                    clan.announcement = args;
                    player.send(new MMONetwork.PacketInformations(args));
                }
                return true;
            case "/ally":
                World.Clan other = server.world.clans.get(args.trim());
                if (clan != null && other != null && other != clan) {
                    if (!clan.allies.remove(other.shortName)) clan.allies.add(other.shortName);
                    player.send(new MMONetwork.PacketClanAllies(clan.allies));
                }
                return true;
        }
        return false;
    }
}
