/*
 * Holds the data classes of the game's network messages, plus one array, packetTypes, that gathers
 * them with the value types they carry. Each nested static class is a holder of public fields with
 * a no-arg constructor, and most also have a constructor that fills the fields from its arguments;
 * a few have no fields and consist of the class alone. Logic beyond plain assignment appears only
 * in PacketEffect (bit packing), PacketItemAction (narrowing to a byte), PacketOutfit (joining
 * strings with '$'), PacketBackpackCapacity and PacketBackpackSize (clamping at zero) and
 * PacketPlayersList (creating empty companion collections). Lists, maps and V2d objects given to
 * constructors are stored by reference, not copied, so later changes made by the caller show
 * through the packet.
 */
package com.fenrivo.mmo.common.network;

import com.fenrivo.mmo.common.CraftedItem;
import com.fenrivo.mmo.common.Direction;
import com.fenrivo.mmo.common.Sentence;
import com.fenrivo.mmo.common.SkillLevel;
import com.fenrivo.mmo.common.WeaponType;
import com.fenrivo.mmo.common.items.ItemPriceCount;
import com.fenrivo.mmo.common.tiles.BigTile;
import com.fenrivo.mmo.common.tiles.Tile;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts only as a namespace. It has no state of its own, and every nested class is static, so any
 * packet can be created without an MMONetwork instance.
 */
public class MMONetwork {

  /**
   * The no-arg constructor leaves skinIds null. The other constructor keeps the caller's list
   * itself, not a copy.
   */
  public static class PacketAvailableSkins {
    public ArrayList<Integer> skinIds;

    public PacketAvailableSkins() {
    }

    public PacketAvailableSkins(ArrayList<Integer> skinIds) {
      this.skinIds = skinIds;
    }
  }


  /**
   * Has no fields and only the implicit constructor. It is still listed in packetTypes, so it
   * keeps its place in that array's order.
   */
  public static class NotUsed8 {
  }

  /**
   * Carries one 64-bit effects value, two V2d points and a repeat count. The two constructors
   * differ only in whether effects arrives already packed or as three parts to combine.
   */
  public static class PacketEffect {
    public long effects;
    public V2d startPositionOrEntity;
    public V2d endPositionOrEntity;
    public int repeat;

    public PacketEffect() {
    }

    /**
     * Packs the three parts into one long: high goes in bits 32 and up, middle in bits 16 to 31,
     * low in bits 0 to 15. For example, high 1, middle 2, low 3 gives 4294967296 + 131072 + 3 =
     * 4295098371 (hex 100020003).
     */
    public PacketEffect(
      long high, long middle, long low, V2d startPositionOrEntity, V2d endPositionOrEntity, int repeat) {
      // No part is masked, so middle and low must lie in 0..65535 and high must be non-negative to
      // keep the fields apart. A middle of 70000 would set bit 32 and merge into high. A negative
      // low is sign-extended to long and would set every upper bit.
      this.effects = (high << 32) | (middle << 16) | low;
      this.startPositionOrEntity = startPositionOrEntity;
      this.endPositionOrEntity = endPositionOrEntity;
      this.repeat = repeat;
    }

    /**
     * Stores an already packed value unchanged. A value built by the three-part constructor can
     * therefore be passed on to another packet without repacking.
     */
    public PacketEffect(long effects, V2d startPositionOrEntity, V2d endPositionOrEntity, int repeat) {
      this.effects = effects;
      this.startPositionOrEntity = startPositionOrEntity;
      this.endPositionOrEntity = endPositionOrEntity;
      this.repeat = repeat;
    }
  }

  /**
   * Maps string keys to lists of integers. The map and its lists are the caller's own objects, and
   * a null map is stored as null.
   */
  public static class PacketEditMode {

    public HashMap<String, ArrayList<Integer>> unitTypes;

    public PacketEditMode() {
    }

    public PacketEditMode(HashMap<String, ArrayList<Integer>> unitTypes) {
      this.unitTypes = unitTypes;
    }

  }

  /**
   * Holds two independent string lists. The constructor sets both without relating their sizes or
   * contents.
   */
  public static class PacketActiveElements {
    public ArrayList<String> activeElements;
    public ArrayList<String> spawns;

    public PacketActiveElements() {
    }

    public PacketActiveElements(ArrayList<String> activeElements, ArrayList<String> spawns) {
      this.activeElements = activeElements;
      this.spawns = spawns;
    }

  }

  /**
   * Addresses one entity by uniqueId and carries a V2d size and a string param. The constructor
   * stores null for either one as given.
   */
  public static class PacketEditEntity {
    public int uniqueId;
    public V2d size;
    public String param;

    public PacketEditEntity() {
    }

    public PacketEditEntity(int uniqueId, V2d size, String param) {
      this.uniqueId = uniqueId;
      this.size = size;
      this.param = param;
    }
  }

  /**
   * Carries two integer keys, type and id, alongside two strings. No field is checked, so empty or
   * null text passes through unchanged.
   */
  public static class PacketTranslate {
    public int type;
    public int id;
    public String name;
    public String description;

    public PacketTranslate() {
    }

    public PacketTranslate(int type, int id, String name, String description) {
      this.type = type;
      this.id = id;
      this.name = name;
      this.description = description;
    }
  }

  /**
   * Holds two maps keyed by Integer, one with SkillLevel values and one with Integer values. The
   * constructor does not check that their key sets match.
   */
  public static class PacketSkillsLevels {
    public HashMap<Integer, SkillLevel> skills;
    public HashMap<Integer, Integer> nextLevelXp;

    public PacketSkillsLevels() {
    }

    public PacketSkillsLevels(HashMap<Integer, SkillLevel> skills, HashMap<Integer, Integer> nextLevelXp) {
      this.skills = skills;
      this.nextLevelXp = nextLevelXp;
    }
  }

  /**
   * Has no fields; the class alone forms the whole message.
   */
  public static class PacketGetSkills {
  }

  /**
   * Carries an integer type and a point count. Neither is range-checked here, so zero or negative
   * counts are stored as given.
   */
  public static class PacketAddLevelPoints {
    public int type;
    public int points;

    public PacketAddLevelPoints() {

    }

    public PacketAddLevelPoints(int type, int points) {
      this.type = type;
      this.points = points;
    }
  }

  /**
   * Attaches a string to the entity named by uniqueId. A null string is kept as null.
   */
  public static class PacketSpecialCharactersEntityV2 {
    public int uniqueId;
    public String specialCharacters;

    public PacketSpecialCharactersEntityV2() {
    }

    public PacketSpecialCharactersEntityV2(int uniqueId, String specialCharacters) {
      this.uniqueId = uniqueId;
      this.specialCharacters = specialCharacters;
    }

  }

  public static class PacketLearnPerk {
    public int perkId;

    public PacketLearnPerk() {
    }

    public PacketLearnPerk(int perkId) {
      this.perkId = perkId;
    }
  }

  /**
   * Keeps ids, positions and uniqueIds in three separate lists, and nothing here makes their
   * lengths equal. Any reader that pairs them by index depends on the sender building them in
   * step.
   */
  public static class PacketCreateList {
    public ArrayList<Integer> ids;
    public ArrayList<V2d> positions;
    public ArrayList<Integer> uniqueIds;

    public PacketCreateList() {
    }

