/*
 * Plain target for the settings.json asset that ClientGS.init reads with Jackson: the public field
 * names are the JSON keys, and fields missing from the file keep Java defaults of null, 0 or
 * false.
 */
package com.fenrivo.mmo.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ClientSettings {

    public String CREDITS_URL;
    public String FACEBOOK_URL;
    public String TWITTER_URL;
    public String VK_URL;
    public String DISCORD_URL;
    public String GAME_RULES;

    public HashMap<String, String> SHARE_URL;
    public String CONFIG_URL;
    public String FORUM_URL;
    public String INSTAGRAM_URL;
    public HashMap<String, String> GAMES_ADVERT;
    public int SERIALIZATION_VERSION;

    public String ANALYTICS_KEY;
    public String ANALYTICS_SKEY;

    public HashMap<Integer, ArrayList<String>> CONTEXT_MENU_COMMANDS;

    /**
     * During init, ClientGS registers each entry's name and type on its dynamic item parameter.
     */
    public HashMap<String, DisplayedParam> DISPLAYED_PARAMS;
    public int TILE_SIZE;
    public String LABEL_CHARACTERS;
    public String ALL_CHARACTERS;
    public int CORPSE_DISPLAY_TIME;
    public HashMap<String, Integer> BUILDINGS_ICONS;
    public int BIG_TILE_SIZE;
    public HashMap<String, String> HEROES;
    public boolean ANTIALIASING;
    public int TRADE_CONFIRMATION_TIME;
    public int TEXT_INPUT_MAX_LENGTH;
    public boolean EMAIL_ON_REGISTRATION;
    public ArrayList<String> ATTRIBUTES_NAMES;
    public ArrayList<String> PERK_CATEGORIES;
    public ArrayList<ArrayList<String>> SOUNDTRACKS;
    public int DROP_ITEM_TIME;
    public int CLICK_VIBRATE_TIME;
    public int ANIMATION_FRAME_LENGTH;
    public HashMap<Integer, ArrayList<Integer>> PURCHASABLE_SUB_ITEMS;
    public int MINIMUM_LEVEL_FOR_CLAN_CREATE;
    public int STATE_ICON_VCENTER;
    public int ENTITY_VCENTER;
    public int DEFAULT_FONT_COLOR;
    public String DEFAULT_FONT;
    public String FALLBACK_FONT;
    public String DEFAULT_BOLD_FONT;
    public int STATE_ICON_HCENTER;
    public ArrayList<ClientClanRank> CLAN_RANKS;
    public int BACKPACK_CAPACITY;
    public ArrayList<String> EDITOR_FILL;
    /**
     * A LinkedHashMap keeps the servers in file order; each value has the form
     * host:port:purchasePort for ClientGS.updateCurrentServer.
     */
    public LinkedHashMap<String, String> SERVERS;
    public String DEFAULT_SERVER;
    public ArrayList<ClientWorkType> WORK_TYPES;
    public int CRAFTING_CATEGORIES;
    public String MIN_VERSION;
    public int HP_BAR_VCENTER;
    public int MIN_VIEWPORT_SIZE;
    public int DEFAULT_VIEWPORT_SIZE;
    public boolean USE_UDP;

    public String GAME_PACKAGE;
    /**
     * Must name a GAME constant, because init passes it to GAME.valueOf.
     */
    public String GAME_TYPE;
    /**
     * init compares only the part of each entry before the first ';' with the system locale.
     */
    public ArrayList<String> SUPPORTED_LANGUAGES;
}
