/*
 * Part of the half B stand-in servers (see HalfBServers): the one map "1.0" and what is on it,
 * kept in memory only. The map is the client's own maps/1.0.tileset, read with the project's
 * TiledBackground, and the flavour is its settings.json's GAME_TYPE; the item lines (items.tsv),
 * the entity definitions (entities.tsv), the crafting recipes (crafts.txt) and the spawns
 * (spawns.txt) are the stand-in's data beside this file. Edits change this memory and are never
 * written back.
 */
package standin.halfb;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.fenrivo.mmo.common.CraftedItem;
import com.fenrivo.mmo.common.items.CommonItemParam;
import com.fenrivo.mmo.common.tiles.BigTile;
import com.fenrivo.mmo.common.tiles.TiledBackground;
import com.fenrivo.mmo.common.util.V2d;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

class World {
    static final String MAP_NAME = "1.0";
    static final int TILE_SIZE = 32;
    static final int BIG_TILE_SIZE = 16;

    final TiledBackground map;
    /** The flavour the client started from the same assets plays (MMO, OMEGA or MMORTS). */
    final String gameType;
    /** Item id to its definition line, the tab-separated form ClientItemManager parses. */
    final LinkedHashMap<Integer, String> items = new LinkedHashMap<>();
    final LinkedHashMap<Integer, Def> defs = new LinkedHashMap<>();
    final LinkedHashMap<Integer, Mob> mobs = new LinkedHashMap<>();
    /** The shared storage building's items, for every player. */
    final ArrayList<Integer> storage = new ArrayList<>();
    final HashMap<String, Clan> clans = new HashMap<>();
    final ArrayList<Recipe> recipes = new ArrayList<>();
    private int nextUid = 1000;

    /**
     * An entity definition. line is what PacketEntityDefinition carries: "<id> <view class>
     * <spec>[&<layer>...] name:value...", the grammar of half A's entities.list (the layers are
     * what the MMORTS flavour draws a unit with); kind is the server's
     * behaviour (Hero/<race>, Npc, Shop, EnemyUnit, Storage, ClanBuilding or a kind the editor
     * names); description is what the monster description shows.
     */
    static class Def {
        final String kind;
        String line;
        String description;

        Def(String kind, String line, String description) {
            this.kind = kind;
            this.line = line;
            this.description = description;
        }

        int id() {
            return Integer.parseInt(line.split(" ")[0]);
        }

        String spec() {
            String[] tokens = line.split(" ");
            return tokens.length > 2 ? tokens[2].split("&")[0] : "";
        }

        String name() {
            for (String token : line.split(" ")) {
                if (token.startsWith("name:")) return token.substring(5).replace('+', ' ');
            }
            return spec();
        }
    }

    /** A crafting recipe (crafts.txt: "category item chance element:count,..."). */
    static class Recipe {
        final int category;
        final CraftedItem item = new CraftedItem();

        Recipe(String line) {
            String[] fields = line.split(" ");
            category = Integer.parseInt(fields[0]);
            item.id = Integer.parseInt(fields[1]);
            item.chance = Integer.parseInt(fields[2]);
            for (String element : fields[3].split(",")) {
                item.elements.put(Integer.parseInt(element.split(":")[0]), Integer.parseInt(element.split(":")[1]));
            }
        }
    }

    static class Clan {
        final String shortName;
        String fullName;
        final ArrayList<String> members = new ArrayList<>();
        final ArrayList<Integer> ranks = new ArrayList<>();
        final ArrayList<String> allies = new ArrayList<>();
        long gold;
        String announcement = "";

        Clan(String shortName, String fullName) {
            this.shortName = shortName;
            this.fullName = fullName;
        }
    }

    World(File assets, File data) throws IOException {
        map = TiledBackground.readTiledBackground(new FileInputStream(new File(assets, "maps/" + MAP_NAME + ".tileset")), TILE_SIZE, BIG_TILE_SIZE);
        gameType = new JsonReader().parse(new FileHandle(new File(assets, "settings.json"))).getString("GAME_TYPE");
        for (String line : lines(new File(data, "items.tsv"))) {
            items.put(Integer.parseInt(line.split("\t")[0]), line);
        }
        for (String line : lines(new File(data, "entities.tsv"))) {
            String[] fields = line.split("\t");
            Def def = new Def(fields[0], fields[1], fields.length > 2 ? fields[2] : "");
            defs.put(def.id(), def);
        }
        for (String line : lines(new File(data, "crafts.txt"))) {
            recipes.add(new Recipe(line));
        }
        for (String line : lines(new File(data, "spawns.txt"))) {
            String[] fields = line.split(" ");
            spawn(Integer.parseInt(fields[0]), V2d.fromString(fields[1]), null);
        }
    }

    private static ArrayList<String> lines(File file) throws IOException {
        ArrayList<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) lines.add(line);
        }
        return lines;
    }

    /** The map's size in tiles. */
    V2d size() {
        return new V2d(map.getMapTilesSize().getX() * BIG_TILE_SIZE, map.getMapTilesSize().getY() * BIG_TILE_SIZE);
    }

    boolean inside(V2d tile) {
        V2d size = size();
        return tile.getX() >= 0 && tile.getY() >= 0 && tile.getX() < size.getX() && tile.getY() < size.getY();
    }

    /** The big tile holding that tile; the caller checks inside(). */
    BigTile bigTileAt(V2d tile) {
        return map.getBigTile(tile.getX() / BIG_TILE_SIZE, tile.getY() / BIG_TILE_SIZE);
    }

    Mob spawn(int defId, V2d position, Player player) {
        Def def = defs.get(defId);
        Mob mob = new Mob(nextUid++, defId, new V2d(position), player);
        if (player == null) {
            mob.type = def.kind.equals("EnemyUnit") ? 3 : def.kind.equals("Npc") || def.kind.equals("Shop") ? 2 : -1;
            mob.maxHp = mob.hp = def.kind.equals("EnemyUnit") ? 6 : 10;
            mob.speed = def.kind.equals("EnemyUnit") ? 600 : 400;
        }
        mobs.put(mob.uid, mob);
        return mob;
    }

    Mob mobAt(V2d tile) {
        for (Mob mob : mobs.values()) {
            if (mob.pos.equals(tile)) return mob;
        }
        return null;
    }

    Def heroDef(String race, String look) {
        Def first = null;
        for (Def def : defs.values()) {
            if (def.kind.equals("Hero/" + race) || race == null && def.kind.startsWith("Hero/")) {
                if (def.spec().equals(look)) return def;
                if (first == null) first = def;
            }
        }
        return first != null || race == null ? first : heroDef(null, look);
    }

    int nextId(HashMap<Integer, ?> byId) {
        int id = 1;
        for (int used : byId.keySet()) id = Math.max(id, used + 1);
        return id;
    }

    String itemField(int itemId, int field) {
        String line = items.get(itemId);
        String[] fields = line == null ? new String[0] : line.split("\t");
        return fields.length > field ? fields[field] : "";
    }

    /** The value of an item line's option ("PRICE:20" gives "20" for PRICE), or null. */
    String option(int itemId, CommonItemParam param) {
        return option(itemId, param.name());
    }

    String option(int itemId, String name) {
        for (String option : itemField(itemId, 4).split(" ")) {
            if (option.toUpperCase().startsWith(name + ":")) return option.substring(name.length() + 1);
        }
        return null;
    }

    int intOption(int itemId, String name) {
        String value = option(itemId, name);
        return value == null ? 0 : Integer.parseInt(value);
    }

    int price(int itemId) {
        return Math.max(1, intOption(itemId, "PRICE"));
    }
}