    public PacketCreateList(ArrayList<Integer> ids, ArrayList<V2d> positions, ArrayList<Integer> uniqueIds) {
      this.ids = ids;
      this.positions = positions;
      this.uniqueIds = uniqueIds;
    }


  }

  public static class NotUsed3 {
  }

  /**
   * Holds two integer lists with an integer point count between them. The lists are stored by
   * reference and may be null when built with the no-arg constructor.
   */
  public static class PacketPerks {
    public ArrayList<Integer> perks;
    public int perkPoints;
    public ArrayList<Integer> enabledPerks;

    public PacketPerks() {
    }

    public PacketPerks(ArrayList<Integer> perks, int perkPoints, ArrayList<Integer> enabledPerks) {
      this.perks = perks;
      this.perkPoints = perkPoints;
      this.enabledPerks = enabledPerks;
    }
  }

  public static class PacketUnSelectPVPV2 {
    public int uniqueId;

    public PacketUnSelectPVPV2() {
    }

    public PacketUnSelectPVPV2(int uniqueId) {
      this.uniqueId = uniqueId;
    }
  }

  public static class PacketNewClanBuildingInfo {
    public int id;

    public PacketNewClanBuildingInfo() {
    }

    public PacketNewClanBuildingInfo(int id) {
      this.id = id;
    }
  }

  public static class PacketClanAllies {
    public ArrayList<String> allies;

    public PacketClanAllies() {
    }

    public PacketClanAllies(ArrayList<String> allies) {
      this.allies = allies;
    }
  }

  public static class NotUsed4 {
  }

  /**
   * Names an entity by uniqueId, an icon by iconId and a showTime. All three are plain ints with
   * no range check.
   */
  public static class PacketShowStateIcon {
    public int uniqueId;
    public int iconId;
    public int showTime;

    public PacketShowStateIcon() {
    }

    public PacketShowStateIcon(int uniqueId, int iconId, int showTime) {
      this.uniqueId = uniqueId;
      this.iconId = iconId;
      this.showTime = showTime;
    }
  }

  public static class PacketEnablePerk {
    public int perkId;

    public PacketEnablePerk() {
    }

    public PacketEnablePerk(int perkId) {
      this.perkId = perkId;
    }
  }

  public static class PacketOpenCraftV2 {
    public int uniqueId;

    public PacketOpenCraftV2() {
    }

    public PacketOpenCraftV2(int uniqueId) {
      this.uniqueId = uniqueId;
    }
  }

  public static class PacketClanNameV2 {
    public int uniqueId;
    public String name;

    public PacketClanNameV2() {
    }

    public PacketClanNameV2(int uniqueId, String name) {
      this.uniqueId = uniqueId;
      this.name = name;
    }
  }

  /**
   * The field order here (color, borderColor, uniqueId) differs from the constructor's argument
   * order.
   */
  public static class PacketLabelColorV3 {
    public int color;
    public int borderColor;
    public int uniqueId;

    public PacketLabelColorV3() {
    }

    /**
     * Takes uniqueId first, although that field is declared last. Because all three arguments are
     * int, swapped arguments still compile and silently mislabel the values.
     */
    public PacketLabelColorV3(int uniqueId, int color, int borderColor) {
      this.color = color;
      this.borderColor = borderColor;
      this.uniqueId = uniqueId;
    }
  }

  public static class NotUsed6 {
  }

  /**
   * Unlike PacketBuildingInfoV5, this form sends materials as a flat integer list, together with
   * an id, a uniqueId and an upgrade flag.
   */
  public static class PacketBuildingInfoV4 {
    public int id;
    public int uniqueId;
    public ArrayList<Integer> params;
    public ArrayList<Integer> materials;
    public boolean upgrade;

    public PacketBuildingInfoV4() {
    }

    public PacketBuildingInfoV4(
      int id, int uniqueId, ArrayList<Integer> params, ArrayList<Integer> materials, boolean upgrade) {
      this.id = id;
      this.uniqueId = uniqueId;
      this.params = params;
      this.materials = materials;
      this.upgrade = upgrade;
    }
  }

  /**
   * Sends materials as an Integer-to-Integer map rather than a list, and carries name and
   * description text instead of the numeric id and uniqueId of V4.
   */
  public static class PacketBuildingInfoV5 {
    public String name;
    public String description;
    public ArrayList<Integer> params;
    public HashMap<Integer, Integer> materials;

    public PacketBuildingInfoV5() {
    }

    public PacketBuildingInfoV5(
      String name, String description, ArrayList<Integer> params, HashMap<Integer, Integer> materials) {
      this.name = name;
      this.description = description;
      this.params = params;
      this.materials = materials;
    }
  }

  public static class PacketAvailableBuildings {
    public ArrayList<Integer> buildings;

    public PacketAvailableBuildings() {
    }

    public PacketAvailableBuildings(ArrayList<Integer> buildings) {
      this.buildings = buildings;
    }
  }

  /**
   * Members and ranks are separate lists, and the constructor does not require them to be the same
   * length.
   */
  public static class PacketClanMembers {
    public String clanName;
    public ArrayList<String> members;
    public ArrayList<Integer> ranks;

    public PacketClanMembers() {
    }

    public PacketClanMembers(String clanName, ArrayList<String> members, ArrayList<Integer> ranks) {
      this.clanName = clanName;
      this.members = members;
      this.ranks = ranks;
    }

  }

  public static class PacketClanFullName {
    public String clanName;
    public String fullName;

    public PacketClanFullName() {
    }

    public PacketClanFullName(String clanName, String fullName) {
      this.clanName = clanName;
      this.fullName = fullName;
    }

  }

  /**
   * Gold is held as a long here, as in every gold field of this class, so totals beyond the int
   * range fit.
   */
  public static class PacketClanGold {
    public String clanName;
    public long gold;

    public PacketClanGold() {
    }

    public PacketClanGold(String clanName, long gold) {
      this.clanName = clanName;
      this.gold = gold;
    }
  }

  /**
   * Combines an entity uniqueId, an integer workType and a Direction. A null direction is stored
   * as given.
   */
  public static class PacketStartWorkingV2 {
    public int uniqueId;
    public int workType;
    public Direction direction;

    public PacketStartWorkingV2() {
    }

    public PacketStartWorkingV2(int uniqueId, int workType, Direction direction) {
      this.uniqueId = uniqueId;
      this.workType = workType;
      this.direction = direction;
    }
  }

  public static class PacketGetInfoV2 {
    public int uniqueId;

    public PacketGetInfoV2() {
    }

    public PacketGetInfoV2(int uniqueId) {
      this.uniqueId = uniqueId;
    }

  }

  /**
   * Targets a V2d position, whereas PacketFollowerCommandV2 targets an entity uniqueId. Both carry
   * an integer command.
   */
  public static class PacketFollowerCommand {

    public V2d position;
    public int command;


    public PacketFollowerCommand() {
    }

    public PacketFollowerCommand(V2d position, int command) {
      this.position = position;
      this.command = command;

    }
  }

  public static class PacketPerkCooldown {
    public int perkId;
    public int time;

    public PacketPerkCooldown() {
    }

    public PacketPerkCooldown(int perkId, int time) {
      this.perkId = perkId;
      this.time = time;
    }
  }

  /**
   * Pairs a numeric id with three strings: name, description and category.
   */
  public static class PacketEntityInfoV2 {
    public int id;
    public String name;
    public String description;
    public String category;

    public PacketEntityInfoV2() {
    }

