/*
 * Declares the game-specific factor types as static FactorType constants, each pairing a numeric
 * id with the string name used for it. The ids run from 24 to 127 with gaps: 27 to 36, 38 to 40,
 * 43 to 47 and 68 are not declared here. Nothing in this class checks that an id or a name is
 * unique. The constants are created when the class initializes, and init lets a caller force that
 * to happen at a chosen point.
 */
package com.pelnonor.logic;

import com.solsadex.game.model.FactorType;

/**
 * The constants below are plain FactorType objects; this subclass adds only a constructor.
 */
public class SpecificFactors extends FactorType {
	
	/**
	 * Ids 0 to 23 are not declared in this class; this block starts at 24.
	 */
	public static final FactorType XP_POINTS = new FactorType(24, "xp_points");
	public static final FactorType SPEED = new FactorType(25, "speed");
	public static final FactorType REPAIR_COUNT = new FactorType(26, "repair_count");
	
	/**
	 * Ids 27 to 36 are not declared here, so 37 stands alone.
	 */
	public static final FactorType UPGRADE_LEVEL = new FactorType(37, "upgrade_level");
	
	/**
	 * XP and XP_POINTS are distinct factors, with ids 41 and 24 and different names.
	 */
	public static final FactorType XP = new FactorType(41, "xp");
	public static final FactorType LEVEL = new FactorType(42, "level");
	
	/**
	 * From here to PLAYER_KILLS the ids run without gaps from 48 to 64.
	 */
	public static final FactorType PRICE = new FactorType(48, "price");
	public static final FactorType DEXTERITY = new FactorType(49, "dexterity");
	public static final FactorType FIGHT_WEAPON = new FactorType(50, "fight_weapon");
	public static final FactorType LEVEL_POINTS = new FactorType(51, "level_points");
	public static final FactorType SHOP_ID = new FactorType(52, "shop_id");
	public static final FactorType ARMOR = new FactorType(53, "armor");
	public static final FactorType FINISHED_QUEST = new FactorType(54, "finished_quest");
	public static final FactorType NOT_FINISHED_QUEST = new FactorType(55, "not_finished_quest");
	public static final FactorType JOINED = new FactorType(56, "joined");
	public static final FactorType UNIQUE = new FactorType(57, "unique");
	public static final FactorType MAX_MANA = new FactorType(58, "max_mana");
	public static final FactorType MANA = new FactorType(59, "mana");
	public static final FactorType MODERATOR = new FactorType(60, "moderator");
	public static final FactorType OUTLAW = new FactorType(61, "outlaw");
	public static final FactorType ADMIN = new FactorType(62, "admin");
	public static final FactorType MUTED = new FactorType(63, "muted");
	public static final FactorType PLAYER_KILLS = new FactorType(64, "player_kills");
	
