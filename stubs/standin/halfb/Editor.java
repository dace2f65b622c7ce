/*
 * Part of the half B stand-in servers (see HalfBServers): the in-game editors' commands. For
 * moderators (see Accounts): "/e" opens the edit mode (PacketEditMode with the definitions by
 * kind, PacketActiveElements with the spawns), and the map editor's chat commands change the map,
 * the definitions, the entities and the items in memory and send the updates to every player:
 * /addt /delt /rotatet /cleart /fill (tiles, as PacketUpdateTails or PacketUpdateGround in map
 * pixels), /addnpc /editnpc /delnpc /create /clearnpc /inspect (definitions and entities),
 * /newitem /delitem /getitems (items), PacketEditEntity and PacketTranslate. For every player:
 * /morph, /colormatrix, /colorname, /previewitem and /upgradeitem (the colour editors), and
 * PacketGetInfoV2 (monster description, or the definition's text in the edit mode).
 */
package standin.halfb;

import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.tiles.BigTile;
import com.fenrivo.mmo.common.tiles.Tile;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

class Editor {
    /** The editor's kinds drawn as tiles; the others are units. */
    private static final List<String> TILE_KINDS = Arrays.asList("QuestEntity", "ResourcePile", "ColoredTile");

    private final GameServer server;
    private final World world;
    private final Random random = new Random();

    Editor(GameServer server) {
        this.server = server;
        this.world = server.world;
    }

    void handle(Player player, Object object) {
        if (object instanceof MMONetwork.PacketEditMode) {
            player.editMode = false;
        } else if (object instanceof MMONetwork.PacketGetInfoV2) {
            int id = ((MMONetwork.PacketGetInfoV2) object).uniqueId;
            Mob mob = world.mobs.get(id);
            World.Def def = world.defs.get(id < 0 ? -id : mob == null ? 0 : mob.defId);
            if (def != null) {
                String text = player.editMode ? def.line.substring(def.line.indexOf(' ') + 1) : def.description;
                player.send(new MMONetwork.PacketEntityInfoV2(def.id(), def.name(), text, def.kind));
            }
        } else if (!(object instanceof MMONetwork.PacketEditEntity) && !(object instanceof MMONetwork.PacketTranslate)) {
            // not the editor's: a packet this server does not handle
        } else if (!player.account.moderator) {
            player.send(new MMONetwork.PacketNotification("not_allowed"));
        } else if (object instanceof MMONetwork.PacketEditEntity) {
            MMONetwork.PacketEditEntity packet = (MMONetwork.PacketEditEntity) object;
            Mob mob = world.mobs.get(packet.uniqueId);
            if (mob != null) {
                mob.param = packet.param == null ? "" : packet.param;
                if (packet.size != null) mob.size = new V2d(packet.size);
                player.send(new MMONetwork.PacketNotification("saved"));
            }
        } else if (object instanceof MMONetwork.PacketTranslate) {
            MMONetwork.PacketTranslate packet = (MMONetwork.PacketTranslate) object;
            if (packet.type == 0 && world.items.containsKey(packet.id)) {
                String[] fields = Arrays.copyOf(world.items.get(packet.id).split("\t"), 6);
                fields[3] = packet.name;
                fields[4] = fields[4] == null ? "" : fields[4];
                fields[5] = packet.description == null ? "" : packet.description;
                setItem(packet.id, String.join("\t", fields));
            } else if (packet.type != 0 && world.defs.containsKey(packet.id)) {
                World.Def def = world.defs.get(packet.id);
                def.line = def.line.replaceAll(" name:[^ ]*", "") + " name:" + packet.name.replace(' ', '+');
                if (packet.description != null) def.description = packet.description;
                server.broadcast(new MMONetwork.PacketEntityDefinition(def.line));
            }
        }
    }