    public PacketEntityInfoV2(int id, String name, String description, String category) {
      this.id = id;
      this.name = name;
      this.description = description;
      this.category = category;
    }
  }

  /**
   * Carries only a long amount, with no clan name or entity id. The receiver must take the target
   * from context.
   */
  public static class PacketClanGoldAddV2 {

    public long gold;

    public PacketClanGoldAddV2() {
    }

    public PacketClanGoldAddV2(long gold) {
      this.gold = gold;
    }
  }

  public static class PacketClanBuildingUpgradeV2 {
    public int uniqueId;

    public PacketClanBuildingUpgradeV2() {
    }

    public PacketClanBuildingUpgradeV2(int uniqueId) {
      this.uniqueId = uniqueId;
    }
  }

  public static class PacketLevelChangeV2 {
    public int uniqueId;
    public int level;

    public PacketLevelChangeV2() {
    }

    public PacketLevelChangeV2(int uniqueId, int level) {
      this.uniqueId = uniqueId;
      this.level = level;
    }
  }

  public static class PacketSetAnimationFrequency {
    public int uniqueId;
    public int frequency;

    public PacketSetAnimationFrequency() {
    }

    public PacketSetAnimationFrequency(int uniqueId, int frequency) {
      this.uniqueId = uniqueId;
      this.frequency = frequency;
    }

  }

  public static class PacketCastingSpellV2 {
    public int uniqueId;

    public PacketCastingSpellV2() {
    }

    public PacketCastingSpellV2(int uniqueId) {
      this.uniqueId = uniqueId;
    }

  }

  public static class PacketQuestLevelV2 {
    public int uniqueId;

    public PacketQuestLevelV2() {
    }

    public PacketQuestLevelV2(int uniqueId) {
      this.uniqueId = uniqueId;
    }
  }

  public static class PacketQuestReadyV2 {
    public int uniqueId;
    public boolean ready;

    public PacketQuestReadyV2() {
    }

    public PacketQuestReadyV2(int uniqueId, boolean ready) {
      this.uniqueId = uniqueId;
      this.ready = ready;
    }

  }

  /**
   * Names an entity by uniqueId and carries an integer list. The list is the caller's own and may
   * be null.
   */
  public static class PacketChestEnterV2 {
    public int uniqueId;
    public ArrayList<Integer> items;

    public PacketChestEnterV2() {
    }

    public PacketChestEnterV2(int uniqueId, ArrayList<Integer> items) {
      this.uniqueId = uniqueId;
      this.items = items;
    }

  }

  public static class PacketChangeLifeV2 {
    public int uniqueId;
    public int life;

    public PacketChangeLifeV2() {
    }

    public PacketChangeLifeV2(int uniqueId, int life) {
      this.uniqueId = uniqueId;
      this.life = life;
    }
  }

  public static class PacketChangeEntitySpeedV2 {
    public int uniqueId;
    public int speed;

    public PacketChangeEntitySpeedV2() {
    }

    public PacketChangeEntitySpeedV2(int uniqueId, int speed) {
      this.uniqueId = uniqueId;
      this.speed = speed;
    }

  }

  public static class PacketDeathEntityV2 {
    public int uniqueId;

    public PacketDeathEntityV2() {
    }

    public PacketDeathEntityV2(int uniqueId) {
      this.uniqueId = uniqueId;
    }
  }

  public static class PacketRemoveEntityV2 {
    public int uniqueId;

    public PacketRemoveEntityV2() {
    }

    public PacketRemoveEntityV2(int uniqueId) {
      this.uniqueId = uniqueId;
    }
  }

  public static class PacketStopEntityV2 {
    public int uniqueId;

    public PacketStopEntityV2() {
    }

    public PacketStopEntityV2(int uniqueId) {
      this.uniqueId = uniqueId;
    }

  }

  /**
   * Pairs an entity uniqueId with a Direction enum value.
   */
  public static class PacketAttackEntityV2 {
    public int uniqueId;
    public Direction direction;

    public PacketAttackEntityV2() {
    }


    public PacketAttackEntityV2(int uniqueId, Direction direction) {
      this.uniqueId = uniqueId;
      this.direction = direction;
    }

  }

  public static class PacketSecondWeapon {
    public int weaponId;

    public PacketSecondWeapon() {
    }

    public PacketSecondWeapon(int weaponId) {
      this.weaponId = weaponId;
    }
  }

  public static class PacketCurrentWeapon {
    public int weaponId;

    public PacketCurrentWeapon() {
    }

    public PacketCurrentWeapon(int weaponId) {
      this.weaponId = weaponId;
    }
  }

  public static class PacketCurrentAmmo {
    public int count;

    public PacketCurrentAmmo() {
    }

    public PacketCurrentAmmo(int count) {
      this.count = count;
    }
  }

  public static class PacketAvailableSkills {
    public ArrayList<Integer> availableSkills;

    public PacketAvailableSkills() {
    }

    public PacketAvailableSkills(ArrayList<Integer> availableSkills) {
      this.availableSkills = availableSkills;
    }

  }

  public static class PacketOpenBackpack {
  }

  public static class PacketUseSkill {
    public int skillId;

    public PacketUseSkill() {
    }

    public PacketUseSkill(int skillId) {
      this.skillId = skillId;
    }

  }

  /**
   * Carries a list of BigTile objects. BigTile is also listed in packetTypes.
   */
  public static class PacketUpdateBigTiles {

    /**
     * Starts as an empty list, so a packet built with the no-arg constructor has a usable list.
     * The other constructor replaces it with the caller's list, which may be null.
     */
    public ArrayList<BigTile> bigTiles = new ArrayList<>();

    public PacketUpdateBigTiles() {
    }

    public PacketUpdateBigTiles(ArrayList<BigTile> bigTiles) {
      this.bigTiles = bigTiles;
    }

  }

  /**
   * Groups the backpack side (items, prices, gold, backpackSpace) with the shop side (items,
   * prices). Gold is a long, while space is an int.
   */
  public static class PacketEnterShopV3 {

    public ArrayList<Integer> backpackItems;
    public long gold;
    public int backpackSpace;
    public ArrayList<Integer> shopItems;
    public ArrayList<Integer> backpackPrices;
    public ArrayList<Integer> shopPrices;

    public PacketEnterShopV3() {
    }

    /**
     * Stores each list by reference. It does not check that an item list and its matching price
     * list have the same size.
     */
    public PacketEnterShopV3(
      ArrayList<Integer> backpackItems, long gold, int backpackSpace, ArrayList<Integer> shopItems, ArrayList<Integer> backpackPrices,
      ArrayList<Integer> shopPrices) {
      this.backpackItems = backpackItems;
      this.gold = gold;
      this.backpackSpace = backpackSpace;
      this.shopItems = shopItems;
      this.backpackPrices = backpackPrices;
      this.shopPrices = shopPrices;
    }

  }

  public static class PacketLifeParameters {
    public ArrayList<Integer> values;

    public PacketLifeParameters() {
    }

    public PacketLifeParameters(ArrayList<Integer> values) {
      this.values = values;
    }

  }

  /**
   * Like the V3 form but without a price list. Items default to an empty list, and gold to zero.
   */
  public static class PacketRefreshBackpackItemsV2 {

    public ArrayList<Integer> items = new ArrayList<>();
    public long gold;

    public PacketRefreshBackpackItemsV2() {
    }

