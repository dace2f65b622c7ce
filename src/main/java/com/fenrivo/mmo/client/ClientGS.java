/*
 * Holds client-wide static configuration and the startup step that fills it. init reads the
 * version line and the JSON settings from the assets, registers each displayed parameter on the
 * shared dynamic item parameter, sets the game type, hands the game package to the files manager,
 * counts the run, selects the server and picks a language. itemParams, which the item parser walks
 * in order, lists the common parameters before the dynamic one, so a name accepted by both
 * resolves to the common one. getSerialization builds the Kryo serialization for network classes.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.common.GAME;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.items.CommonItemParam;
import com.fenrivo.mmo.common.items.DynamicItemParam;
import com.fenrivo.mmo.common.items.ItemParam;
import com.fenrivo.mmo.common.util.FilesManager;
import com.fenrivo.mmo.common.util.IOUtil;
import com.fenrivo.mmo.common.util.L;
import com.esotericsoftware.kryonet.KryoSerialization;
import com.esotericsoftware.kryonet.Serialization;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class ClientGS {
    public static final int PROTOCOL_VERSION = 148;

    public static final String MESSAGING_TOKEN = "messaging_token";
    public static final String RUN_COUNTER = "run_counter";
    public static final String ZOOM_TIP_DISPLAYED = "ZOOM_TIP_DISPLAYED";
    public static final String PLAYER_RECOMMENDATION = "player_recommendation";
    public static final String LOW_FPS = "low_fps";
    public static final String MAP_DIRECTORY = "maps";
    public static final String MAP_SUFFIX = ".tileset";
    public static final String BACKPACK_IS_FULL = "BACKPACK_IS_FULL";
    public static final String STORAGE_IS_FULL = "STORAGE_IS_FULL";
    public static final String NOT_ENOUGH_MONEY = "NOT_ENOUGH_MONEY";
    /**
     * Holds the first line of version.txt; it stays unchanged, null at start, if reading fails.
     */
    public static String VERSION;
    /**
     * Declared above the static block that adds it to itemParams, because static fields initialise
     * in text order; moving it below that block would add null.
     */
    private static final DynamicItemParam dynamicItemParam = new DynamicItemParam();


    public static final String EDITOR_VIEWPORT_SIZE = "editor_viewport_size";
    public static final String PREFERENCE_SHOW_FPS = "show_fps";
    public static final String PREFERENCE_TAP_TO_MOVE = "tap_to_move";
    public static final String PREFERENCE_EFFECTS = "effects";
    public static final String PREFERENCE_AUTO_TRANSLATIONS = "auto_translations";
    public static final String PREFERENCE_ZOOM_BUTTONS = "zoom_buttons";
    public static final String PREFERENCE_SMALL_CHAT_FONT = "small_chat_font";
    public static final String PREFERENCE_SHOW_HP_OVER_HERO = "show_hp_over_hero";
    public static final String PREFERENCE_ICON_SIZE = "icon_size";
    public static final String PREFERENCE_LANGUAGE = "language";
    public static final String PREFERENCE_SERVER = "server";

    public static final String DEFAULT_AUTO_TRANSLATIONS = "true";
    public static final String DEFAULT_EFFECTS = "1.0";
    public static final String DEFAULT_SMALL_CHAT_FONT = "false";
    public static final String DEFAULT_SHOW_HP_OVER_HERO = "false";
    public static final String DEFAULT_ZOOM_BUTTONS = "true";
    public static final String DEFAULT_SHOW_FPS = "false";
    public static final String DEFAULT_TAP_TO_MOVE = "true";

    public static final String SETTINGS_FILE = "settings.json";
    /**
     * Filled by init from settings.json; the rest of init and updateCurrentServer read it, so they
     * need it to be loaded first.
     */
    public static ClientSettings settings;

    public static final boolean LIGHTS = true;

    public static String SERVER_ADDRESS;
    public static int SERVER_PORT;
    public static int PURCHASE_PORT;


    public static final String UID = "uid";
    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";


    public static final int NOTIFICATION_SHORT_TIME = 0;
    public static final int NOTIFICATION_LONG_TIME = 1;

    public static final String ZOOM_TIP_TEXT = "ZOOM_TIP_TEXT";

    public enum Market {
        OFFICIAL, HUAWEI, AMAZON
    }

    public static Market MARKET = Market.OFFICIAL;
    public static boolean SCREENSHOTS;
    public static boolean MAP_SCREENSHOT;

    public static void init(FilesManager f) {
        BufferedReader r = null;
        try {
            try {
                r = new BufferedReader(new InputStreamReader(f.openAssetsInputStream("version.txt")));
                VERSION = r.readLine();
            } catch (Exception e) {
                L.error("Error loading version", e);
            }
        } finally {
            IOUtil.closeQuietly(r);
        }
        ObjectMapper mapper = new ObjectMapper();
        // Keys without a matching ClientSettings field are skipped rather than failing the whole
        // load.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            settings = mapper.readValue(new InputStreamReader(f.openAssetsInputStream(SETTINGS_FILE), "UTF-8"), ClientSettings.class);
        } catch (Exception e) {
            L.error("Error loading settings", e);
        }
        for (final String name : settings.DISPLAYED_PARAMS.keySet()) {
            final DisplayedParam p = settings.DISPLAYED_PARAMS.get(name);
            dynamicItemParam.add(name, p.type);
        }
        // Enum valueOf throws IllegalArgumentException when GAME_TYPE names no GAME constant, and
        // nothing here catches it.
        GAME game = GAME.valueOf(settings.GAME_TYPE);
        GS.gameType = game;
        f.init(settings.GAME_PACKAGE);
        // The counter is stored as text: a missing counter reads as "0" and is saved as "1".
        f.saveSetting(RUN_COUNTER, String.valueOf((Integer.parseInt(f.readSetting(RUN_COUNTER, "0")) + 1)));

        updateCurrentServer(f);

        // A stored language is kept only if it is supported. Otherwise the first supported entry
        // equal to the system locale's language or its full form, such as pt_BR, is saved; with no
        // match nothing is saved.
        String lang = f.readSetting(PREFERENCE_LANGUAGE, "");
        ArrayList<String> languages = new ArrayList<>();
        for (final String language : settings.SUPPORTED_LANGUAGES) {
            // Only the part of each entry before the first ';' is compared: "xx;yy" gives "xx".
            languages.add(language.split(";")[0]);
        }
        if (lang.equals("") || !languages.contains(lang)) {
            Locale l = Locale.getDefault();
            String cl = l.getLanguage();
            for (final String language : languages) {
                if (cl.equals(language) || l.toString().equals(language)) {
                    f.saveSetting(PREFERENCE_LANGUAGE, language);
                    break;
                }
            }
        }

    }

    /**
     * The stored server preference wins over DEFAULT_SERVER. A SERVERS value of "host:5000:5001"
     * gives SERVER_ADDRESS host, SERVER_PORT 5000 and PURCHASE_PORT 5001.
     */
    public static void updateCurrentServer(FilesManager f) {
        final String newServerName = f.readSetting(PREFERENCE_SERVER, settings.DEFAULT_SERVER);
        final String[] url = settings.SERVERS.get(newServerName).split(":");
        SERVER_ADDRESS = url[0];
        SERVER_PORT = Integer.parseInt(url[1]);
        PURCHASE_PORT = Integer.parseInt(url[2]);
    }

    public static final ArrayList<ItemParam> itemParams = new ArrayList<>();

    static {
        itemParams.add(CommonItemParam.DISPLAY_VALUE);
        itemParams.add(CommonItemParam.LEVEL);
        itemParams.add(CommonItemParam.BONUS);
        itemParams.add(dynamicItemParam);
    }

    /**
     * Kryo numbers classes in registration order, so both ends of a connection must pass the same
     * classes in the same order.
     */
    public static Serialization getSerialization(Class[] classes) {
        KryoSerialization k = new KryoSerialization();
        for (final Class aClass : classes) {
            k.getKryo().register(aClass);
        }
        return k;
    }
}