    void command(Player player, String command, String args) {
        String[] tokens = args.trim().split(" ");
        Mob hero = player.hero;
        switch (command) {
            case "/morph":
                World.Def skin = world.defs.get(parse(tokens[0]));
                if (skin != null && skin.kind.startsWith("Hero/")) {
                    player.heroDefId = hero.defId = skin.id();
                    server.respawnView(hero);
                }
                return;
            case "/colormatrix":
                player.outfit = ":" + args.trim();
                server.broadcast(new MMONetwork.PacketOutfit(hero.uid, player.outfit));
                return;
            case "/colorname":
                player.label = hero.label = args.trim();
                server.respawnView(hero);
                return;
            case "/previewitem":
                if (world.items.containsKey(parse(tokens[0])) && tokens.length > 1) {
                    player.send(new MMONetwork.PacketItemDefinition(withMatrix(world.items.get(parse(tokens[0])), tokens[1], null)));
                }
                return;
            case "/upgradeitem":
                upgradeItem(player, parse(tokens[0]), tokens.length > 1 ? tokens[1] : null, args.trim().split(" ", 3).length > 2 ? args.trim().split(" ", 3)[2] : null);
                return;
        }
        if (!player.account.moderator) {
            player.send(new MMONetwork.PacketNotification("not_allowed"));
            return;
        }
        switch (command) {
            case "/e":
                player.editMode = true;
                sendEditMode(player);
                break;
            case "/addt":
            case "/delt":
                V2d tile = V2d.fromString(tokens[tokens.length - 1]);
                if (tokens.length < 3 || !world.inside(tile)) return;
                if (tokens[0].startsWith("grounds/")) {
                    BigTile big = world.bigTileAt(tile);
                    world.map.updateBigTile(big.getPosition(), (byte) parse(tokens[1]));
                    server.broadcast(new MMONetwork.PacketUpdateGround(new V2d(big.getPosition()), (byte) parse(tokens[1])));
                } else {
                    changeTiles(tile, tiles -> {
                        Tile found = find(tiles, tile, (byte) parse(tokens[0]), (byte) parse(tokens[1]));
                        if (command.equals("/addt")) tiles.add(new Tile(local(tile), (byte) parse(tokens[0]), (byte) parse(tokens[1]), (byte) 0));
                        else tiles.remove(found);
                    });
                }
                break;
            case "/rotatet":
                V2d rotated = V2d.fromString(tokens[0]);
                if (world.inside(rotated)) changeTiles(rotated, tiles -> {
                    Tile found = find(tiles, rotated, null, null);
                    if (found != null) {
                        int transformation = found.getTransformation() >= 0 && found.getTransformation() < 3 ? found.getTransformation() + 1 : 0;
                        tiles.set(tiles.indexOf(found), new Tile(found.getPosition(), found.getTerrain(), found.getSubtype(), (byte) transformation));
                    }
                });
                break;
            case "/cleart":
                V2d cleared = V2d.fromString(tokens[0]);
                if (world.inside(cleared)) changeTiles(cleared, ArrayList::clear);
                break;
            case "/fill":
                // "/fill <terrain> <x.y> <count> <range>": count tiles of that terrain at random
                // places within range tiles of the point.
                if (tokens.length < 4) return;
                V2d center = V2d.fromString(tokens[1]);
                for (int i = 0; i < parse(tokens[2]); i++) {
                    int range = Math.max(0, parse(tokens[3]));
                    V2d at = new V2d(center.getX() + random.nextInt(2 * range + 1) - range, center.getY() + random.nextInt(2 * range + 1) - range);
                    if (world.inside(at)) changeTiles(at, tiles -> tiles.add(new Tile(local(at), (byte) parse(tokens[0]), (byte) 0, (byte) 0)));
                }
                break;
            case "/addnpc":
                addNpc(player, tokens);
                break;
            case "/editnpc":
                World.Def def = world.defs.get(parse(tokens[0]));
                String[] text = args.trim().split("\\s+", 2);
                if (def != null && text.length > 1) {
                    def.line = def.id() + " " + text[1].trim().replaceAll("\\s+", " ");
                    server.broadcast(new MMONetwork.PacketEntityDefinition(def.line));
                    for (Mob mob : new ArrayList<>(world.mobs.values())) {
                        if (mob.defId == def.id()) server.respawnView(mob);
                    }
                }
                break;
            case "/delnpc":
                int defId = parse(tokens[0]);
                if (world.defs.containsKey(defId) && !world.defs.get(defId).kind.startsWith("Hero/")) {
                    world.defs.remove(defId);
                    for (Mob mob : new ArrayList<>(world.mobs.values())) {
                        if (mob.defId == defId) server.removeMob(mob);
                    }
                    sendEditMode(player);
                }
                break;
            case "/create":
                V2d place = tokens.length > 1 ? V2d.fromString(tokens[1]) : null;
                World.Def created = world.defs.get(parse(tokens[0]));
                if (created != null && !created.kind.startsWith("Hero/") && place != null && world.inside(place)) {
                    Mob mob = world.spawn(created.id(), place, null);
                    for (Player other : server.online.values()) server.showTo(other, mob);
                }
                break;
            case "/clearnpc":
                V2d chunk = V2d.fromString(tokens[0]);
                if (!world.inside(chunk)) return;
                BigTile big = world.bigTileAt(chunk);
                for (Mob mob : new ArrayList<>(world.mobs.values())) {
                    if (mob.player == null && world.inside(mob.pos) && world.bigTileAt(mob.pos) == big) server.removeMob(mob);
                }
                break;
            case "/inspect":
                Mob inspected = world.mobAt(V2d.fromString(tokens[0]));
                if (inspected != null && inspected.player == null) {
                    player.send(new MMONetwork.PacketEditEntity(inspected.uid, new V2d(inspected.size), inspected.param));
                }
                break;
            case "/newitem":
                String[] fields = args.split("\t");
                if (fields.length < 5) return;
                int itemId = parse(fields[0]) == -1 ? world.nextId(world.items) : parse(fields[0]);
                fields[0] = String.valueOf(itemId);
                setItem(itemId, String.join("\t", fields));
                break;
            case "/delitem":
                world.items.remove(parse(tokens[0]));
                break;
            case "/getitems":
                for (String line : world.items.values()) {
                    if (line.split("\t")[1].equals(tokens[0])) player.send(new MMONetwork.PacketItemDefinition(line));
                }
                break;
            default:
                player.send(new MMONetwork.PacketNotification("unknown_command"));
        }
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static V2d local(V2d tile) {
        return new V2d(tile.getX() % World.BIG_TILE_SIZE, tile.getY() % World.BIG_TILE_SIZE);
    }

    /** The last tile at that place (of that terrain and subtype when given), or null. */
    private static Tile find(ArrayList<Tile> tiles, V2d tile, Byte terrain, Byte subtype) {
        for (int i = tiles.size() - 1; i >= 0; i--) {
            Tile t = tiles.get(i);
            if (t.getPosition().equals(local(tile)) && (terrain == null || t.getTerrain() == terrain && t.getSubtype() == subtype)) return t;
        }
        return null;
    }

    private interface TilesChange {
        void change(ArrayList<Tile> tiles);
    }

    /** Changes the tiles of the big tile holding that tile and sends them to every player. */
    private void changeTiles(V2d tile, TilesChange change) {
        BigTile big = world.bigTileAt(tile);
        ArrayList<Tile> tiles = new ArrayList<>(big.getTiles());
        change.change(tiles);
        world.map.updateBigTile(big.getPosition(), tiles);
        server.broadcast(new MMONetwork.PacketUpdateTails(new V2d(big.getPosition()), tiles));
    }

    private void setItem(int id, String line) {
        world.items.put(id, line);
        server.broadcast(new MMONetwork.PacketItemDefinition(line));
    }

    /** The item line with its MATRIX option replaced, and its name when one is given. */
    private static String withMatrix(String line, String matrix, String name) {
        String[] fields = Arrays.copyOf(line.split("\t"), Math.max(5, line.split("\t").length));
        fields[4] = ((fields[4] == null ? "" : fields[4].replaceAll("MATRIX:[^ ]*", "").trim()) + " MATRIX:" + matrix).trim();
        if (name != null) fields[3] = name;
        return String.join("\t", fields);
    }

    /** A recoloured copy of a backpack or worn item gets a new id and takes its place. */
    private void upgradeItem(Player player, int itemId, String matrix, String name) {
        boolean inBackpack = player.backpack.contains(itemId);
        int slot = player.unitItems.indexOf(itemId);
        if (matrix == null || !world.items.containsKey(itemId) || !inBackpack && slot == -1) return;
        int newId = world.nextId(world.items);
        String[] fields = withMatrix(world.items.get(itemId), matrix, name).split("\t", 2);
        setItem(newId, newId + "\t" + fields[1]);
        if (inBackpack) player.backpack.set(player.backpack.indexOf(itemId), newId);
        else player.unitItems.set(slot, newId);
        player.sendBackpack();
        player.sendCharacter();
    }

    /**
     * "/addnpc <kind> <name> [spec] [param:value...]": a new definition, whose spec is the first
     * word without a colon ("-" when there is none), sent to every player.
     */
    private void addNpc(Player player, String[] tokens) {
        if (tokens.length < 2) return;
        StringBuilder line = new StringBuilder();
        int id = world.nextId(world.defs);
        String spec = tokens.length > 2 && !tokens[2].contains(":") ? tokens[2] : "-";
        line.append(id).append(' ').append(TILE_KINDS.contains(tokens[0]) ? "Building" : "Unit").append(' ').append(spec);
        for (int i = spec.equals("-") ? 2 : 3; i < tokens.length; i++) line.append(' ').append(tokens[i]);
        line.append(" name:").append(tokens[1]);
        World.Def def = new World.Def(tokens[0], line.toString(), tokens[1].replace('+', ' '));
        world.defs.put(id, def);
        server.broadcast(new MMONetwork.PacketEntityDefinition(def.line));
        sendEditMode(player);
    }

    /** The definitions by kind ("Hero/human" counts as "Hero") and the spawns ("<id>/<big tile corner x.y>"). */
    private void sendEditMode(Player player) {
        HashMap<String, ArrayList<Integer>> unitTypes = new LinkedHashMap<>();
        for (World.Def def : world.defs.values()) {
            unitTypes.computeIfAbsent(def.kind.split("/")[0], kind -> new ArrayList<>()).add(def.id());
        }
        ArrayList<String> spawns = new ArrayList<>();
        for (Mob mob : world.mobs.values()) {
            // The client marks a spawn in the middle of its big tile, given by the big tile's corner.
            V2d chunk = new V2d(mob.spawn.getX() / World.BIG_TILE_SIZE * World.BIG_TILE_SIZE, mob.spawn.getY() / World.BIG_TILE_SIZE * World.BIG_TILE_SIZE);
            if (mob.player == null) spawns.add(mob.defId + "/" + chunk);
        }
        player.send(new MMONetwork.PacketEditMode(new HashMap<>(unitTypes)));
        player.send(new MMONetwork.PacketActiveElements(new ArrayList<>(), spawns));
    }
}