    public PacketRefreshBackpackItemsV2(ArrayList<Integer> items, long gold) {
      this.items = items;
      this.gold = gold;
    }

  }

  /**
   * Adds a price list to the V2 form. Prices stay null under the no-arg constructor, while items
   * start empty.
   */
  public static class PacketRefreshBackpackItemsV3 {

    public ArrayList<Integer> items = new ArrayList<>();
    public long gold;
    public ArrayList<Integer> prices;

    public PacketRefreshBackpackItemsV3() {
    }

    public PacketRefreshBackpackItemsV3(ArrayList<Integer> items, long gold, ArrayList<Integer> prices) {
      this.items = items;
      this.gold = gold;
      this.prices = prices;
    }

  }

  /**
   * Gathers inventory lists, long gold, level and experience numbers, life values, a WeaponType
   * and attributes. Items and unitItems start empty; attributes starts null.
   */
  public static class PacketBackpackItemsV3 {

    public ArrayList<Integer> items = new ArrayList<>();
    public ArrayList<Integer> unitItems = new ArrayList<>();
    public long gold;
    public int level;
    public int xp;
    public int xpLevel;
    public int life;
    public int maxLife;
    public WeaponType weaponType;
    public ArrayList<Integer> attributes;
    public int levelPoints;


    public PacketBackpackItemsV3() {
    }

    /**
     * Argument order differs from field order: after level come weaponType, life, maxLife, xp,
     * xpLevel, levelPoints and attributes last. The five int arguments can be swapped without a
     * compile error, so positional calls must follow this list.
     */
    public PacketBackpackItemsV3(
      ArrayList<Integer> items, ArrayList<Integer> unitItems, long gold, int level,
      WeaponType weaponType, int life, int maxLife, int xp, int xpLevel, int levelPoints,
      ArrayList<Integer> attributes) {
      this.items = items;
      this.unitItems = unitItems;
      this.gold = gold;
      this.level = level;
      this.xp = xp;
      this.xpLevel = xpLevel;
      this.life = life;
      this.maxLife = maxLife;
      this.weaponType = weaponType;
      this.attributes = attributes;
      this.levelPoints = levelPoints;
    }

  }

  public static class PacketQuestLog {
    public String questLog;

    public PacketQuestLog() {
    }

    public PacketQuestLog(String questLog) {
      this.questLog = questLog;
    }
  }

  /**
   * Pairs the craftable CraftedItem entries with the backpack's integer item list.
   */
  public static class PacketCraftList {

    /**
     * Starts as an empty list, but craftedItems starts null. A packet built with the no-arg
     * constructor therefore has only one usable list.
     */
    public ArrayList<Integer> backpackItems = new ArrayList<>();
    public ArrayList<CraftedItem> craftedItems;

    public PacketCraftList() {
    }

    /**
     * Takes craftedItems first and backpackItems second, the reverse of the field declarations.
     * The differing element types let the compiler catch a swap.
     */
    public PacketCraftList(ArrayList<CraftedItem> craftedItems, ArrayList<Integer> backpackItems) {
      this.craftedItems = craftedItems;
      this.backpackItems = backpackItems;
    }

  }

  public static class NotUsed2 {
  }

  /**
   * Targets an entity by uniqueId with an integer command, where PacketFollowerCommand targets a
   * V2d position.
   */
  public static class PacketFollowerCommandV2 {

    public int uniqueId;
    public int command;

    public PacketFollowerCommandV2() {
    }

    public PacketFollowerCommandV2(int uniqueId, int command) {
      this.uniqueId = uniqueId;
      this.command = command;
    }


  }

  /**
   * Carries two item lists and an integer storage limit. Nothing here checks the lists against
   * that limit.
   */
  public static class PacketClanBuildingItems {

    public ArrayList<Integer> items;
    public ArrayList<Integer> backpackItems;
    public int buildingMaxStorage;

    public PacketClanBuildingItems() {
    }

    public PacketClanBuildingItems(
      ArrayList<Integer> items, ArrayList<Integer> backpackItems, int buildingMaxStorage) {
      this.items = items;
      this.backpackItems = backpackItems;
      this.buildingMaxStorage = buildingMaxStorage;
    }

  }

  /**
   * Has the same two fields as PacketClanBuild, a building id and a V2d position.
   */
  public static class PacketCheckValidBuildPosition {
    public int buildingId;
    public V2d position;

    public PacketCheckValidBuildPosition() {
    }

    public PacketCheckValidBuildPosition(int buildingId, V2d position) {
      this.buildingId = buildingId;
      this.position = position;
    }

  }

  /**
   * Carries only a boolean. PacketValidBuildPositionV2 adds the adjusted position and size.
   */
  public static class PacketValidBuildPosition {
    public boolean valid;

    public PacketValidBuildPosition() {
    }

    public PacketValidBuildPosition(boolean valid) {
      this.valid = valid;
    }

  }

  /**
   * Extends the plain valid flag with an adjustedPos and a size. Both stay null under the no-arg
   * constructor, so a reader must allow for that.
   */
  public static class PacketValidBuildPositionV2 {
    public boolean valid;
    public V2d adjustedPos;
    public V2d size;

    public PacketValidBuildPositionV2() {
    }

    public PacketValidBuildPositionV2(boolean valid, V2d adjustedPos, V2d size) {
      this.valid = valid;
      this.adjustedPos = adjustedPos;
      this.size = size;
    }
  }

  /**
   * Menu starts as an empty list. The filling constructor swaps in the caller's list.
   */
  public static class PacketContextMenu {

    public ArrayList<Integer> menu = new ArrayList<>();
    public int uniqueId;

    public PacketContextMenu() {
    }

    /**
     * Takes uniqueId before the menu list, the reverse of the field declarations. Since the types
     * differ, a swap will not compile.
     */
    public PacketContextMenu(int uniqueId, ArrayList<Integer> menu) {
      this.uniqueId = uniqueId;
      this.menu = menu;
    }
  }

  public static class PacketGetContextMenu {
    public int uniqueId;

    public PacketGetContextMenu() {
    }

    public PacketGetContextMenu(int uniqueId) {
      this.uniqueId = uniqueId;
    }
  }

  /**
   * The same shape as PacketContextMenu, except that a V2d position replaces the entity uniqueId.
   */
  public static class PacketContexPoint {

    public ArrayList<Integer> menu = new ArrayList<>();
    public V2d position;

    public PacketContexPoint() {
    }

    public PacketContexPoint(V2d position, ArrayList<Integer> menu) {
      this.position = position;
      this.menu = menu;
    }
  }

  public static class PacketCraftItemV2 {
    public int itemId;
    public int variant;

    public PacketCraftItemV2() {
    }

    public PacketCraftItemV2(int itemId, int variant) {
      this.itemId = itemId;
      this.variant = variant;
    }

  }

  /**
   * Items start as an empty list while prices start null, so the no-arg form has an item list but
   * no price list.
   */
  public static class PacketRefreshShopItems {

    public ArrayList<Integer> items = new ArrayList<>();
    public ArrayList<Integer> prices;

    public PacketRefreshShopItems() {
    }

    public PacketRefreshShopItems(ArrayList<Integer> items, ArrayList<Integer> prices) {
      this.items = items;
      this.prices = prices;
    }

  }

  /**
   * Stores the action in a byte, while itemId, itemIdx and count are ints.
   */
  public static class PacketItemAction {
    public byte actionId;
    public int itemId;
    public int itemIdx;
    public int count;

