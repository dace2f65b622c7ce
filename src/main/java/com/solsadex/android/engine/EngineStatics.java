/*
 * Holds the constants shared across the engine: asset directories and file suffixes, preference
 * keys with their string defaults, and prefixes used to build setting and level names. Defaults
 * are strings because settings are read back as strings and then parsed, as Engine does with
 * Integer.valueOf and Boolean.valueOf.
 */
package com.solsadex.android.engine;

public final class EngineStatics {
	public final static String AVAILABLE_MAP_PACKS = "available_map_packs";
	
	public final static String SHOW_AND_HIDE_ADS = "show_and_hide_ads";
	
	/**
	 * A compile-time constant, so any code that checks it is fixed at build time.
	 */
	public final static boolean OPENGL_ES_20 = false;

	//filesystem
	public final static int TILE_SIZE = 32;
	/**
	 * Directory constants have no trailing slash, so callers add "/" themselves, as
	 * getTextureDimensions does.
	 */
	public final static String TILES_DIR = "textures/tiles";
	public final static String GROUNDS_DIR = "textures/grounds";
	public final static String TEXTURES_DIR = "textures";
	public final static String SOUND_DIR = "gamesounds/";
	/**
	 * SOUNDS_DIR ends with a slash and SOUND_TYPE includes the dot, so SOUNDS_DIR + "hit" +
	 * SOUND_TYPE gives "gamesounds/hit.mp3"; SOUND_DIR holds the same value.
	 */
	public final static String SOUNDS_DIR = "gamesounds/";
	public final static String SOUND_TYPE = ".mp3";
	public final static String SOUNDTRACK = "gamesounds/soundtrack.mp3";
	
	//preferences
	public final static String PREFERENCES_NAME = "TowerGamePreferences";
	public final static String PREFERENCE_DIFFICULTY = "difficulty";
	
	public final static String PREFERENCE_VIBRATE = "vibrate";
	public final static String PREFERENCE_SOUNDS_VOLUME = "sound_volume";
	public final static String PREFERENCE_MUSIC_VOLUME = "music_volume";
	public final static String PREFERENCE_HOWTO = "howto";
	public final static String PREFERENCE_LANGUAGE = "language";
	public final static String DEFAULT_HOWTO = "true";
	public final static String DEFAULT_VIBRATE = "true";
	/**
	 * Volume defaults are percentages; EffectsManagerImpl divides them by 100, so "70" becomes
	 * 0.7.
	 */
	public final static String DEFAULT_SOUNDS_VOLUME = "70";
	public final static String DEFAULT_MUSIC_VOLUME = "70";
	public final static String DEFAULT_DIFFICULTY = "1";
	public final static String PREFERENCE_ICON_SIZE = "icon_size";
	public final static String PREFERENCE_JOYSTICK = "joystick";
	/**
	 * With this default the joystick stays off until the user saves true, even when the resource
	 * enables it.
	 */
	public final static String DEFAULT_JOYSTICK = "false";
	public final static String PREFERENCE_SHOW_FPS = "show_fps";
	public final static String DEFAULT_SHOW_FPS = "false";
	public final static String PREFERENCE_TAP_TO_MOVE = "tap_to_move";
	public final static String DEFAULT_TAP_TO_MOVE = "true";
	public final static String PREFERENCE_SMALL_CHAT_FONT = "small_chat_font";
	public final static String DEFAULT_SMALL_CHAT_FONT = "false";
	public final static String PREFERENCE_PROMOTIONAL_CODE = "promotional_code";
	
	public final static String NOTIFICATION_PREFIX = "notification_";
	
	public final static String LEVEL_NAME_PREFIX = "level_";
	/**
	 * Level and settings names are built as prefix + value + suffix from these parts.
	 */
	public final static String LEVEL_NAME_SUFFIX = "_";

	public final static String SETTINGS_PREFIX = "settings_";
	public final static String SETTINGS_SUFFIX = ".dat";
	public final static String SETTINGS_FILE = "settings.dat";

	public final static String FONT = "fonts/celtichd.ttf";
	
	public static final String BACKUP_PREFERENCES = "towergame";
	public static final String BACKUP_PREFERENCES_KEY = "user_preferences";

	public static final String LAST_REMOTE_MESSAGE_GLOBAL_ID = "last_remote_message_global_id";
	public static final String LAST_REMOTE_MESSAGE_GAME_ID = "last_remote_message_game_id";
	public static final String LAST_REMOTE_MESSAGE_GAME_VERSION_ID = "last_remote_message_game_version_id";
	
	public static final String ADS_ENABLED = "ads_enabled";
	
	public static final String MAX_LOADED_BITMAPS_RATIO = "max_loaded_bitmaps_ratio";
	public static final String MAX_LOADED_TEXTURES_AREA = "max_loaded_textures_area";
	

	
	/**
	 * These extensions have no leading dot, unlike SOUND_TYPE.
	 */
	public static final class FileTypes {
		public static final String JPG = "jpg";
		public static final String PNG = "png";
		public static final String TILESET = "tileset";
	}
}
