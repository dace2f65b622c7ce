/*
 * Shared static settings and helpers for game logic. init reads GAME_TYPE from config.properties
 * and then recomputes DROP_ITEM_TIME and MISSILE_SPEED. Those two are needed because their
 * initializers run while gameType is still null. The other helpers cover locale lookup, tool work
 * timing, "X.Y" map names and packet string cleanup.
 */
package com.pelnonor.logic;

import com.solsadex.game.util.FilesManager;
import com.fenrivo.mmo.common.util.V2d;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class LogicGS {

    public static final String ITEMS_LIST_FILE = "items.list";
    public static final String TERRAIN_LIST_FILE = "terrain.list";
    public static final String OVERGROUNDS_LIST_FILE = "overgrounds.list";
    public static final String BUILDING_LIST_FILE = "buildings.list";
    public static final String LOCATIONS_LIST_FILE = "locations.list";
    public static final String PORTALS_LIST_FILE = "portals.list";
    public static final String SIGNS_LIST_FILE = "signs.list";
    public static final String CHESTS_LIST_FILE = "chests.list";
    public static final String DROP_LIST_FILE = "drop.list";
    public static final String SCAVENGE_LIST_FILE = "scavenge.list";
    public static final String CRAFT_LIST_FILE = "craft.list";

    public static final String SPAWN_DIRECTORY = "spawns";

    /**
     * Entity item ids fill [1,000,000,000, 2,000,000,000); ItemManager treats ids from the end
     * value up as stackable ids.
     */
    public static final int ENTITY_ITEMS_START = 1000000000;
    public static final int ENTITY_ITEMS_END = 2000000000;

    public static final int BACKPACK_CAPACITY = 20;

    public static final int BIG_TILE_SIZE = 16;

    /**
     * At class load gameType is null, so this starts at 60000 until init runs.
     */
    public static long DROP_ITEM_TIME = isAlphaOrOmega() ? 30000 : 60000;

    public static final long TUTORIAL_DELAY = 8000;

    public static String TRANSLATIONS_DIR = "translations/";
    public static String QUESTS_DIR = "quests/";

    public static List<Locale> SUPPORTED_LANGUAGES = Arrays.asList(
            //@formatter:off
			new Locale("en"), new Locale("ru"), new Locale("pl"),
			new Locale("hu"), new Locale("de"), new Locale("es"),
			new Locale("pt"), new Locale("sr"), new Locale("fr"),
			new Locale("uk"), new Locale("fi"), new Locale("ja"),
			new Locale("it"), new Locale("tr"), new Locale("zh", "CN"), new Locale("zh", "TW"), new Locale("nl"), new Locale("ko")
			//@formatter:on
    );

    /**
     * English, as the first list entry, is the fallback for unmatched languages.
     */
    public static final Locale DEFAULT_LANG = SUPPORTED_LANGUAGES.get(0);

    public static int MISSILE_SPEED = isAlphaOrOmega() ? 36 : 26;

    /**
     * Null until init loads it, so every isX check is false before then.
     */
    public static GAME gameType;

    /**
     * An IOException is only printed and leaves gameType unchanged. A missing or unknown GAME_TYPE
     * makes valueOf throw, and that exception is not caught here.
     */
    public static void init(FilesManager filesManager) {
        Properties prop = new Properties();
        InputStream input = null;
        try {
            input = filesManager.openAssetsInputStream("config.properties");
            prop.load(input);
            gameType = GAME.valueOf(prop.getProperty("GAME_TYPE"));
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        DROP_ITEM_TIME = isAlphaOrOmega() ? 30000 : 60000;
        MISSILE_SPEED = isAlphaOrOmega() ? 36 : 26;
    }

    public static String getDefaultFont() {
        return (gameType == GAME.OMEGA) ? "notosans" : "";
    }

    public static String getDefaultBoldFont() {
        return (gameType == GAME.OMEGA) ? "notosansbold" : "bold";
    }

    public static int getDefaultFontColor() {
        return (gameType == GAME.OMEGA) ? 0xff709A52 : 0xffffffff;
    }

    /**
     * "zh_TW" must match both language and country. A bare "zh" matches zh_CN, which comes first.
     * Any other split, such as "a_b_c", is compared whole, so it matches nothing and falls back to
     * English.
     */
    public static Locale getLocale(String lang) {

        String[] lc = lang.split("_");

        for (int j = 0; j < SUPPORTED_LANGUAGES.size(); j++) {

            if (lc.length == 2) {
                if (SUPPORTED_LANGUAGES.get(j).getLanguage().equals(lc[0])) {
                    if (SUPPORTED_LANGUAGES.get(j).getCountry().equals(lc[1])) {
                        return SUPPORTED_LANGUAGES.get(j);
                    }
                }
            } else {
                if (SUPPORTED_LANGUAGES.get(j).getLanguage().equals(lang)) {
                    return SUPPORTED_LANGUAGES.get(j);
                }
            }
        }
        return DEFAULT_LANG;
    }

    // rows indexed by weapon type ordinal, columns by tool work type
    static float[][] profi =
            {{1.00f, 1.25f, 1.00f, 0.50f, 0.75f, 1.50f},
                    {0.75f, 1.00f, 0.50f, 1.25f, 1.50f, 1.00f},
                    {1.50f, 1.25f, 0.50f, 1.00f, 1.00f, 0.75f},
                    {0.50f, 1.00f, 1.50f, 0.75f, 1.00f, 1.25f},
                    {1.00f, 0.75f, 1.25f, 1.50f, 1.00f, 0.50f}};

    /**
     * Alpha and Omega ignore the table. Otherwise the weapon ordinal must be under 5 and workType
     * in 0..5.
     */
    public static float getProficiency(WeaponType weaponType, int workType) {
        if (isAlphaOrOmega()) {
            return 1.0f;
        } else {
            return profi[weaponType.ordinal()][workType];
        }
    }

    /**
     * Worked example: level = skill + tool speed. Starting from 60000 ms, levels 1..9 subtract
     * 9000 down to 1000, and each later level subtracts 1000. Level 3 gives 36000, which at
     * proficiency 1.5 becomes 24000. The result is clamped to at least 1000. Alpha and Omega use
     * TOOL_DELAY seconds instead.
     */
    public static int getToolFrequency(Item tool, int skillLevel, WeaponType weaponType) {
        int time;
        if (!isAlphaOrOmega()) {
            int speed = tool.<Integer>getParam(ItemParam.SPEED);
            int level = skillLevel + speed;
            int delay = 60000;
            for (int i = 1; i <= level; i++) {
                int step = (10 - ((i < 9) ? i : 9)) * 1000;
                delay -= step;
            }
            time = (int) ((delay * 1f) / getProficiency(weaponType, tool.<Integer>getParam(ItemParam.WORK_TYPE)));
            if (time < 1000) time = 1000;
        } else {
            time = tool.<Integer>getParam(ItemParam.TOOL_DELAY) * 1000;
        }
        return time;
    }

    public static boolean wideCharacters(String lang) {
        return lang.equals("ja") || lang.startsWith("zh") || lang.startsWith("ko");
    }

    /**
     * Any zh country other than CN maps to the zh_TW file.
     */
    public static String getLanguageFile(Locale locale) {
        return locale.getLanguage().equals("zh") ? (locale.getCountry().equals("CN") ? "zh_CN" : "zh_TW") : locale.getLanguage();
    }

    public static boolean isAlphaOrOmega() {
        return gameType == GAME.OMEGA || gameType == GAME.ALPHA;
    }

    public static boolean isOmega() {
        return gameType == GAME.OMEGA;
    }

    public static boolean isAlpha() {
        return gameType == GAME.ALPHA;
    }

    public static boolean isFT() {
        return gameType == GAME.MMO;
    }

    /**
     * Underground means the first dotted part is at least 100, so "105.3" is underground.
     */
    public static boolean isUndergroundMap(String map) {
        return (Integer.valueOf(map.split("\\.")[0]) >= 100);
    }

    /**
     * "12.7" becomes (12, 7); parts past the second are ignored.
     */
    public static V2d mapNameToV2d(String mapName) {
        String[] map = mapName.split("\\.");
        int mapX = Integer.valueOf(map[0]);
        int mapY = Integer.valueOf(map[1]);
        return new V2d(mapX, mapY);
    }

    /**
     * Strips every \3 character from each entry; a null list yields an empty one.
     */
    public static ArrayList<String> getPacketArray(ArrayList<String> list) {
        ArrayList<String> retList = new ArrayList<String>();
        for (int i = 0; list != null && i < list.size(); i++) {
            retList.add(list.get(i).replace("\3", ""));
        }
        return retList;
    }
}