    public PacketItemAction() {
    }

    /**
     * Accepts the action as an int for convenience, but only its low 8 bits are kept.
     */
    public PacketItemAction(int action, int itemId, int itemIdx, int count) {
      // The cast narrows silently: 5 stays 5, 200 becomes -56 and 300 becomes 44. Action values
      // outside -128..127 therefore do not survive.
      this.actionId = (byte) action;
      this.itemId = itemId;
      this.itemIdx = itemIdx;
      this.count = count;
    }

  }

  public static class PacketPlayerParameters {

    public ArrayList<Integer> parameters;

    public PacketPlayerParameters() {
    }

    public PacketPlayerParameters(ArrayList<Integer> parameters) {
      this.parameters = parameters;
    }

  }

  public static class PacketClientSettings {

    public ArrayList<Integer> settings;

    public PacketClientSettings() {
    }

    public PacketClientSettings(ArrayList<Integer> settings) {
      this.settings = settings;
    }

  }

  public static class PacketUpdatePlayerLife {
    public int life;

    public PacketUpdatePlayerLife() {
    }

    public PacketUpdatePlayerLife(int life) {
      this.life = life;
    }

  }

  public static class PacketScavengeItem {
    public int itemId;

    public PacketScavengeItem() {
    }

    public PacketScavengeItem(int itemId) {
      this.itemId = itemId;
    }
  }

  /**
   * Pairs an integer index with a V2d position.
   */
  public static class PacketWorld {
    public int idx;
    public V2d position;

    public PacketWorld() {
    }

    public PacketWorld(int idx, V2d position) {
      this.idx = idx;
      this.position = position;
    }
  }

  /**
   * Identifies its subject by a string id, unlike the uniqueId-based requests elsewhere in this
   * class.
   */
  public static class PacketGetPlayerStats {
    public String id;

    public PacketGetPlayerStats() {
    }

    public PacketGetPlayerStats(String id) {
      this.id = id;
    }

  }

  public static class PacketPlayerStats {

    public ArrayList<Integer> stats;

    public PacketPlayerStats() {
    }

    public PacketPlayerStats(ArrayList<Integer> stats) {
      this.stats = stats;
    }

  }

  /**
   * Has no fields; the class alone forms the message.
   */
  public static class PacketClearGravepack {

  }

  public static class PacketMessageNotification {
    public int count;

    public PacketMessageNotification() {
    }

    public PacketMessageNotification(int count) {
      this.count = count;
    }

  }

  /**
   * Tiles start as an empty list; bigTilePosition starts null.
   */
  public static class PacketUpdateTails {

    public ArrayList<Tile> tiles = new ArrayList<>();
    public V2d bigTilePosition;

    public PacketUpdateTails() {
    }

    /**
     * Takes the position first and the tile list second, the reverse of the field declarations.
     */
    public PacketUpdateTails(V2d bigTilePosition, ArrayList<Tile> tiles) {
      this.bigTilePosition = bigTilePosition;
      this.tiles = tiles;
    }

  }

  /**
   * Holds the outfit as one '$'-separated string, not a list. It can be built from either a list
   * or a ready string.
   */
  public static class PacketOutfit {
    public int uniqueId;
    public String outfit;

    public PacketOutfit() {
    }

    /**
     * Joins the list elements with '$': ["a", "b", "c"] gives "a$b$c". A null list throws
     * NullPointerException at the loop.
     */
    public PacketOutfit(int uniqueId, ArrayList<String> list) {
      this.uniqueId = uniqueId;
      StringBuilder builder = new StringBuilder();
      for (String s : list) {
        // The separator is added only once the builder is non-empty. A leading empty element
        // therefore leaves no mark: ["", "x"] gives "x", not "$x".
        if (builder.length() == 0) {
          builder.append(s);
        } else {
          builder.append("$");
          builder.append(s);
        }
      }
      // An empty list, or one made only of empty strings, yields null rather than "". A reader
      // must treat a null outfit as having no parts.
      outfit = builder.length() > 0 ? builder.toString() : null;
    }

    /**
     * Takes an already joined string as given, with no splitting or check.
     */
    public PacketOutfit(int uniqueId, String outfit) {
      this.uniqueId = uniqueId;
      this.outfit = outfit;
    }
  }

  /**
   * Has no fields; the class alone forms the message.
   */
  public static class PacketSwapWeapon {
  }

  /**
   * Stores the ground value as a single byte, so callers pass an explicit byte.
   */
  public static class PacketUpdateGround {
    public V2d bigTilePosition;
    public byte ground;

    public PacketUpdateGround() {
    }

    public PacketUpdateGround(V2d bigTilePosition, byte ground) {
      this.bigTilePosition = bigTilePosition;
      this.ground = ground;
    }

  }

  /**
   * Carries a list of map name strings.
   */
  public static class PacketCloudedMaps {
    public ArrayList<String> maps;

    public PacketCloudedMaps() {
    }

    public PacketCloudedMaps(ArrayList<String> maps) {
      this.maps = maps;
    }

  }

  public static class PacketPlaySoundFile {
    public String soundName;

    public PacketPlaySoundFile() {
    }

    public PacketPlaySoundFile(String soundName) {
      this.soundName = soundName;
    }

  }

  /**
   * Names the other party by a string and carries a boolean accept flag.
   */
  public static class PacketMultiTradeAccept {
    public String player;
    public boolean accept;

    public PacketMultiTradeAccept() {
    }

    public PacketMultiTradeAccept(String player, boolean accept) {
      this.player = player;
      this.accept = accept;
    }
  }

  /**
   * Holds the offered items as one string and the gold as a long, unlike PacketMultiTrade, which
   * uses integer lists.
   */
  public static class PacketMultiTradeOffer {
    public String player;
    public String items;
    public long gold;

    public PacketMultiTradeOffer() {
    }

    public PacketMultiTradeOffer(String player, String items, long gold) {
      this.player = player;
      this.items = items;
      this.gold = gold;
    }

  }

  /**
   * Holds three item-and-gold pairs: the other player's side, our side and the backpack. Each gold
   * amount is a long, and each list is stored by reference.
   */
  public static class PacketMultiTrade {
    public String player;
    public ArrayList<Integer> playerItems;
    public long playerGold;

    public ArrayList<Integer> ourItems;
    public long ourGold;

    public ArrayList<Integer> backpackItems;
    public long backpackGold;

    public PacketMultiTrade() {
    }

    public PacketMultiTrade(
      String player, ArrayList<Integer> playerItems, long playerGold, ArrayList<Integer> ourItems,
      long ourGold, ArrayList<Integer> backpackItems, long backpackGold) {
      this.player = player;
      this.playerItems = playerItems;
      this.playerGold = playerGold;
      this.ourItems = ourItems;
      this.ourGold = ourGold;
      this.backpackItems = backpackItems;
      this.backpackGold = backpackGold;
    }

  }

  /**
   * Carries an integer seed, as does PacketAFKCheck. The two classes have the same shape.
   */
  public static class PacketAFKAnswer {
    public int seed;

    public PacketAFKAnswer() {
    }

    public PacketAFKAnswer(int seed) {
      this.seed = seed;
    }

  }

  public static class PacketAFKCheck {
    public int seed;

    public PacketAFKCheck() {
    }

    public PacketAFKCheck(int seed) {
      this.seed = seed;
    }

  }