	/**
	 * Id 68 is skipped between SPECIAL_DROP and SRMODERATOR.
	 */
	public static final FactorType CLAN_ID = new FactorType(65, "clan_id");
	public static final FactorType PRODUCTION = new FactorType(66, "production");
	public static final FactorType SPECIAL_DROP = new FactorType(67, "special_drop");
	public static final FactorType SRMODERATOR = new FactorType(69, "srmoderator");
	public static final FactorType MORPH = new FactorType(70, "morph");
	public static final FactorType JRMODERATOR = new FactorType(71, "jrmoderator");
	public static final FactorType KICK = new FactorType(72, "kick");
	public static final FactorType MUTED_COUNT = new FactorType(73, "muted_count");
	public static final FactorType FB_SHARED = new FactorType(74,"fb_shared");
	public static final FactorType CHANGE_SKIN = new FactorType(75, "change_skin");
	public static final FactorType NEEDED_STONE = new FactorType(76, "needed_stone");
	public static final FactorType NEEDED_PLANKS =  new FactorType(77, "needed_planks");
	public static final FactorType DROP_CHANCE = new FactorType(78, "drop_chance");
	public static final FactorType EXTRA_BACKPACK = new FactorType(79, "extra_backpack");
	public static final FactorType CAPACITY = new FactorType(80, "capacity");
	public static final FactorType STOP_COUNT = new FactorType(81, "stop_count");
	public static final FactorType CLAN_LOYALTY = new FactorType(82, "clan_loyalty");
	public static final FactorType PVP_PROTECTION = new FactorType(83, "pvp_protection");
	public static final FactorType PERMANENT = new FactorType(84, "permanent");
	public static final FactorType GOLD_DONATED = new FactorType(85, "gold_donated");
	/**
	 * The name has an underscore that the constant lacks, so lookups by name must use work_load.
	 */
	public static final FactorType WORKLOAD = new FactorType(86, "work_load");
	public static final FactorType AMMO1 = new FactorType(87, "ammo1");
	public static final FactorType SPELL_PROTECTION = new FactorType(88, "spell_protection");
	public static final FactorType DMG_PROTECTION = new FactorType(89, "dmg_protection");
	public static final FactorType ADD_PET = new FactorType(90, "add_pet");
	public static final FactorType TESTER = new FactorType(91, "tester");
	public static final FactorType ADD_HOUSE = new FactorType(92, "add_house");
	public static final FactorType NEEDED_STEEL = new FactorType(93, "needed_steel");
	public static final FactorType DODGE = new FactorType(94, "dodge");
	public static final FactorType AIMING = new FactorType(95, "aiming");
	public static final FactorType CRITIC_DAMAGE = new FactorType(96, "critic_damage");
	public static final FactorType CRITIC_RESIST = new FactorType(97, "critic_resist");
	public static final FactorType CRITIC_CHANCE = new FactorType(98, "critic_chance");
	public static final FactorType ARMOR_PENETRATION = new FactorType(99, "armor_penetration");
	public static final FactorType CLIP_SIZE = new FactorType(100, "clip_size");
	public static final FactorType RELOAD_TIME = new FactorType(101, "reload_time");
	/**
	 * The name is the singular attack_per_instance, unlike the constant; a lookup must match this
	 * string exactly.
	 */
	public static final FactorType ATTACKS_PER_INSTANCE = new FactorType(102, "attack_per_instance");
	public static final FactorType STRENGTH = new FactorType(103, "strength");
	public static final FactorType AGILITY = new FactorType(104,"agility");
	public static final FactorType ENDURANCE = new FactorType(105, "endurance");
	public static final FactorType PERCEPTION = new FactorType(106, "perception");
	public static final FactorType INTELLIGENCE = new FactorType(107, "intelligence");
	public static final FactorType RANGE_TYPE = new FactorType(108, "range_type");
	public static final FactorType PERK_POINTS = new FactorType(109, "perk_points");
	public static final FactorType ENEMY_TYPE = new FactorType(110, "enemy_type");
	public static final FactorType THIRST = new FactorType(111, "thirst");
	public static final FactorType HUNGER = new FactorType(112, "hunger");
	public static final FactorType SICKNESS = new FactorType(113, "sickness");
	public static final FactorType RADIATION = new FactorType(114, "radiation");
	public static final FactorType INCREASE_XP = new FactorType(115, "increase_xp");
	public static final FactorType MAX_LEVEL = new FactorType(116, "max_level");
	public static final FactorType RESET_DAY = new FactorType(117, "reset_day");
	/**
	 * QUEST_DATA takes 118, while QUEST_DATA1 to QUEST_DATA5 take 121 to 125, with EXTENDED_BANK
	 * and UNDER_CONSTRUCTION between them.
	 */
	public static final FactorType QUEST_DATA = new FactorType(118, "quest_data");
	public static final FactorType EXTENDED_BANK = new FactorType(119, "extended_bank");
	public static final FactorType UNDER_CONSTRUCTION = new FactorType(120, "under_construction");
	public static final FactorType QUEST_DATA1 = new FactorType(121, "quest_data1");
	public static final FactorType QUEST_DATA2 = new FactorType(122, "quest_data2");
	public static final FactorType QUEST_DATA3 = new FactorType(123, "quest_data3");
	public static final FactorType QUEST_DATA4 = new FactorType(124, "quest_data4");
	public static final FactorType QUEST_DATA5 = new FactorType(125, "quest_data5");
	public static final FactorType EXTENDED_PRIVATE_HOUSE = new FactorType(126, "extended_private_house");
	/**
	 * The highest id in this class; no id above 127 is used here.
	 */
	public static final FactorType CHANGE_SPECIAL_SKIN = new FactorType(127, "change_special_skin");
	
	
	
	/**
	 * The body is empty; calling it triggers class initialization on first use, which constructs
	 * every constant above.
	 */
	public static void init() {
	}
	
	/**
	 * Forwards the id and the name to FactorType unchanged.
	 */
	public SpecificFactors(int id, String name) {
		super(id, name);
	}
}