  /**
   * Carries the total capacity and the free space. Only the free space is clamped.
   */
  public static class PacketBackpackCapacity {

    public int capacity;
    public int freeSpace;

    public PacketBackpackCapacity() {
    }

    public PacketBackpackCapacity(int capacity, int space) {
      this.capacity = capacity;
      // Negative space is raised to zero, so a value of -3 is sent as 0, while 5 stays 5. Capacity
      // is stored unclamped.
      this.freeSpace = Math.max(space, 0);
    }

  }

  public static class PacketStartCastSpell {
    public int spellId;

    public PacketStartCastSpell() {
    }

    public PacketStartCastSpell(int spellId) {
      this.spellId = spellId;
    }

  }

  public static class PacketEndCastSpell {
    public int spellId;

    public PacketEndCastSpell() {
    }

    public PacketEndCastSpell(int spellId) {
      this.spellId = spellId;
    }

  }

  /**
   * Pairs a V2d position with an integer icon.
   */
  public static class PacketQuestPoint {

    public V2d position;
    public int icon;

    public PacketQuestPoint() {
    }

    public PacketQuestPoint(V2d position, int icon) {
      this.position = position;
      this.icon = icon;
    }

  }

  /**
   * Combines two integer item lists, long gold, int free space and two lists of ItemPriceCount
   * entries. ItemPriceCount is listed in packetTypes.
   */
  public static class PacketManageShop {

    public ArrayList<Integer> availableItems;
    public ArrayList<Integer> storageItems;
    public long gold;
    public int freeSpace;
    public ArrayList<ItemPriceCount> sellItems;
    public ArrayList<ItemPriceCount> buyItems;

    public PacketManageShop() {
    }

    public PacketManageShop(
      ArrayList<Integer> availableItems, ArrayList<Integer> storageItems, long gold, int freeSpace,
      ArrayList<ItemPriceCount> sellItems, ArrayList<ItemPriceCount> buyItems) {
      this.availableItems = availableItems;
      this.storageItems = storageItems;
      this.gold = gold;
      this.freeSpace = freeSpace;
      this.sellItems = sellItems;
      this.buyItems = buyItems;
    }

  }

  /**
   * Carries a single long gold amount.
   */
  public static class PacketHouseGold {
    public long gold;

    public PacketHouseGold() {
    }

    public PacketHouseGold(long gold) {
      this.gold = gold;
    }

  }

  public static class PacketOpenTextInput {
    public String initialText;

    public PacketOpenTextInput() {
    }

    public PacketOpenTextInput(String initialText) {
      this.initialText = initialText;
    }
  }

  /**
   * Holds the id and pass strings exactly as given, with no change or check in this class.
   */
  public static class PacketLoginPacket {
    public String id;
    public String pass;

    public PacketLoginPacket() {
    }

    public PacketLoginPacket(String id, String pass) {
      this.id = id;
      this.pass = pass;
    }

  }

  public static class PacketServerSettings {
    public String settings;

    public PacketServerSettings() {
    }

    public PacketServerSettings(String settings) {
      this.settings = settings;
    }

  }

  /**
   * Carries one integer version number.
   */
  public static class PacketProtocolVersion {
    public int version;

    public PacketProtocolVersion() {
    }

    public PacketProtocolVersion(int version) {
      this.version = version;
    }

  }

  /**
   * Carries only a Direction. A null direction stays null.
   */
  public static class PacketMoveHero {
    public Direction direction;

    public PacketMoveHero() {
    }

    public PacketMoveHero(Direction direction) {
      this.direction = direction;
    }

  }

  public static class PacketAttackHero {

  }

  /**
   * Places a light at a fixed V2d position with a float distance and a GameColor.
   */
  public static class PacketPointLight {
    public V2d position;
    public float distance;
    public GameColor color;

    public PacketPointLight() {
    }

    public PacketPointLight(V2d position, float distance, GameColor color) {
      this.position = position;
      this.distance = distance;
      this.color = color;
    }
  }

  /**
   * The same as PacketPointLight, except that the light is tied to an entity uniqueId instead of a
   * fixed position.
   */
  public static class PacketEntityLight {
    public int uniqueId;
    public float distance;
    public GameColor color;

    public PacketEntityLight() {
    }

    public PacketEntityLight(int uniqueId, float distance, GameColor color) {
      this.uniqueId = uniqueId;
      this.distance = distance;
      this.color = color;
    }
  }

  public static class PacketLogged {
    public String mapName;

    public PacketLogged() {
    }

    public PacketLogged(String mapName) {
      this.mapName = mapName;
    }
  }

  public static class PacketRequestInfo {
    public int requestType;

    public PacketRequestInfo() {
    }

    public PacketRequestInfo(int requestType) {
      this.requestType = requestType;
    }

  }

  /**
   * Carries a list of Sentence objects. Sentence is also listed in packetTypes.
   */
  public static class PacketConversation {
    public ArrayList<Sentence> sentences;

    public PacketConversation() {
    }

    public PacketConversation(ArrayList<Sentence> sentences) {
      this.sentences = sentences;
    }

  }

  public static class PacketConversationFinished {
  }

  /**
   * Pairs a ServerAddress with a map name. Both stay null under the no-arg constructor.
   */
  public static class PacketChangeMap {
    public ServerAddress serverAddress;
    public String mapName;

    public PacketChangeMap() {
    }

    public PacketChangeMap(ServerAddress serverAddress, String mapName) {
      this.serverAddress = serverAddress;
      this.mapName = mapName;
    }

  }

  public static class PacketChatMsg {
    public String msg;
    public String id;

    public PacketChatMsg() {
    }

    /**
     * Leaves id null, so a receiver must handle a message with no sender id.
     */
    public PacketChatMsg(String msg) {
      this.msg = msg;
    }

    /**
     * Takes id first and msg second, the reverse of the field declarations. Since both are
     * strings, a swap still compiles.
     */
    public PacketChatMsg(String id, String msg) {
      this.id = id;
      this.msg = msg;
    }

  }

  public static class PacketInformations {
    public String txt;

    public PacketInformations() {
    }

    public PacketInformations(String txt) {
      this.txt = txt;
    }

  }

  public static class PacketCommand {
    public String cmd;

    public PacketCommand() {
    }

    public PacketCommand(String cmd) {
      this.cmd = cmd;
    }
  }

  /**
   * Adds an integer color to the PacketChatMsg shape.
   */
  public static class PacketChatMsgColored {
    public String msg;
    public String id;
    public int color;

    public PacketChatMsgColored() {
    }

    /**
     * Leaves id null and color at 0.
     */
    public PacketChatMsgColored(String msg) {
      this.msg = msg;
    }

    /**
     * Takes id before msg, the reverse of the field order. As in PacketChatMsg, the two strings
     * can be swapped without a compile error.
     */
    public PacketChatMsgColored(String id, String msg, int color) {
      this.id = id;
      this.msg = msg;
      this.color = color;
    }
  }

  public static class PacketClanCreate {
    public String shortName;
    public String fullName;

    public PacketClanCreate() {
    }

    public PacketClanCreate(String shortName, String fullName) {
      this.shortName = shortName;
      this.fullName = fullName;
    }

  }

  /**
   * Names the member by a string and the new rank by an int.
   */
  public static class PacketClanMemberRankChange {
    public String member;
    public int rank;

    public PacketClanMemberRankChange() {
    }

    public PacketClanMemberRankChange(String member, int rank) {
      this.member = member;
      this.rank = rank;
    }

  }

  /**
   * Carries only free space, while PacketBackpackCapacity also carries the total.
   */
  public static class PacketBackpackSize {
    public int freeSpace;

    public PacketBackpackSize() {
    }

    public PacketBackpackSize(int space) {
      // Clamps like PacketBackpackCapacity: -1 becomes 0, and any value of zero or more is kept.
      this.freeSpace = Math.max(space, 0);
    }

  }

  public static class PacketClickedMapPoint {
    public V2d mapPoint;

    public PacketClickedMapPoint() {
    }

    public PacketClickedMapPoint(V2d mapPoint) {
      this.mapPoint = mapPoint;
    }

  }

  /**
   * Has no fields; the class alone forms the message.
   */
  public static class PacketAuthorizationFailed {

  }

  public static class PacketAddToolboxItem {
    public int itemId;

    public PacketAddToolboxItem() {
    }

    public PacketAddToolboxItem(int itemId) {
      this.itemId = itemId;
    }

  }

  public static class PacketRemoveToolboxItem {
    public int itemId;

    public PacketRemoveToolboxItem() {
    }

    public PacketRemoveToolboxItem(int itemId) {
      this.itemId = itemId;
    }

  }

  /**
   * Pairs an entity uniqueId with an integer texture number.
   */
  public static class PacketChangeTextureV3 {
    public int uniqueId;
    public int textureNumber;

    public PacketChangeTextureV3() {
    }

    public PacketChangeTextureV3(int uniqueId, int textureNumber) {
      this.uniqueId = uniqueId;
      this.textureNumber = textureNumber;
    }
  }

  public static class PacketChangedMaxMana {
    public int maxMana;

    public PacketChangedMaxMana() {
    }

    public PacketChangedMaxMana(int maxMana) {
      this.maxMana = maxMana;
    }

  }

  public static class PacketChangedMana {
    public int mana;

    public PacketChangedMana() {
    }

    public PacketChangedMana(int mana) {
      this.mana = mana;
    }

  }

  public static class PacketNotification {
    public String notification;

    public PacketNotification() {
    }

    public PacketNotification(String notification) {
      this.notification = notification;
    }

  }

  /**
   * Combines a label, a map name, a V2d position and an integer type.
   */
  public static class PacketShowOnTheMap {
    public String label;
    public String mapName;
    public V2d position;
    public int type;

    public PacketShowOnTheMap() {
    }

    public PacketShowOnTheMap(String label, String mapName, V2d position, int type) {
      this.label = label;
      this.mapName = mapName;
      this.position = position;
      this.type = type;
    }

  }

  public static class PacketFriends {
    public ArrayList<String> friends;

    public PacketFriends() {
    }

    public PacketFriends(ArrayList<String> friends) {
      this.friends = friends;
    }

  }

  public static class PacketPlayerItems {
    public ArrayList<Integer> items;

    public PacketPlayerItems() {
    }

    public PacketPlayerItems(ArrayList<Integer> items) {
      this.items = items;
    }

  }

  public static class PacketPlayerItemsAndInfo {
    public ArrayList<Integer> items;
    public String info;

    public PacketPlayerItemsAndInfo() {
    }

    public PacketPlayerItemsAndInfo(ArrayList<Integer> items, String info) {
      this.items = items;
      this.info = info;
    }

  }

  public static class PacketPlayerAttributes {
    public ArrayList<Integer> attributes;

    public PacketPlayerAttributes() {
    }

    public PacketPlayerAttributes(ArrayList<Integer> attributes) {
      this.attributes = attributes;
    }
  }

  /**
   * Holds Boolean objects rather than primitives, so individual entries may be null as well as
   * true or false.
   */
  public static class PacketItemValid {
    public int itemId;
    public ArrayList<Boolean> valid;

    public PacketItemValid() {
    }

    public PacketItemValid(int itemId, ArrayList<Boolean> valid) {
      this.itemId = itemId;
      this.valid = valid;
    }
  }

  public static class PacketCheckItem {
    public int itemId;

    public PacketCheckItem() {
    }

    public PacketCheckItem(int itemId) {
      this.itemId = itemId;
    }
  }

  /**
   * Items start as an empty list. The filling constructor replaces it with the caller's list.
   */
  public static class PacketDropItems {

    public ArrayList<Integer> items = new ArrayList<>();

    public PacketDropItems() {
    }

    public PacketDropItems(ArrayList<Integer> items) {
      this.items = items;
    }
  }

  public static class PacketConversationCancelled {
  }

  public static class PacketSkillsReady {

  }

  /**
   * Has the same fields as PacketCheckValidBuildPosition, a building id and a V2d position.
   */
  public static class PacketClanBuild {
    public int buildingId;
    public V2d position;

    public PacketClanBuild() {
    }

    public PacketClanBuild(int buildingId, V2d position) {
      this.buildingId = buildingId;
      this.position = position;
    }

  }

  /**
   * Lists the packet classes together with other types that occur inside them: ArrayList, HashMap,
   * V2d, Direction, WeaponType, Sentence, ServerAddress, GameColor, SkillLevel, CraftedItem, Tile,
   * BigTile, ItemPriceCount and float[]. It names classes declared further down, which Java allows
   * for nested classes. The NotUsed entries carry no data but still fill their places in the
   * sequence, so every later entry keeps its position.
   */
  public static Class packetTypes[] = {
    ArrayList.class,
    V2d.class,
    Direction.class,
    WeaponType.class,
    Sentence.class,
    ServerAddress.class,
    PacketRequestInfo.class,
    PacketInformations.class,
    PacketLoginPacket.class,
    GameColor.class,
    PacketMoveHero.class,
    PacketEntityLight.class,
    PacketAttackHero.class,
    PacketPointLight.class,
    PacketOpenTextInput.class,
    PacketServerSettings.class,
    PacketDropItems.class,
    PacketEffect.class,
    PacketEditMode.class,
    PacketActiveElements.class,
    PacketEditEntity.class,
    PacketCheckItem.class,
    PacketItemValid.class,
    PacketPlayerAttributes.class,
    PacketConversation.class,
    PacketConversationFinished.class,
    PacketLogged.class,
    PacketChangeMap.class,
    PacketChatMsg.class,
    PacketCommand.class,
    PacketSetAnimationFrequency.class,
    PacketNotification.class,
    PacketStopCastingSpell.class,
    NotUsed8.class,
    PacketChangedMana.class,
    PacketChangedMaxMana.class,
    PacketAddToolboxItem.class,
    PacketRemoveToolboxItem.class,
    PacketAuthorizationFailed.class,
    PacketBackpackSize.class,
    PacketClickedMapPoint.class,
    PacketProtocolVersion.class,
    PacketShowOnTheMap.class,
    PacketFriends.class,
    PacketPlayerItems.class,
    PacketQuestLog.class,
    PacketClanCreate.class,
    PacketClanMemberRankChange.class,
    PacketClanBuild.class,
    PacketTranslate.class,
    PacketUseSkill.class,
    PacketAvailableSkills.class,
    PacketSkillsReady.class,
    PacketConversationCancelled.class,
    PacketChatMsgColored.class,
    HashMap.class,
    CraftedItem.class,
    PacketCraftList.class,
    NotUsed4.class,
    PacketClanBuildingItems.class,
    PacketCheckValidBuildPosition.class,
    PacketValidBuildPosition.class,
    PacketFollowerCommand.class,
    PacketClanGold.class,
    PacketClanFullName.class,
    PacketClanMembers.class,
    PacketCurrentWeapon.class,
    PacketAvailableSkins.class,
    PacketBackpackCapacity.class,
    PacketNewClanBuildingInfo.class,
    PacketClanAllies.class,
    PacketAddLevelPoints.class,
    SkillLevel.class,
    PacketSkillsLevels.class,
    PacketGetSkills.class,
    PacketCreateEntityV3.class,
    PacketEntitySetTargetV3.class,
    PacketMoveEntityV2.class,
    PacketStopEntityV2.class,
    PacketAttackEntityV2.class,
    PacketRemoveEntityV2.class,
    PacketDeathEntityV2.class,
    PacketChangeLifeV2.class,
    PacketChestEnterV2.class,
    PacketQuestReadyV2.class,
    NotUsed3.class,
    PacketClanNameV2.class,
    PacketUnSelectPVPV2.class,
    PacketChangeEntitySpeedV2.class,
    PacketCastingSpellV2.class,
    PacketLevelChangeV2.class,
    PacketStartWorkingV2.class,
    PacketGetInfoV2.class,
    PacketQuestLevelV2.class,
    PacketSpecialCharactersEntityV2.class,
    PacketFollowerCommandV2.class,
    PacketClanBuildingUpgradeV2.class,
    PacketOpenCraftV2.class,
    NotUsed6.class,
    PacketPlayerStats.class,
    PacketGetPlayerStats.class,
    PacketMessageNotification.class,
    PacketClearGravepack.class,
    Tile.class,
    PacketUpdateTails.class,
    PacketOutfit.class,
    PacketSecondWeapon.class,
    PacketSwapWeapon.class,
    PacketCurrentAmmo.class,
    PacketRefreshBackpackItemsV2.class,
    PacketClanGoldAddV2.class,
    PacketValidBuildPositionV2.class,
    PacketChangeTextureV3.class,
    PacketGetContextMenu.class,
    PacketContextMenu.class,
    PacketBuildingInfoV4.class,
    PacketPlayerParameters.class,
    PacketRefreshBackpackItemsV3.class,
    PacketEnterShopV3.class,
    PacketWorld.class,
    PacketScavengeItem.class,
    PacketBackpackItemsV3.class,
    PacketUpdatePlayerLife.class,
    PacketPerkCooldown.class,
    PacketClientSettings.class,
    PacketPerks.class,
    PacketLearnPerk.class,
    PacketShowStateIcon.class,
    PacketEnablePerk.class,
    PacketLifeParameters.class,
    PacketContexPoint.class,
    PacketCraftItemV2.class,
    PacketPlaySoundFile.class,
    PacketCloudedMaps.class,
    NotUsed2.class,
    PacketMultiTrade.class,
    PacketMultiTradeOffer.class,
    PacketMultiTradeAccept.class,
    PacketAFKCheck.class,
    PacketAFKAnswer.class,
    PacketUpdateGround.class,
    PacketStartCastSpell.class,
    PacketEndCastSpell.class,
    PacketItemAction.class,
    PacketQuestPoint.class,
    PacketEntityInfoV2.class,
    PacketLabelColorV3.class,
    BigTile.class,
    PacketUpdateBigTiles.class,
    PacketAvailableBuildings.class,
    PacketBuildingInfoV5.class,
    PacketRefreshShopItems.class,
    ItemPriceCount.class,
    PacketManageShop.class,
    PacketHouseGold.class,
    PacketEntityDefinition.class,
    PacketItemDefinition.class,
    PacketCreateList.class,
    PacketShadows.class,
    float[].class,
    PacketPlayersList.class,
    PacketPlayerItemsAndInfo.class
  };

  /**
   * Describes a set of players: two string lists, an integer list, a map from names to float
   * arrays and a stats string. float[] is listed in packetTypes for that map.
   */
  public static class PacketPlayersList {
    public ArrayList<String> players;
    public ArrayList<String> status;
    public ArrayList<Integer> skins;
    public HashMap<String, float[]> colors;
    public String ourStats;

    public PacketPlayersList() {
    }

    /**
     * Fills only players from the argument. A null list throws NullPointerException at
     * players.size().
     */
    public PacketPlayersList(ArrayList<String> players) {
      this.players = players;
      // The size only presizes the new lists; status and skins start empty, and the caller must
      // add the entries.
      this.status = new ArrayList<>(players.size());
      this.skins = new ArrayList<>(players.size());
      // Colors and ourStats start as an empty map and an empty string rather than null, so a
      // reader can use them without a null check.
      this.colors = new HashMap<>();
      this.ourStats = "";
    }

  }

  /**
   * Carries a single boolean flag.
   */
  public static class PacketShadows {
    public boolean enable;

    public PacketShadows() {
    }


    public PacketShadows(boolean enable) {
      this.enable = enable;
    }
  }


  /**
   * Entity id is a boxed Integer and may be null, unlike the other numeric fields, which are
   * primitive ints.
   */
  public static class PacketCreateEntityV3 {
    public Integer entityId;
    public V2d position;
    public int life;
    public int speed;
    public String label;
    public int type;
    public int uniqueId;

    public PacketCreateEntityV3() {
    }

    /**
     * The argument order is entityId, type, position, life, speed, label, uniqueId, which differs
     * from the field order. The int arguments life, speed and uniqueId can be swapped without a
     * compile error.
     */
    public PacketCreateEntityV3(Integer entityId, int type, V2d position, int life, int speed, String label, int uniqueId) {
      this.entityId = entityId;
      this.position = position;
      this.life = life;
      this.speed = speed;
      this.label = label;
      this.type = type;
      this.uniqueId = uniqueId;
    }

  }

  /**
   * Links an entity to a target by their two uniqueIds and adds an integer missileType.
   */
  public static class PacketEntitySetTargetV3 {
    public int uniqueId;
    public int targetUniqueId;
    public int missileType;

    public PacketEntitySetTargetV3() {
    }

    public PacketEntitySetTargetV3(int uniqueId, int targetUniqueId, int missileType) {
      this.uniqueId = uniqueId;
      this.targetUniqueId = targetUniqueId;
      this.missileType = missileType;
    }

  }

  /**
   * Pairs an entity uniqueId with a new V2d position.
   */
  public static class PacketMoveEntityV2 {
    public int uniqueId;
    public V2d position;

    public PacketMoveEntityV2() {
    }

    public PacketMoveEntityV2(int uniqueId, V2d position) {
      this.uniqueId = uniqueId;
      this.position = position;
    }

  }

  /**
   * Names an entity by uniqueId; this class is listed in packetTypes near the top.
   */
  public static class PacketStopCastingSpell {
    public int uniqueId;

    public PacketStopCastingSpell() {

    }

    public PacketStopCastingSpell(int uniqueId) {
      this.uniqueId = uniqueId;
    }
  }

  /**
   * Carries a whole definition as one string.
   */
  public static class PacketEntityDefinition {
    public String definition;

    public PacketEntityDefinition() {

    }

    public PacketEntityDefinition(String definition) {
      this.definition = definition;
    }
  }

  /**
   * Has the same shape as PacketEntityDefinition, a single definition string.
   */
  public static class PacketItemDefinition {
    public String definition;

    public PacketItemDefinition() {

    }

    public PacketItemDefinition(String definition) {
      this.definition = definition;
    }
  }
}
