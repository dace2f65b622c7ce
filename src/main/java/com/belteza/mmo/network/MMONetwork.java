/*
 * Defines the messages a KryoNet client and server exchange and registers each of them, along with
 * the shared value types they carry, with the endpoint's Kryo serializer. register is the only
 * method: it must run on every endpoint before any traffic. The order of its calls fixes the
 * numeric class IDs used on the wire, so both ends need the same list in the same order. Each
 * nested class is a plain data holder with public fields, a no-argument constructor for the
 * deserializer and usually a constructor that copies its arguments into the fields. Many V2
 * variants name an entity by an int uniqueId instead of a V2d position, and later variants widen
 * gold to long or replace fixed stat fields with integer lists.
 */
package com.belteza.mmo.network;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.EndPoint;
import com.fenrivo.mmo.common.network.ServerAddress;
import com.pelnonor.logic.CraftedItem;
import com.fenrivo.mmo.common.Sentence;
import com.pelnonor.logic.SkillLevel;
import com.pelnonor.logic.WeaponType;
import com.fenrivo.mmo.common.tiles.Tile;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.texture.Direction;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no instance state. It serves as the static registration entry point and as the enclosing
 * namespace for every packet type, so callers refer to messages as MMONetwork.PacketX.
 */
public class MMONetwork
{
    
    /**
     * Kryo gives each class the next free numeric ID in the order it is registered, and that ID is
     * what goes on the wire instead of the class name. Client and server must therefore both call
     * this with the same sequence, before any packet is sent or received. Reordering or removing a
     * line shifts the IDs of every class registered after it. Appending at the end keeps the
     * existing IDs. A class that is sent but never registered here cannot be encoded by ID.
     */
    public static void register(EndPoint endPoint)
    {
        // The endpoint owns a single Kryo instance that it uses both to write outgoing objects and
        // to read incoming ones. Registering on it once therefore covers both directions for this
        // connection side.
        Kryo kryo = endPoint.getKryo();
        // Many packets declare ArrayList fields, so the container class itself needs an ID. Its
        // Integer and String elements are among Kryo's built-in default registrations and need no
        // line here.
        kryo.register(ArrayList.class);
        // V2d, Direction, WeaponType, Sentence and ServerAddress appear as packet fields or list
        // elements. Kryo must know them just like the packets themselves, because nested objects
        // are written with their class ID as well.
        kryo.register(V2d.class);
        kryo.register(Direction.class);
        kryo.register(WeaponType.class);
        kryo.register(Sentence.class);
        kryo.register(ServerAddress.class);
        // Packet registrations start here. Their IDs follow on from the value types above, so
        // inserting a new value type before this point would renumber every packet below.
        kryo.register(PacketRequestInfo.class);
        kryo.register(PacketInformations.class);
        kryo.register(PacketLoginPacket.class);
        kryo.register(PacketStopEntity.class);
        kryo.register(PacketMoveHero.class);
        kryo.register(PacketAttackEntity.class);
        kryo.register(PacketAttackHero.class);
        kryo.register(PacketDeathEntity.class);
        kryo.register(PacketRemoveEntity.class);
        kryo.register(PacketChangeLife.class);
        kryo.register(PacketDropItems.class);
        kryo.register(PacketBackpackItems.class);
        kryo.register(PacketOpenBackpack.class);
        kryo.register(PacketAddToBackpack.class);
        kryo.register(PacketDropItem.class);
        kryo.register(PacketTakeOffItem.class);
        kryo.register(PacketPutOnItem.class);
        kryo.register(PacketDamageLevelPoint.class);
        kryo.register(PacketDexterityLevelPoint.class);
        kryo.register(PacketArmorLevelPoint.class);
        kryo.register(PacketEnterShop.class);
        kryo.register(PacketBuyItem.class);
        kryo.register(PacketSellItem.class);
        kryo.register(PacketChestEnter.class);
        kryo.register(PacketQuestReady.class);
        kryo.register(PacketConversation.class);
        kryo.register(PacketConversationFinished.class);
        kryo.register(PacketLogged.class);
        kryo.register(PacketChangeMap.class);
        kryo.register(PacketChatMsg.class);
        kryo.register(PacketEntitySetTarget.class);
        kryo.register(PacketHeroNextLevel.class);
        kryo.register(PacketPlayerSellItem.class);
        kryo.register(PacketPlayerBuyItem.class);
        kryo.register(PacketPlayerSoldItem.class);
        kryo.register(PacketNotification.class);
        kryo.register(PacketAddQuestLog.class);
        kryo.register(PacketRemoveQuestLog.class);
        kryo.register(PacketCastedSpell.class);
        kryo.register(PacketCastSpell.class);
        kryo.register(PacketChangedMana.class);
        kryo.register(PacketChangedMaxMana.class);
        kryo.register(PacketUseItem.class);
        kryo.register(PacketAddToolboxItem.class);
        kryo.register(PacketRemoveToolboxItem.class);
        kryo.register(PacketManaLevelPoint.class);
        kryo.register(PacketAuthorizationFailed.class);
        kryo.register(PacketSelectPVP.class);
        kryo.register(PacketBackpackSize.class);
        kryo.register(PacketClickedMapPoint.class);
        kryo.register(PacketProtocolVersion.class);
        kryo.register(PacketLabelColor.class);
        kryo.register(PacketClanName.class);
        kryo.register(PacketFriendRequest.class);
        kryo.register(PacketFriendRemove.class);
        kryo.register(PacketShowOnTheMap.class);
        kryo.register(PacketFriends.class);
        kryo.register(PacketGetPlayerItems.class);
        kryo.register(PacketPlayerItems.class);
        kryo.register(PacketUnSelectPVP.class);
        kryo.register(PacketChangeEntitySpeed.class);
        kryo.register(PacketCastingSpell.class);
        // ClanInfo is the payload type of PacketClan, registered on the next line. The relative
        // position of the two does not matter for encoding. Only the overall order has to match on
        // both ends.
        kryo.register(ClanInfo.class);
        kryo.register(PacketClan.class);
        kryo.register(PacketClanCreate.class);
        kryo.register(PacketClanMemberRankChange.class);
        kryo.register(PacketClanBuild.class);
        kryo.register(PacketClanGoldAdd.class);
        kryo.register(PacketClanBuildingRepair.class);
        kryo.register(PacketClanBuildingSell.class);
        kryo.register(PacketLevelChange.class);
        kryo.register(PacketClanBuildingUpgrade.class);
        kryo.register(PacketClanBuildingInfo.class);
        kryo.register(PacketUseSkill.class);
        kryo.register(PacketAvailableSkills.class);
        kryo.register(PacketSkillsReady.class);
        kryo.register(PacketConversationCancelled.class);
        kryo.register(PacketChatMsgColored.class);
        kryo.register(PacketStartWorking.class);
        kryo.register(PacketOpenCraft.class);
        // HashMap is the container used by PacketSkillsLevels further down. A class only has to be
        // registered somewhere in this method before traffic starts, not ahead of the packets that
        // use it.
        kryo.register(HashMap.class);
        // CraftedItem is the element type of PacketCraftList.craftedItems, so each list element is
        // written with this class's ID.
        kryo.register(CraftedItem.class);
        kryo.register(PacketCraftList.class);
        kryo.register(PacketCraftItem.class);
        kryo.register(PacketListClanBuildingItems.class);
        kryo.register(PacketClanBuildingItems.class);
        kryo.register(PacketAddClanBuildingItem.class);
        kryo.register(PacketRemoveClanBuildingItem.class);
        kryo.register(PacketCheckValidBuildPosition.class);
        kryo.register(PacketValidBuildPosition.class);
        kryo.register(PacketRefreshBackpackItems.class);
        // From here on, many entries are V2 or V3 variants of earlier packets. Both the old and
        // new variants stay registered so that their IDs, and those of everything after them, keep
        // their positions.
        kryo.register(PacketCreateEntityV2.class);
        kryo.register(PacketFollowerCommand.class);
        kryo.register(PacketGetInfo.class);
        kryo.register(PacketClanGold.class);
        kryo.register(PacketClanFullName.class);
        kryo.register(PacketClanMembers.class);
        kryo.register(PacketCurrentWeapon.class);
        kryo.register(PacketAvailableSkins.class);
        kryo.register(PacketBackpackCapacity.class);
        kryo.register(PacketUpdateEntityType.class);
        kryo.register(PacketBuildingInfo.class);
        kryo.register(PacketNewClanBuildingInfo.class);
        kryo.register(PacketUpgradeClanBuildingInfo.class);
        kryo.register(PacketUpdateClanAlly.class);
        kryo.register(PacketClanAllies.class);
        kryo.register(PacketTargetBuilding.class);
        kryo.register(PacketChangeTexture.class);
        kryo.register(PacketAddLevelPoints.class);
        // SkillLevel is the value type in PacketSkillsLevels.skills, registered on the next line.
        kryo.register(SkillLevel.class);
        kryo.register(PacketSkillsLevels.class);
        kryo.register(PacketGetSkills.class);
        kryo.register(PacketQuestLevel.class);
        kryo.register(PacketSpecialCharactersEntity.class);
        kryo.register(PacketEntitySetTargetV2.class);
        kryo.register(PacketCreateEntityV3.class);
        kryo.register(PacketEntitySetTargetV3.class);
        kryo.register(PacketMoveEntityV2.class);
        kryo.register(PacketStopEntityV2.class);
        kryo.register(PacketAttackEntityV2.class);
        kryo.register(PacketRemoveEntityV2.class);
        kryo.register(PacketDeathEntityV2.class);
        kryo.register(PacketChangeLifeV2.class);
        kryo.register(PacketChestEnterV2.class);
        kryo.register(PacketQuestReadyV2.class);
        kryo.register(PacketLabelColorV2.class);
        kryo.register(PacketClanNameV2.class);
        kryo.register(PacketUnSelectPVPV2.class);
        kryo.register(PacketChangeEntitySpeedV2.class);
        kryo.register(PacketCastingSpellV2.class);
        kryo.register(PacketLevelChangeV2.class);
        kryo.register(PacketStartWorkingV2.class);
        kryo.register(PacketListClanBuildingItemsV2.class);
        kryo.register(PacketGetInfoV2.class);
        kryo.register(PacketUpdateEntityTypeV2.class);
        kryo.register(PacketTargetBuildingV2.class);
        kryo.register(PacketChangeTextureV2.class);
        kryo.register(PacketQuestLevelV2.class);
        kryo.register(PacketSpecialCharactersEntityV2.class);
        kryo.register(PacketFollowerCommandV2.class);
        kryo.register(PacketBuildingInfoV2.class);
        kryo.register(PacketClanBuildingRepairV2.class);
        kryo.register(PacketClanBuildingSellV2.class);
        kryo.register(PacketClanBuildingUpgradeV2.class);
        kryo.register(PacketClanBuildingInfoV2.class);
        kryo.register(PacketUpgradeClanBuildingInfoV2.class);
        kryo.register(PacketOpenCraftV2.class);
        kryo.register(PacketCastedSpellV2.class);
        kryo.register(PacketOpenTrain.class);
        kryo.register(PacketRefreshShopItems.class);
        kryo.register(PacketPlayerStats.class);
        kryo.register(PacketGetPlayerStats.class);
        kryo.register(PacketMessageNotification.class);
        kryo.register(PacketClearGravepack.class);
        // Tile is the element type of PacketUpdateTails.tiles.
        kryo.register(Tile.class);
        kryo.register(PacketUpdateTails.class);
        kryo.register(PacketOutfit.class);
        kryo.register(PacketPutOnSecondWeapon.class);
        kryo.register(PacketTakeOffSecondWeapon.class);
        kryo.register(PacketSecondWeapon.class);
        kryo.register(PacketSwapWeapon.class);
        kryo.register(PacketCurrentAmmo.class);
        kryo.register(PacketBackpackItemsV2.class);
        kryo.register(PacketEnterShopV2.class);
        kryo.register(PacketRefreshBackpackItemsV2.class);
        kryo.register(PacketClanGoldAddV2.class);
        kryo.register(PacketBuildingInfoV3.class);
        kryo.register(PacketPlaySound.class);
        kryo.register(PacketChangeTextureV3.class);
        kryo.register(PacketGetContextMenu.class);
        kryo.register(PacketContextMenu.class);
        kryo.register(PacketOpenTrade.class);
        kryo.register(PacketPurchaseItem.class);
        kryo.register(PacketBuildingInfoV4.class);
        kryo.register(PacketPlayerParameters.class);
        kryo.register(PacketRefreshBackpackItemsV3.class);
        kryo.register(PacketEnterShopV3.class);
        kryo.register(PacketEntityInfo.class);
        kryo.register(PacketScavengeItem.class);
        kryo.register(PacketBackpackItemsV3.class);
        kryo.register(PacketUpdatePlayerLife.class);
        kryo.register(PacketPerkCooldown.class);
        kryo.register(PacketClientSettings.class);
        kryo.register(PacketPerks.class);
        kryo.register(PacketLearnPerk.class);
        kryo.register(PacketShowStateIcon.class);
        kryo.register(PacketEnablePerk.class);
        kryo.register(PacketLifeParameters.class);
        kryo.register(PacketContexPoint.class);
        kryo.register(PacketCraftItemV2.class);
        kryo.register(PacketPlaySoundFile.class);
        kryo.register(PacketPlayerSellItemV2.class);
        kryo.register(PacketPlayerSoldItemV2.class);
        kryo.register(PacketCloudedMaps.class);
        kryo.register(PacketShowAnimation.class);
        kryo.register(PacketMultiTrade.class);
        kryo.register(PacketMultiTradeOffer.class);
        kryo.register(PacketMultiTradeAccept.class);
        kryo.register(PacketAFKCheck.class);
        // This is the last registration, so this class currently holds the highest ID. New packet
        // classes appended after this line leave all existing IDs untouched, as long as both ends
        // add them in the same place.
        kryo.register(PacketAFKAnswer.class);
    }
    
    /**
     * Carries one free-text string. After the no-argument constructor, txt is null until the
     * deserializer or the caller sets it.
     */
    public static class PacketInformations {
        public String txt;
        
        /**
         * Kryo's default instantiation calls a no-argument constructor and then writes the fields
         * directly. Every packet class keeps one for this reason, and the other constructors never
         * run on the receiving side.
         */
        public PacketInformations() {
            
        }
        
        public PacketInformations(String txt) {
            this.txt = txt;
        }
    }
    
    /**
     * Bundles an id string and a pass string in one message. Both fields are null after the
     * no-argument constructor.
     */
    public static class PacketLoginPacket {
        public String id, pass;
        
        public PacketLoginPacket() {
            
        }
        
        /**
         * Copies the two strings as given. The constructor does not trim or check them.
         */
        public PacketLoginPacket(String id, String pass) {
            this.id = id;
            this.pass = pass;
        }
    }
    
    /**
     * Carries a single int selector. Its meaning is decided by the code that sends and handles it,
     * not by this class.
     */
    public static class PacketRequestInfo {
        public int requestType;
        
        public PacketRequestInfo() {
        }
        
        public PacketRequestInfo(int requestType) {
            this.requestType = requestType;
        }
    }
    
    /**
     * Names the entity to stop by its V2d position. PacketStopEntityV2 carries the same request
     * but names the entity by uniqueId.
     */
    public static class PacketStopEntity {
        public V2d position;
        
        public PacketStopEntity() {
        }
        
        public PacketStopEntity(V2d position) {
            this.position = position;
        }
    }
    
    /**
     * Holds only a Direction and no position, so the receiver applies it to whichever hero this
     * connection stands for.
     */
    public static class PacketMoveHero {
        public Direction direction;
        
        public PacketMoveHero() {
        }
        
        public PacketMoveHero(Direction direction) {
            this.direction = direction;
        }
    }
    
    /**
     * Combines a position, naming the attacker, with the Direction of the attack.
     * PacketAttackEntityV2 keeps the direction but swaps the position for a uniqueId.
     */
    public static class PacketAttackEntity {
        public V2d position;
        public Direction direction;
        
        public PacketAttackEntity() {
        }
        
        public PacketAttackEntity(V2d position, Direction direction) {
            this.position = position;
            this.direction = direction;
        }
    }

    /**
     * Has no fields. Receiving an instance of this class is the whole message.
     */
    public static class PacketAttackHero {
        public PacketAttackHero() {
        }
    }
    
    /**
     * Names the dying entity by position. PacketDeathEntityV2 names it by uniqueId instead.
     */
    public static class PacketDeathEntity {
        public V2d position;
        
        public PacketDeathEntity() {
        }
        
        public PacketDeathEntity(V2d position) {
            this.position = position;
        }
    }
    
    /**
     * Names the entity to remove by position. PacketRemoveEntityV2 names it by uniqueId instead.
     */
    public static class PacketRemoveEntity {
        public V2d position;
        
        public PacketRemoveEntity() {
        }
        
        public PacketRemoveEntity(V2d position) {
            this.position = position;
        }
    }

    /**
     * Pairs the position that names an entity with its new life value. PacketChangeLifeV2 carries
     * the same pair keyed by uniqueId.
     */
    public static class PacketChangeLife {
        public V2d position;
        public int life;
        
        public PacketChangeLife() {
        }
        
        public PacketChangeLife(V2d position, int life) {
            this.position = position;
            this.life = life;
        }
    }

    /**
     * Lists item ids as Integer values. The field starts as an empty list, so a packet built with
     * the no-argument constructor sends zero items rather than null.
     */
    public static class PacketDropItems {
        public ArrayList<Integer> items = new ArrayList<Integer>();
        
        public PacketDropItems() {
        }
        
        /**
         * Replaces the initial empty list with the argument. Passing null leaves the field null,
         * and Kryo then transmits null, not an empty list.
         */
        public PacketDropItems(ArrayList<Integer> items) {
            this.items = items;
        }
    }
    
    /**
     * Sends a full inventory and character snapshot in one message: two item lists, int gold and a
     * row of stats. PacketBackpackItemsV2 widens gold to long, and PacketBackpackItemsV3 folds the
     * combat stats into a list.
     */
    public static class PacketBackpackItems {
        public ArrayList<Integer> items = new ArrayList<Integer>();
        public ArrayList<Integer> unitItems = new ArrayList<Integer>();
        public int gold;
        /**
         * All ten stat values are plain ints. Any of them left unset by the no-argument path
         * arrives as 0.
         */
        public int level, xp, xpLevel, life, maxLife,dexterity,damage,armor, mana, levelPoints;
        public WeaponType weaponType;
        public PacketBackpackItems() {
            
        }
        
        /**
         * Parameter order differs from field order. weaponType comes fifth, and life and maxLife
         * come before xp and xpLevel. A caller passing (items, units, 50, 3, type, 80, 100, 10,
         * 40, ...) therefore sets life 80, maxLife 100, xp 10 and xpLevel 40. Swapping adjacent
         * ints compiles without error, so match names, not positions.
         */
        public PacketBackpackItems(ArrayList<Integer> items, ArrayList<Integer> unitItems, int gold, int level, WeaponType weaponType, int life, 
                int maxLife,int xp, int xpLevel,  int dexterity, int damage, int armor, int mana, int levelPoints) {
            this.items = items;
            this.unitItems = unitItems;
            this.gold = gold;
            this.level = level;
            this.xp = xp;
            this.xpLevel = xpLevel;
            this.life = life;
            this.maxLife = maxLife;
            this.weaponType = weaponType;
            this.dexterity = dexterity;
            this.damage = damage;
            this.armor = armor;
            this.mana = mana;
            this.levelPoints = levelPoints;
        }
    }
    
    /**
     * Has no fields. The message is the type itself.
     */
    public static class PacketOpenBackpack {
        public PacketOpenBackpack() {
        }
    }
    
    /**
     * Carries one int item id for adding to the backpack. The drop, take-off and put-on packets
     * below share the same single-id shape and differ only in their class.
     */
    public static class PacketAddToBackpack {
        public int itemId;
        public PacketAddToBackpack() {}
        public PacketAddToBackpack(int itemId) {
            this.itemId = itemId;
        }
    }
    
    /**
     * Carries the id of one item to drop. Contrast this with PacketDropItems above, which carries
     * a whole list.
     */
    public static class PacketDropItem {
        public int itemId;
        public PacketDropItem() {}
        public PacketDropItem(int itemId) {
            this.itemId = itemId;
        }
    }
    
    /**
     * Carries the id of the item to take off. The handler decides which slot it leaves.
     */
    public static class PacketTakeOffItem {
        public int itemId;
        public PacketTakeOffItem() {}
        public PacketTakeOffItem(int itemId) {
            this.itemId = itemId;
        }
    }
    
    /**
     * Carries the id of the item to put on. PacketPutOnSecondWeapon uses the same shape for the
     * second weapon slot.
     */
    public static class PacketPutOnItem {
        public int itemId;
        public PacketPutOnItem() {}
        public PacketPutOnItem(int itemId) {
            this.itemId = itemId;
        }
    }
    
    /**
     * Has no fields. Each of the four level-point classes here signals its stat purely through its
     * class, so adding a new stat needs a new class and a new registration.
     */
    public static class PacketDamageLevelPoint {
    }
    
    /**
     * Dexterity, armor and mana counterparts of PacketDamageLevelPoint. Like it, they carry no
     * data.
     */
    public static class PacketDexterityLevelPoint {}
    public static class PacketArmorLevelPoint {}
    public static class PacketManaLevelPoint {}
    
    /**
     * Opens a shop with the backpack contents, int gold, free backpack space, the shop stock and
     * two float price ratios. V2 changes only gold to long. V3 replaces both ratios with explicit
     * price lists.
     */
    public static class PacketEnterShop {
        public ArrayList<Integer> backpackItems;
        public int gold;
        public int backpackSpace;
        public ArrayList<Integer> shopItems;
        public float sellRatio;
        public float buyRatio;
        public PacketEnterShop() {}
        /**
         * Copies all six values as given. The ratios are not range-checked, and the lists are
         * stored by reference.
         */
        public PacketEnterShop(ArrayList<Integer> backpackItems, int gold, int backpackSpace, ArrayList<Integer> shopItems, float sellRatio, float buyRatio) {
            this.backpackItems = backpackItems;
            this.gold = gold;
            this.backpackSpace = backpackSpace;
            this.shopItems = shopItems;
            this.sellRatio = sellRatio;
            this.buyRatio = buyRatio;
        }
    }
    
    /**
     * Identical to PacketEnterShop except that gold is a long. Amounts above the int limit of
     * 2,147,483,647 fit here but would overflow the int version.
     */
    public static class PacketEnterShopV2 {
        public ArrayList<Integer> backpackItems;
        public long gold;
        public int backpackSpace;
        public ArrayList<Integer> shopItems;
        public float sellRatio;
        public float buyRatio;
        public PacketEnterShopV2() {}
        public PacketEnterShopV2(ArrayList<Integer> backpackItems, long gold, int backpackSpace, ArrayList<Integer> shopItems, float sellRatio, float buyRatio) {
            this.backpackItems = backpackItems;
            this.gold = gold;
            this.backpackSpace = backpackSpace;
            this.shopItems = shopItems;
            this.sellRatio = sellRatio;
            this.buyRatio = buyRatio;
        }
    }
    
    /**
     * Replaces sellRatio and buyRatio with two Integer lists, backpackPrices and shopPrices. The
     * constructor does not compare their sizes with backpackItems or shopItems.
     */
    public static class PacketEnterShopV3 {
        public ArrayList<Integer> backpackItems;
        public long gold;
        public int backpackSpace;
        public ArrayList<Integer> shopItems;
        public ArrayList<Integer> backpackPrices;
        public ArrayList<Integer> shopPrices;
        public PacketEnterShopV3() {}
        public PacketEnterShopV3(ArrayList<Integer> backpackItems, long gold, int backpackSpace, ArrayList<Integer> shopItems, ArrayList<Integer> backpackPrices, ArrayList<Integer> shopPrices) {
            this.backpackItems = backpackItems;
            this.gold = gold;
            this.backpackSpace = backpackSpace;
            this.shopItems = shopItems;
            this.backpackPrices = backpackPrices;
            this.shopPrices = shopPrices;
        }
    }
    
    /**
     * Carries one item id for a shop purchase. Any price is worked out on the handling side, since
     * the packet carries none.
     */
    public static class PacketBuyItem {
        public int itemId;
        public PacketBuyItem() {
        }
        
        public PacketBuyItem(int itemId) {
            this.itemId = itemId;
        }
    }
    
    /**
     * Carries one item id for a shop sale. Like PacketBuyItem, it has no price field.
     */
    public static class PacketSellItem {
        public int itemId;
        public PacketSellItem() {
        }
        
        public PacketSellItem(int itemId) {
            this.itemId = itemId;
        }
    }
    
    /**
     * Pairs a chest's position with its item id list. PacketChestEnterV2 uses a uniqueId in place
     * of the position.
     */
    public static class PacketChestEnter {
        public V2d position;
        public ArrayList<Integer> items;
        public PacketChestEnter() {
        }
        
        public PacketChestEnter(V2d position, ArrayList<Integer> items) {
            this.position = position;
            this.items = items;
        }
    }
    
    /**
     * Marks the entity at a position as quest-ready (true) or not (false). PacketQuestReadyV2 keys
     * the same flag by uniqueId.
     */
    public static class PacketQuestReady {
        public V2d position;
        public boolean ready;
        public PacketQuestReady() {
        }
        
        public PacketQuestReady(V2d position, boolean ready) {
            this.position = position;
            this.ready = ready;
        }
    }
    
    /**
     * Ships a whole conversation as a list of Sentence objects. Sentence is registered in register
     * so each element can be encoded.
     */
    public static class PacketConversation{
        public ArrayList<Sentence> sentences;
        public PacketConversation() {}
        public PacketConversation(ArrayList<Sentence> sentences) {
            this.sentences = sentences;
        }
    }
        
    /**
     * Both classes are field-less markers. The class alone tells a finished conversation from a
     * cancelled one.
     */
    public static class PacketConversationFinished {}
    public static class PacketConversationCancelled {}
    
    /**
     * Carries only a map name string, so the receiver learns which map it is on when this arrives.
     */
    public static class PacketLogged {
        public String mapName;
        public PacketLogged() {}
        public PacketLogged(String mapName) {
            this.mapName = mapName;
        }
    }
    
    /**
     * Pairs a ServerAddress with a map name. The constructor's sa parameter lands in
     * serverAddress.
     */
    public static class PacketChangeMap {
        public ServerAddress serverAddress;
        public String mapName;
        public PacketChangeMap() {}
        public PacketChangeMap(ServerAddress sa, String mapName) {
            this.serverAddress = sa;
            this.mapName = mapName;
        }
    }
    
    /**
     * Holds a message and an optional sender id. The one-argument constructor leaves id null, so
     * handlers that read id must allow for null.
     */
    public static class PacketChatMsg {
        public String msg;
        public String id;
        public PacketChatMsg() {}
        public PacketChatMsg(String msg) {
            this.msg = msg;
        }
        
        /**
         * Parameter order is id then msg, while the one-argument form takes msg alone. Passing
         * ("hi") and ("bob", "hi") therefore fill different fields.
         */
        public PacketChatMsg(String id, String msg) {
            this.id = id;
            this.msg = msg;
        }
    }
    
    /**
     * Adds an int color to the chat message fields. The one-argument constructor leaves id null
     * and color 0.
     */
    public static class PacketChatMsgColored {
        public String msg;
        public String id;
        public int color;
        public PacketChatMsgColored() {}
        public PacketChatMsgColored(String msg) {
            this.msg = msg;
        }
        
        public PacketChatMsgColored(String id, String msg, int color) {
            this.id = id;
            this.msg = msg;
            this.color = color;
        }
    }
    
    /**
     * Links two positions: the entity and its target. V2 adds a missileType int. V3 drops both
     * positions for uniqueId and targetUniqueId.
     */
    public static class PacketEntitySetTarget {
        public V2d entityPosition;
        public V2d targetPosition;
        public PacketEntitySetTarget() {}
        public PacketEntitySetTarget(V2d entityPosition, V2d targetPosition) {
            this.entityPosition = entityPosition;
            this.targetPosition = targetPosition;
        }
        
    }
    /**
     * Carries the new level number as one int.
     */
    public static class PacketHeroNextLevel {
        public int level;
        public PacketHeroNextLevel() {}
        public PacketHeroNextLevel(int level) {
            this.level = level;
        }
    }
       
    /**
     * Offers an item for sale with an int price. The constructor takes the hero string first, then
     * itemId, then itemPrice, which it stores in price. PacketPlayerSellItemV2 makes price a long.
     */
    public static class PacketPlayerSellItem {
        public int itemId;
        public int price;
        public String heroId;
        
        public PacketPlayerSellItem() {}
        public PacketPlayerSellItem(String hero,  int itemId, int itemPrice) {
            this.itemId = itemId;
            this.price = itemPrice;
            this.heroId = hero;
        }
    }
    
    /**
     * Same as PacketPlayerSellItem but with a long price, so a price such as 3,000,000,000 fits
     * without overflow.
     */
    public static class PacketPlayerSellItemV2 {
        public int itemId;
        public long price;
        public String heroId;
        
        public PacketPlayerSellItemV2() {}
        public PacketPlayerSellItemV2(String hero,  int itemId, long itemPrice) {
            this.itemId = itemId;
            this.price = itemPrice;
            this.heroId = hero;
        }
    }
    
    /**
     * Pairs a hero string with an item id, in that constructor order.
     */
    public static class PacketPlayerBuyItem {
        public String heroId;
        public int itemId;
        
        public PacketPlayerBuyItem() {}
        public PacketPlayerBuyItem(String hero, int itemId) {
            this.heroId = hero;
            this.itemId = itemId;
        }
    }
    
    /**
     * Reports a completed sale with an int itemPrice. PacketPlayerSoldItemV2 widens itemPrice to
     * long.
     */
    public static class PacketPlayerSoldItem {
        public int itemId;
        public int itemPrice;
        
        public PacketPlayerSoldItem() {}
        public PacketPlayerSoldItem(int itemId, int itemPrice) {
            this.itemId = itemId;
            this.itemPrice = itemPrice;
        }
    }
    
    /**
     * Long-priced counterpart of PacketPlayerSoldItem. Fields and constructor order are otherwise
     * the same.
     */
    public static class PacketPlayerSoldItemV2 {
        public int itemId;
        public long itemPrice;
        
        public PacketPlayerSoldItemV2() {}
        public PacketPlayerSoldItemV2(int itemId, long itemPrice) {
            this.itemId = itemId;
            this.itemPrice = itemPrice;
        }
    }
    
    /**
     * Carries one notification text string.
     */
    public static class PacketNotification {
        public String notification;
        public PacketNotification() {}
        public PacketNotification(String notification) {
            this.notification = notification;
        }
    }
    
    /**
     * Adds a quest log text under an int id. PacketRemoveQuestLog uses the same id to take an
     * entry back out.
     */
    public static class PacketAddQuestLog {
        public int id;
        public String log;
        public PacketAddQuestLog() {}
        public PacketAddQuestLog(int id, String log) {
            this.id = id; 
            this.log = log; 
        }
    }
    
    /**
     * Removes a quest log entry by the id given in PacketAddQuestLog. The class carries no text.
     */
    public static class PacketRemoveQuestLog {
        public int id;
        public PacketRemoveQuestLog() {}
        public PacketRemoveQuestLog(int id) {
            this.id = id; 
        }
    }
    
    /**
     * Describes a finished cast: an animation id, a time value and the position of the caster.
     * PacketCastedSpellV2 uses a uniqueId in place of the position.
     */
    public static class PacketCastedSpell {
        public int spellAnimationId;
        public int spellTime;
        public V2d position;
        public PacketCastedSpell() {}
        /**
         * The short parameter names spellAnimId and time map to spellAnimationId and spellTime.
         */
        public PacketCastedSpell(int spellAnimId, int time, V2d position) {
            this.spellAnimationId = spellAnimId;
            this.spellTime = time;
            this.position = position;
        }
    }
    
    public static class PacketCastedSpellV2 {
        public int spellAnimationId;
        public int spellTime;
        public int uniqueId;
        public PacketCastedSpellV2() {}
        public PacketCastedSpellV2(int spellAnimId, int time, int uniqueId) {
            this.spellAnimationId = spellAnimId;
            this.spellTime = time;
            this.uniqueId = uniqueId;
        }
    }
    
    /**
     * Carries only the id of the spell to cast. The caster is implied by the connection, since no
     * position or uniqueId is sent.
     */
    public static class PacketCastSpell {
        public int spellId;
        public PacketCastSpell() {}
        public PacketCastSpell(int spellId) {
            this.spellId = spellId;
        }
    }
    
    /**
     * Both mana packets carry one int each: the current mana value here, the maximum in
     * PacketChangedMaxMana.
     */
    public static class PacketChangedMana {
        public int mana;
        public PacketChangedMana() {}
        public PacketChangedMana(int mana) {
            this.mana = mana;
        }
    }
    
    public static class PacketChangedMaxMana {
        public int maxMana;
        public PacketChangedMaxMana() {}
        public PacketChangedMaxMana(int maxMana) {
            this.maxMana = maxMana;
        }
    }
    
    /**
     * Carries the id of the item to use.
     */
    public static class PacketUseItem {
        public int itemId;
        public PacketUseItem() {}
        public PacketUseItem(int itemId) {
            this.itemId = itemId;
        }
    }
    
    /**
     * The add and remove toolbox packets carry only an item id. Which action is meant is told by
     * the class.
     */
    public static class PacketAddToolboxItem {
        public int itemId;
        public PacketAddToolboxItem() {}
        public PacketAddToolboxItem(int itemId) {
            this.itemId = itemId;
        }
    }
     
    public static class PacketRemoveToolboxItem {
        public int itemId;
        public PacketRemoveToolboxItem() {}
        public PacketRemoveToolboxItem(int itemId) {
            this.itemId = itemId;
        }
    }
    
    /**
     * Has no fields. Its arrival alone signals the failure.
     */
    public static class PacketAuthorizationFailed {}
    
    /**
     * Pairs a player id string with a selected flag. Deselection by position or uniqueId uses
     * PacketUnSelectPVP and its V2 instead.
     */
    public static class PacketSelectPVP {
        public String id;
        public boolean selected;
        public PacketSelectPVP() {}
        public PacketSelectPVP(String id, boolean selected) {
            this.id = id;
            this.selected = selected;
        }
    }
    
    /**
     * Reports free backpack space, never negative when built with the second constructor.
     */
    public static class PacketBackpackSize {
        public int freeSpace;
        public PacketBackpackSize() {}
        public PacketBackpackSize(int freeSpace) {
            // Negative input is clamped to zero, so an argument of -3 stores 0 and an argument of
            // 5 stores 5. Kryo fills fields without calling this constructor, so the clamp holds
            // on the sender only, and a receiver reads whatever value was sent.
            this.freeSpace = freeSpace < 0 ? 0 : freeSpace; 
        }
    }
    
    /**
     * Carries one V2d, the map point that was clicked.
     */
    public static class PacketClickedMapPoint {
        public V2d mapPoint;
        public PacketClickedMapPoint() {}
        public PacketClickedMapPoint(V2d mapPoint) {
            this.mapPoint = mapPoint;
        }
    }
    
    /**
     * Carries a single int version number. The class itself does no comparison.
     */
    public static class PacketProtocolVersion {
        public int version;
        public PacketProtocolVersion() {}
        public PacketProtocolVersion(int version) {
            this.version = version;
        }
    }
    
    /**
     * Colors the label of the entity at a position. The constructor takes position first and color
     * second, the reverse of the field order. PacketLabelColorV2 keys the color by uniqueId.
     */
    public static class PacketLabelColor {
        public int color;
        public V2d position;
        public PacketLabelColor() {}
        public PacketLabelColor(V2d position, int color) {
            this.color = color;
            this.position = position;
        }
    }
    
    /**
     * Constructor order is uniqueId then color.
     */
    public static class PacketLabelColorV2 {
        public int color;
        public int uniqueId;
        public PacketLabelColorV2() {}
        public PacketLabelColorV2(int uniqueId, int color) {
            this.color = color;
            this.uniqueId = uniqueId;
        }
    }
    
    /**
     * Sets the clan name shown for the entity at a position. The constructor's clan parameter
     * becomes name. PacketClanNameV2 keys it by uniqueId.
     */
    public static class PacketClanName {
        public String name;
        public V2d position;
        public PacketClanName() {}
        public PacketClanName(V2d position, String clan) {
            this.name = clan;
            this.position = position;
        }
    }
    
    /**
     * Constructor order is uniqueId then clan, which is stored in name.
     */
    public static class PacketClanNameV2 {
        public String name;
        public int uniqueId;
        public PacketClanNameV2() {}
        public PacketClanNameV2(int uniqueId, String clan) {
            this.name = clan;
            this.uniqueId = uniqueId;
        }
    }
    
    /**
     * The request and remove friend packets each carry one user string. The class decides the
     * action.
     */
    public static class PacketFriendRequest {
        public String user;
        public PacketFriendRequest() {}
        public PacketFriendRequest(String user) {
            this.user = user;
        }
    }
    
    public static class PacketFriendRemove {
        public String user;
        public PacketFriendRemove() {}
        public PacketFriendRemove(String user) {
            this.user = user;
        }
    }
    
    /**
     * Asks for a labelled marker at a map position. The constructor's map parameter goes into
     * mapName, and type is an int the class does not interpret.
     */
    public static class PacketShowOnTheMap {
        public String label;
        public String mapName;
        public V2d position;
        public int type;
        
        public PacketShowOnTheMap() {}
        
        public PacketShowOnTheMap(String label, String map, V2d position, int type) {
            this.label = label;
            this.mapName = map;
            this.position = position;
            this.type = type;
        }
    }
    
    /**
     * Carries the friend list as plain strings. It is null after the no-argument constructor,
     * unlike the packets that pre-create empty lists.
     */
    public static class PacketFriends {
        public ArrayList<String> friends;
        public PacketFriends() {}
        public PacketFriends(ArrayList<String> friends) {
            this.friends = friends;
        }
    }
    
    /**
     * Asks for a user's items by name. PacketPlayerItems carries the answer as an id list.
     */
    public static class PacketGetPlayerItems {
        public String user;
        public PacketGetPlayerItems() {}
        public PacketGetPlayerItems(String user) {
            this.user = user;
        }
    }
    
    /**
     * Item ids as Integer values. The list is null when built with the no-argument constructor.
     */
    public static class PacketPlayerItems {
        public ArrayList<Integer> items;
        public PacketPlayerItems() {}
        public PacketPlayerItems(ArrayList<Integer> items) {
            this.items = items;
        }
    }
    
    /**
     * Clears PVP selection for the entity at a position. PacketUnSelectPVPV2 names it by uniqueId.
     */
    public static class PacketUnSelectPVP {
        public V2d position;
        public PacketUnSelectPVP() {}
        public PacketUnSelectPVP(V2d position) {
            this.position = position;
        }
    }
    
    public static class PacketUnSelectPVPV2 {
        public int uniqueId;
        public PacketUnSelectPVPV2() {}
        public PacketUnSelectPVPV2(int uniqueId) {
            this.uniqueId = uniqueId;
        }
    }
    
    /**
     * Sets a new int speed for the entity at a position. PacketChangeEntitySpeedV2 names the
     * entity by uniqueId.
     */
    public static class PacketChangeEntitySpeed {
        public V2d position;
        public int speed;
       
        public PacketChangeEntitySpeed(){}
        
        public PacketChangeEntitySpeed(V2d position, int speed) {
            this.position = position;
            this.speed = speed;
        }
    }
    
    public static class PacketChangeEntitySpeedV2 {
        public int uniqueId;
        public int speed;
       
        public PacketChangeEntitySpeedV2(){}
        
        public PacketChangeEntitySpeedV2(int uniqueId, int speed) {
            this.uniqueId = uniqueId;
            this.speed = speed;
        }
    }
    
    /**
     * Flags the entity at a position as casting. It carries no spell data, unlike
     * PacketCastedSpell. The V2 form keys the flag by uniqueId.
     */
    public static class PacketCastingSpell {
        public V2d position;
       
        public PacketCastingSpell(){}
        
        public PacketCastingSpell(V2d position) {
            this.position = position;
        }
    }
    
    public static class PacketCastingSpellV2 {
        public int uniqueId;
       
        public PacketCastingSpellV2(){}
        
        public PacketCastingSpellV2(int uniqueId) {
            this.uniqueId = uniqueId;
        }
    }
    
    /**
     * Wraps one ClanInfo object. ClanInfo is registered in register so the nested object can be
     * encoded.
     */
    public static class PacketClan {
        public ClanInfo clanInfo;
        public PacketClan(){}
        public PacketClan(ClanInfo clanInfo) {
            this.clanInfo = clanInfo;
        }
    }
    
    /**
     * Carries the short and full clan names, in that constructor order.
     */
    public static class PacketClanCreate {
        public String shortName;
        public String fullName;
        public PacketClanCreate(){}
        public PacketClanCreate(String shortName, String fullName) {
            this.shortName = shortName;
            this.fullName = fullName;
        }
    }
    
    /**
     * Pairs a member name with an int rank. The class does not limit the rank's range.
     */
    public static class PacketClanMemberRankChange {
        public String member;
        public int rank;
        
        public PacketClanMemberRankChange() {}
        
        public PacketClanMemberRankChange(String member, int rank) {
            this.member = member;
            this.rank = rank;
        }
    }
    
    /**
     * Asks to build the building type given by buildingId at a position.
     */
    public static class PacketClanBuild {
        public int buildingId;
        public V2d position;
        public PacketClanBuild(){}
        public PacketClanBuild(int buildingId, V2d position) {
            this.buildingId = buildingId;
            this.position = position;
        }
    }
    
    /**
     * Carries an int gold amount for the clan. PacketClanGoldAddV2 widens the amount to long.
     */
    public static class PacketClanGoldAdd {
        public int gold;
        public PacketClanGoldAdd(){}
        public PacketClanGoldAdd(int gold) {
            this.gold = gold;
        }
    }
    
    /**
     * Same as PacketClanGoldAdd but with long gold, so amounts past 2,147,483,647 are carried
     * whole.
     */
    public static class PacketClanGoldAddV2 {
        public long gold;
        public PacketClanGoldAddV2(){}
        public PacketClanGoldAddV2(long gold) {
            this.gold = gold;
        }
    }
    
    /**
     * Each clan building action (repair, sell, upgrade) comes in two forms: the plain one names
     * the building by position, the V2 one by uniqueId.
     */
    public static class PacketClanBuildingRepair {
        public V2d position;
        public PacketClanBuildingRepair(){}
        public PacketClanBuildingRepair(V2d position) {
            this.position = position;
        }
    }
    
    /**
     * uniqueId-keyed form of PacketClanBuildingRepair.
     */
    public static class PacketClanBuildingRepairV2 {
        public int uniqueId;
        public PacketClanBuildingRepairV2(){}
        public PacketClanBuildingRepairV2(int uniqueId) {
            this.uniqueId = uniqueId;
        }
    }
    
    /**
     * Position-keyed sell request. The V2 below uses a uniqueId.
     */
    public static class PacketClanBuildingSell {
        public V2d position;
        public PacketClanBuildingSell(){}
        public PacketClanBuildingSell(V2d position) {
            this.position = position;
        }
    }
    
    public static class PacketClanBuildingSellV2 {
        public int uniqueId;
        public PacketClanBuildingSellV2(){}
        public PacketClanBuildingSellV2(int uniqueId) {
            this.uniqueId = uniqueId;
        }
    }
    
    /**
     * Position-keyed upgrade request. The V2 below uses a uniqueId.
     */
    public static class PacketClanBuildingUpgrade {
        public V2d position;
        public PacketClanBuildingUpgrade(){}
        public PacketClanBuildingUpgrade(V2d position) {
            this.position = position;
        }
    }
    
    public static class PacketClanBuildingUpgradeV2 {
        public int uniqueId;
        public PacketClanBuildingUpgradeV2(){}
        public PacketClanBuildingUpgradeV2(int uniqueId) {
            this.uniqueId = uniqueId;
        }
    }
    
    /**
     * Reports the level of the entity at a position. PacketLevelChangeV2 keys the level by
     * uniqueId.
     */
    public static class PacketLevelChange {
        public V2d position;
        public int level;
        public PacketLevelChange(){}
        public PacketLevelChange(V2d position, int level) {
            this.position = position;
            this.level = level;
        }
    }
    
    public static class PacketLevelChangeV2 {
        public int uniqueId;
        public int level;
        public PacketLevelChangeV2(){}
        public PacketLevelChangeV2(int uniqueId, int level) {
            this.uniqueId = uniqueId;
            this.level = level;
        }
    }
    
    /**
     * Requests info for the clan building at a position. The data itself travels in the
     * PacketBuildingInfo family.
     */
    public static class PacketClanBuildingInfo {
        public V2d position;
        public PacketClanBuildingInfo(){}
        public PacketClanBuildingInfo(V2d position) {
            this.position = position;
        }
    }
    
    public static class PacketClanBuildingInfoV2 {
        public int uniqueId;
        public PacketClanBuildingInfoV2(){}
        public PacketClanBuildingInfoV2(int uniqueId) {
            this.uniqueId = uniqueId;
        }
    }
    
    /**
     * Carries the id of the skill to use.
     */
    public static class PacketUseSkill {
        public int skillId;
        public PacketUseSkill(){}
        public PacketUseSkill(int skillId) {
            this.skillId = skillId;
        }
    }
    
    /**
     * Lists skill ids as Integer values. The list is null after the no-argument constructor.
     */
    public static class PacketAvailableSkills {
        public ArrayList<Integer> availableSkills;
        public PacketAvailableSkills(){}
        public PacketAvailableSkills(ArrayList<Integer> availableSkills) {
            this.availableSkills = availableSkills;
        }
    }
    
    /**
     * Has no fields. Its arrival is the signal.
     */
    public static class PacketSkillsReady {}
    
    /**
     * Starts a work action for the entity at a position, with an int work type and a Direction.
     * PacketStartWorkingV2 uses a uniqueId in place of the position.
     */
    public static class PacketStartWorking {
        public V2d position;
        public int workType;
        public Direction direction;
        public PacketStartWorking() {}
        public PacketStartWorking(V2d position, int workType, Direction direction) {
            this.position = position;
            this.workType = workType;
            this.direction = direction;
        }
    }
    
    public static class PacketStartWorkingV2 {
        public int uniqueId;
        public int workType;
        public Direction direction;
        public PacketStartWorkingV2() {}
        public PacketStartWorkingV2(int uniqueId, int workType, Direction direction) {
            this.uniqueId = uniqueId;
            this.workType = workType;
            this.direction = direction;
        }
    }
    
    /**
     * Opens crafting at a position. PacketOpenCraftV2 uses a uniqueId instead.
     */
    public static class PacketOpenCraft {
        public V2d position;
        public PacketOpenCraft() {}
        public PacketOpenCraft(V2d position) {
            this.position = position;
        }
    }
    
    public static class PacketOpenCraftV2 {
        public int uniqueId;
        public PacketOpenCraftV2() {}
        public PacketOpenCraftV2(int uniqueId) {
            this.uniqueId = uniqueId;
        }
    }
    
    /**
     * Only backpackItems is pre-created as an empty list. craftedItems stays null after the
     * no-argument constructor.
     */
    public static class PacketCraftList {
        public ArrayList<Integer> backpackItems = new ArrayList<Integer>();
        public ArrayList<CraftedItem> craftedItems;
        
        public PacketCraftList() {}
        /**
         * Takes craftedItems first and backpackItems second, the reverse of the field order. Both
         * lists are stored by reference.
         */
        public PacketCraftList(ArrayList<CraftedItem> craftedItems, ArrayList<Integer> backpackItems) {
            this.craftedItems = craftedItems;
            this.backpackItems = backpackItems;
        }
    }
    
    /**
     * Carries one item id. PacketCraftItemV2 adds an int variant, which this version lacks.
     */
    public static class PacketCraftItem {
        public int itemId;
        public PacketCraftItem() {}
        public PacketCraftItem(int itemId) {
            this.itemId = itemId;
        }
    }
    
    /**
     * Pairs the item id with a variant number. Built with the no-argument constructor, variant
     * defaults to 0.
     */
    public static class PacketCraftItemV2 {
        public int itemId;
        public int variant;
        public PacketCraftItemV2() {}
        public PacketCraftItemV2(int itemId, int variant) {
            this.itemId = itemId;
            this.variant = variant;
        }
    }
    
    /**
     * Asks for the items stored in the clan building at a position. The V2 below names the
     * building by uniqueId.
     */
    public static class PacketListClanBuildingItems {
        public V2d position;
        
        public PacketListClanBuildingItems() {
            
        }
        
        public PacketListClanBuildingItems(V2d position) {
            this.position = position;
        }
    }
    
    public static class PacketListClanBuildingItemsV2 {
        public int uniqueId;
        
        public PacketListClanBuildingItemsV2() {
            
        }
        
        public PacketListClanBuildingItemsV2(int uniqueId) {
            this.uniqueId = uniqueId;
        }
    }
    
    /**
     * Sends the building's stored items, the backpack items and the building's maximum storage as
     * an int. The class does not check the stored list against that maximum.
     */
    public static class PacketClanBuildingItems {
        public ArrayList<Integer> items;
        public ArrayList<Integer> backpackItems;
        public int buildingMaxStorage;
        
        public PacketClanBuildingItems() {
            
        }
        
        public PacketClanBuildingItems(ArrayList<Integer> items,ArrayList<Integer> backpackItems, int buildingMaxStorage) {
            this.items = items;
            this.backpackItems = backpackItems;
            this.buildingMaxStorage = buildingMaxStorage;
        }
    }
    
    /**
     * The add and remove clan building item packets carry only an item id. The building is not
     * named in either.
     */
    public static class PacketAddClanBuildingItem {
        public int itemId;
        
        public PacketAddClanBuildingItem() {
            
        }
        
        public PacketAddClanBuildingItem(int itemId) {
            this.itemId = itemId;
        }
    }
    
    public static class PacketRemoveClanBuildingItem {
        public int itemId;
        
        public PacketRemoveClanBuildingItem() {
            
        }
        
        public PacketRemoveClanBuildingItem(int itemId) {
            this.itemId = itemId;
        }
    }
    
    /**
     * Refreshes backpack item ids and int gold. V2 widens gold to long, and V3 adds a prices list.
     */
    public static class PacketRefreshBackpackItems {
        public ArrayList<Integer> items = new ArrayList<Integer>();
        public int gold;
        public PacketRefreshBackpackItems() {}
        public PacketRefreshBackpackItems(ArrayList<Integer> items, int gold) {
            this.items = items;
            this.gold = gold;
        }
    }
    
    /**
     * Same as PacketRefreshBackpackItems but gold is a long.
     */
    public static class PacketRefreshBackpackItemsV2 {
        public ArrayList<Integer> items = new ArrayList<Integer>();
        public long gold;
        public PacketRefreshBackpackItemsV2() {}
        public PacketRefreshBackpackItemsV2(ArrayList<Integer> items, long gold) {
            this.items = items;
            this.gold = gold;
        }
    }
    
    /**
     * Adds an Integer prices list next to the items. Only items is pre-created, so prices stays
     * null after the no-argument constructor, and the constructor does not check that the two
     * sizes match.
     */
    public static class PacketRefreshBackpackItemsV3 {
        public ArrayList<Integer> items = new ArrayList<Integer>();
        public long gold;
        public ArrayList<Integer> prices;
        public PacketRefreshBackpackItemsV3() {}
        public PacketRefreshBackpackItemsV3(ArrayList<Integer> items, long gold, ArrayList<Integer> prices) {
            this.items = items;
            this.gold = gold;
            this.prices = prices;
        }
    }
    
    /**
     * Asks whether building type buildingId may go at a position. PacketValidBuildPosition carries
     * the boolean answer.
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
     * valid defaults to false when built with the no-argument constructor.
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
     * entityId is a boxed Integer, so unlike the int fields it can arrive as null. The constructor
     * takes type second, ahead of position, so the argument order is (entityId, type, position,
     * life, speed, label).
     */
    public static class PacketCreateEntityV2 {
        public Integer entityId;
        public V2d position;
        public int life;
        public int speed;
        public String label;
        public int type;
       
        public PacketCreateEntityV2(){}
        
        public PacketCreateEntityV2(Integer entityId, int type, V2d position, int life, int speed, String label) {
            this.entityId = entityId;
            this.position = position;
            this.life = life;
            this.speed = speed;
            this.label = label;
            this.type = type;
        }
    }
    
    /**
     * Extends PacketCreateEntityV2 with a uniqueId, passed last. That is the id the other V2
     * packets use to name this entity.
     */
    public static class PacketCreateEntityV3 {
        public Integer entityId;
        public V2d position;
        public int life;
        public int speed;
        public String label;
        public int type;
        public int uniqueId;
       
        public PacketCreateEntityV3(){}
        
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
     * Requests info about whatever is at a position. PacketGetInfoV2 names the target by uniqueId.
     */
    public static class PacketGetInfo {
        public V2d position;
        
        public PacketGetInfo() {
            
        }
        
        public PacketGetInfo(V2d position) {
            this.position = position;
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
     * Carries one int id and no position, unlike the other clan building info requests.
     */
    public static class PacketNewClanBuildingInfo {
        public int id;
        
        public PacketNewClanBuildingInfo() {
            
        }
        
        public PacketNewClanBuildingInfo(int id) {
            this.id = id;
        }
    }
    
    /**
     * Position-keyed request for upgrade info. The V2 below uses a uniqueId.
     */
    public static class PacketUpgradeClanBuildingInfo {
        public V2d position;
        
        public PacketUpgradeClanBuildingInfo() {
            
        }
        
        public PacketUpgradeClanBuildingInfo(V2d position) {
            this.position = position;
        }
    }
    
    public static class PacketUpgradeClanBuildingInfoV2 {
        public int uniqueId;
        
        public PacketUpgradeClanBuildingInfoV2() {
            
        }
        
        public PacketUpgradeClanBuildingInfoV2(int uniqueId) {
            this.uniqueId = uniqueId;
        }
    }

    
    /**
     * Pairs a clan name with a long gold total.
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
     * Pairs a clan's name with its full name string.
     */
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
     * Sends a clan's members and their ranks as two separate lists. The constructor does not check
     * that the two lists have the same length.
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
    
    /**
     * Carries one int weapon id. PacketSecondWeapon uses the same shape for the other slot.
     */
    public static class PacketCurrentWeapon {
        public int weaponId;
        
        public PacketCurrentWeapon() {
            
        }
        
        public PacketCurrentWeapon(int weaponId) {
            this.weaponId = weaponId;
        }
    }
    
    /**
     * Lists skin ids as Integer values.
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
     * Carries both total capacity and free space.
     */
    public static class PacketBackpackCapacity {
        public int capacity, freeSpace;
        
        public PacketBackpackCapacity() {
            
        }
        
        public PacketBackpackCapacity(int capacity, int freeSpace) {
            this.capacity = capacity;
            // Only freeSpace is clamped: (10, -2) stores capacity 10 and freeSpace 0, while a
            // negative capacity passes through unchanged. As with PacketBackpackSize, the clamp
            // runs only where this constructor is called.
            this.freeSpace = freeSpace < 0 ? 0 : freeSpace;
        }
    }
    
    /**
     * Sets a new int type for the entity at a position. PacketUpdateEntityTypeV2 keys it by
     * uniqueId.
     */
    public static class PacketUpdateEntityType {
        public V2d position;
        public int type;
        
        public PacketUpdateEntityType() {
            
        }
        
        public PacketUpdateEntityType(V2d position, int type) {
            this.position = position;
            this.type = type;
        }
    }
    
    public static class PacketUpdateEntityTypeV2 {
        public int uniqueId;
        public int type;
        
        public PacketUpdateEntityTypeV2() {
            
        }
        
        public PacketUpdateEntityTypeV2(int uniqueId, int type) {
            this.uniqueId = uniqueId;
            this.type = type;
        }
    }
    
    /**
     * Describes a building at a position: life and maxLife, damage, armor, dexterity, range,
     * price, plank and stone upgrade costs, and whether an upgrade applies.
     */
    public static class PacketBuildingInfo {
        public int id;
        public V2d position;
        public int life, maxLife;
        public int damage;
        public int armor;
        public int dexterity;
        public int range;
        public int price;
        public int upgradePlanks, upgradeStones;
        public boolean upgrade;
        
        public PacketBuildingInfo() {
            
        }
        
        /**
         * The upgPlanks and upgStones parameters go into upgradePlanks and upgradeStones. The
         * eleven ints are positional, so order must match exactly.
         */
        public PacketBuildingInfo(int id, V2d position, 
                                 int life, int maxLife,
                                 int damage, 
                                 int armor, 
                                 int dexterity, 
                                 int range, 
                                 int price,
                                 int upgPlanks, int upgStones,
                                 boolean upgrade) {
            this.id = id;
            this.position = position;
            this.life = life;
            this.maxLife = maxLife;
            this.damage = damage;
            this.armor = armor;
            this.dexterity = dexterity;
            this.range = range;
            this.price = price;
            this.upgradePlanks = upgPlanks;
            this.upgradeStones = upgStones;
            this.upgrade = upgrade;
        }
    }
    
    /**
     * Same fields as PacketBuildingInfo with a uniqueId in place of the position. The constructor
     * is in the same order otherwise.
     */
    public static class PacketBuildingInfoV2 {
        public int id;
        public int uniqueId;
        public int life, maxLife;
        public int damage;
        public int armor;
        public int dexterity;
        public int range;
        public int price;
        public int upgradePlanks, upgradeStones;
        public boolean upgrade;
        
        public PacketBuildingInfoV2() {
            
        }
        
        public PacketBuildingInfoV2(int id, int uniqueId, 
                                 int life, int maxLife,
                                 int damage, 
                                 int armor, 
                                 int dexterity, 
                                 int range, 
                                 int price,
                                 int upgPlanks, int upgStones,
                                 boolean upgrade) {
            this.id = id;
            this.uniqueId = uniqueId;
            this.life = life;
            this.maxLife = maxLife;
            this.damage = damage;
            this.armor = armor;
            this.dexterity = dexterity;
            this.range = range;
            this.price = price;
            this.upgradePlanks = upgPlanks;
            this.upgradeStones = upgStones;
            this.upgrade = upgrade;
        }
    }
    
    /**
     * Drops dexterity and range from V2 and adds a description string, passed just before the
     * upgrade flag.
     */
    public static class PacketBuildingInfoV3 {
        public int id;
        public int uniqueId;
        public int life, maxLife;
        public int damage;
        public int armor;
        public int price;
        public int upgradePlanks, upgradeStones;
        public String description;
        public boolean upgrade;
        
        public PacketBuildingInfoV3() {
            
        }
        
        public PacketBuildingInfoV3(int id, int uniqueId, 
                                 int life, int maxLife,
                                 int damage, 
                                 int armor, 
                                 int price,
                                 int upgPlanks, int upgStones,
                                 String description,
                                 boolean upgrade) {
            this.id = id;
            this.uniqueId = uniqueId;
            this.life = life;
            this.maxLife = maxLife;
            this.damage = damage;
            this.armor = armor;
            this.price = price;
            this.upgradePlanks = upgPlanks;
            this.upgradeStones = upgStones;
            this.description = description;
            this.upgrade = upgrade;
        }
    }
    
    /**
     * Replaces the named stat fields with two Integer lists, params and materials. The meaning of
     * each index is set by the code that builds and reads them.
     */
    public static class PacketBuildingInfoV4 {
        public int id;
        public int uniqueId;
        public ArrayList<Integer> params;
        public ArrayList<Integer> materials;
        public boolean upgrade;
        
        public PacketBuildingInfoV4() {
            
        }
        
        public PacketBuildingInfoV4(int id, int uniqueId, 
                                ArrayList<Integer> params,
                                ArrayList<Integer> materials,
                                boolean upgrade) {
            this.id = id;
            this.uniqueId = uniqueId;
            this.params = params;
            this.materials = materials;
            this.upgrade = upgrade;
        }
    }
    
    /**
     * Pairs a clan name with an ally flag. The constructor is the only code here that sets them.
     */
    public static class PacketUpdateClanAlly {
        String clanName;
        boolean ally;
        
        public PacketUpdateClanAlly(){
            
        }
        
        public PacketUpdateClanAlly(String clanName, boolean ally) {
            this.clanName = clanName;
            this.ally = ally;
        }
              
    }
    
    /**
     * Lists allied clan names. The list is null after the no-argument constructor.
     */
    public static class PacketClanAllies {
        public ArrayList<String> allies;
        
        public PacketClanAllies(){
        }
        
        public PacketClanAllies(ArrayList<String> allies) {
            this.allies = allies;
        }
    }
    
    /**
     * Marks the building at a position as selected or not. PacketTargetBuildingV2 keys it by
     * uniqueId.
     */
    public static class PacketTargetBuilding {
        public V2d position;
        public boolean selected;
        
        public PacketTargetBuilding() {
            
        }
        
        public PacketTargetBuilding(V2d position, boolean selected) {
            this.position = position;
            this.selected = selected;
        }
    }
    
    public static class PacketTargetBuildingV2 {
        public int uniqueId;
        public boolean selected;
        
        public PacketTargetBuildingV2() {
            
        }
        
        public PacketTargetBuildingV2(int uniqueId, boolean selected) {
            this.uniqueId = uniqueId;
            this.selected = selected;
        }
    }
    
     /**
      * Carries only the position of the entity whose texture changes. V2 uses a uniqueId, and V3
      * adds an explicit textureNumber.
      */
     public static class PacketChangeTexture {
        public V2d position;
        
        public PacketChangeTexture() {
            
        }
        
        public PacketChangeTexture(V2d position) {
            this.position = position;
        }
    }
    
    public static class PacketChangeTextureV2 {
        public int uniqueId;
        
        public PacketChangeTextureV2() {
            
        }
        
        public PacketChangeTextureV2(int uniqueId) {
            this.uniqueId = uniqueId;
        }
    }
    
    /**
     * Unlike the earlier texture packets, this one says which texture to use, through the
     * textureNumber int.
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
    
    /**
     * Pairs an int stat type with a number of points, where the older level-point packets used one
     * class per stat.
     */
    public static class PacketAddLevelPoints{
        public int type, points ;
        
        public PacketAddLevelPoints() {
            
        }
        
        public PacketAddLevelPoints(int type, int points) {
            this.type = type;
            this.points = points;
        }
    }
    
    /**
     * Has no fields. It is the request side of PacketSkillsLevels.
     */
    public static class PacketGetSkills {}
    
    /**
     * Both maps are keyed by Integer. skills maps to SkillLevel objects, and nextLevelXp maps to
     * Integer xp values. HashMap and SkillLevel are both registered so the maps can be encoded.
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
     * Position-keyed quest level packet. The V2 below uses a uniqueId.
     */
    public static class PacketQuestLevel {
        public V2d position;
        
        public PacketQuestLevel() {
            
        }
        
        public PacketQuestLevel(V2d position) {
            this.position = position;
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
    
    /**
     * Exists only in uniqueId form, with no position-keyed counterpart.
     */
    public static class PacketOpenTrain {
        public int uniqueId;
        
        public PacketOpenTrain() {
            
        }
        
        public PacketOpenTrain(int uniqueId) {
            this.uniqueId = uniqueId;
        }
    }
    
    /**
     * Pre-creates an empty items list and holds gold as a long.
     */
    public static class PacketOpenTrade {
        public ArrayList<Integer> items = new ArrayList<Integer>();
        public long gold;
        
        public PacketOpenTrade() {
        }
        
        public PacketOpenTrade(ArrayList<Integer> items, long gold) {
            this.items = items;
            this.gold = gold;
        }
    }
    
    /**
     * Uses a String itemId, unlike the int item ids in the other item packets.
     */
    public static class PacketPurchaseItem {
        public String itemId;
        
        public PacketPurchaseItem() {
            
        }
        
        public PacketPurchaseItem(String itemId) {
            this.itemId = itemId;
        }
    }
    
    /**
     * Pre-creates an empty items list, so the no-argument constructor sends zero shop items rather
     * than null.
     */
    public static class PacketRefreshShopItems {
        public ArrayList<Integer> items = new ArrayList<>();
        
        public PacketRefreshShopItems() {
            
        }
        
        public PacketRefreshShopItems(ArrayList<Integer> items) {
            this.items = items;
        }
    }
    
    /**
     * Sends stats as an Integer list. PacketGetPlayerStats names the player by an id string.
     */
    public static class PacketPlayerStats {
        public ArrayList<Integer> stats;
        
        public PacketPlayerStats() {
        }
        
        public PacketPlayerStats(ArrayList<Integer> stats) {
            this.stats = stats;
        }
    }
    
    public static class PacketGetPlayerStats {
        public String id;
        
        public PacketGetPlayerStats() {
        }
        
        public PacketGetPlayerStats(String id) {
            this.id = id;
        }
    }
    
    /**
     * Carries a single int count.
     */
    public static class PacketMessageNotification {
        public int count;
        
        public PacketMessageNotification() {
        }
        
        public PacketMessageNotification(int count) {
            this.count = count;
        }
    }
    
    /**
     * Has no fields. The class alone is the message.
     */
    public static class PacketClearGravepack {
        
        public PacketClearGravepack() {
        }
    }
    
    
    /**
     * Pairs the position of a larger tile block with the Tile objects inside it. The constructor
     * takes the position first, the reverse of the field order.
     */
    public static class PacketUpdateTails {
        public ArrayList<Tile> tiles = new ArrayList<Tile>();
        public V2d bigTilePosition;
        
        public PacketUpdateTails() {
            
        }
        
        public PacketUpdateTails(V2d bigTilePosition,ArrayList<Tile> tiles) {
            this.bigTilePosition = bigTilePosition;
            this.tiles = tiles;
        }
    }
    
    /**
     * Holds the outfit as one string plus the uniqueId it belongs to. A list-taking constructor
     * joins the parts, and a string-taking constructor stores a ready-made string.
     */
    public static class PacketOutfit {
        public int uniqueId;
        public String outfit;
        
        public PacketOutfit() {
            
        }
        
        // Joins the outfit parts with '$'
        public PacketOutfit(int uniqueId, ArrayList<String> outfit) {
            // Kryo sends only the joined string, so a receiver that needs the parts must split it
            // on '$' itself.
            this.uniqueId = uniqueId;
            // An empty list skips the loop and leaves outfit null, not an empty string.
            for(int i =0; i < outfit.size(); i++) {
                // The null check marks the first part, so no leading '$' is written. ["a", "b",
                // "c"] becomes "a$b$c". If the first part is itself null, the field stays null and
                // the next part starts the string.
                if(this.outfit == null) {
                    this.outfit = outfit.get(i);
                } else {
                    // String concatenation turns a null part here into the text "null". For
                    // example, ["a", null] gives "a$null".
                    this.outfit = this.outfit + "$" +outfit.get(i);
                }
            }
        }
        
        /**
         * Stores the string as given, with no joining or splitting.
         */
        public PacketOutfit(int uniqueId, String outfit) {
            this.uniqueId = uniqueId;
            this.outfit = outfit;
        }
    }
    
    /**
     * Attaches a specialCharacters string to the entity at a position. The V2 below keys it by
     * uniqueId.
     */
    public static class PacketSpecialCharactersEntity {
        public V2d position;
        public String specialCharacters;
        
        public PacketSpecialCharactersEntity() {
            
        }
        
        public PacketSpecialCharactersEntity(V2d position, String specialCharacters) {
            this.position = position;
            this.specialCharacters = specialCharacters;
        }
    }
    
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
    
    /**
     * The put-on and take-off second weapon packets each carry one item id.
     */
    public static class PacketPutOnSecondWeapon {
        public int itemId;
        public PacketPutOnSecondWeapon() {}
        public PacketPutOnSecondWeapon(int itemId) {
            this.itemId = itemId;
        }
    }
    
    public static class PacketTakeOffSecondWeapon {
        public int itemId;
        public PacketTakeOffSecondWeapon() {}
        public PacketTakeOffSecondWeapon(int itemId) {
            this.itemId = itemId;
        }
    }
    
    /**
     * Has no fields. The class alone is the message.
     */
    public static class PacketSwapWeapon {}
    
    public static class PacketSecondWeapon {
        public int weaponId;
        
        public PacketSecondWeapon() {
            
        }
        
        public PacketSecondWeapon(int weaponId) {
            this.weaponId = weaponId;
        }
    }
    
    /**
     * Carries one int ammo count.
     */
    public static class PacketCurrentAmmo {
        public int count;
        
        public PacketCurrentAmmo() {
            
        }
        
        public PacketCurrentAmmo(int count) {
            this.count = count;
        }
    }
    
    /**
     * Matches PacketBackpackItems field for field except that gold is a long. The constructor
     * keeps the same parameter order, with weaponType fifth and life ahead of xp.
     */
    public static class PacketBackpackItemsV2 {
        public ArrayList<Integer> items = new ArrayList<Integer>();
        public ArrayList<Integer> unitItems = new ArrayList<Integer>();
        public long gold;
        public int level, xp, xpLevel, life, maxLife, dexterity, damage, armor, mana, levelPoints;
        public WeaponType weaponType;
        public PacketBackpackItemsV2() {
            
        }
        
        public PacketBackpackItemsV2(ArrayList<Integer> items, ArrayList<Integer> unitItems, long gold, int level, WeaponType weaponType, int life, 
                int maxLife,int xp, int xpLevel,  int dexterity, int damage, int armor, int mana, int levelPoints) {
            this.items = items;
            this.unitItems = unitItems;
            this.gold = gold;
            this.level = level;
            this.xp = xp;
            this.xpLevel = xpLevel;
            this.life = life;
            this.maxLife = maxLife;
            this.weaponType = weaponType;
            this.dexterity = dexterity;
            this.damage = damage;
            this.armor = armor;
            this.mana = mana;
            this.levelPoints = levelPoints;
        }
    }
    
    /**
     * Drops dexterity, damage, armor and mana in favour of one atributes Integer list. The
     * constructor moves levelPoints ahead of that list and places both last. Only items and
     * unitItems are pre-created, so atributes is null after the no-argument constructor.
     */
    public static class PacketBackpackItemsV3 {
        public ArrayList<Integer> items = new ArrayList<Integer>();
        public ArrayList<Integer> unitItems = new ArrayList<Integer>();
        public long gold;
        public int level, xp, xpLevel, life, maxLife;
        public WeaponType weaponType;
        public ArrayList<Integer> atributes;
        public int levelPoints;
        public PacketBackpackItemsV3() {
            
        }
        
        public PacketBackpackItemsV3(ArrayList<Integer> items, ArrayList<Integer> unitItems, long gold, int level, WeaponType weaponType, int life, 
                int maxLife,int xp, int xpLevel, int levelPoints, ArrayList<Integer> atributes) {
            this.items = items;
            this.unitItems = unitItems;
            this.gold = gold;
            this.level = level;
            this.xp = xp;
            this.xpLevel = xpLevel;
            this.life = life;
            this.maxLife = maxLife;
            this.atributes = atributes;
            this.weaponType = weaponType;
            this.levelPoints = levelPoints;
        }
    }
    
    /**
     * Carries one int life value and names no entity.
     */
    public static class PacketUpdatePlayerLife {
        public int life;
        
        public PacketUpdatePlayerLife() {
            
        }
        
        public PacketUpdatePlayerLife(int life) {
            this.life = life;
        }
    }
    
    /**
     * Adds a missileType int to the two positions of PacketEntitySetTarget.
     */
    public static class PacketEntitySetTargetV2 {
        public V2d entityPosition;
        public V2d targetPosition;
        public int missileType;
        public PacketEntitySetTargetV2() {}
        public PacketEntitySetTargetV2(V2d entityPosition, V2d targetPosition, int missileType) {
            this.entityPosition = entityPosition;
            this.targetPosition = targetPosition;
            this.missileType = missileType;
        }
    }
    
    /**
     * Names both entity and target by uniqueId, with the missileType int kept from V2.
     */
    public static class PacketEntitySetTargetV3 {
        public int uniqueId;
        public int targetUniqueId;
        public int missileType;
        public PacketEntitySetTargetV3() {}
        public PacketEntitySetTargetV3(int uniqueId, int targetUniqueId, int missileType) {
            this.uniqueId = uniqueId;
            this.targetUniqueId = targetUniqueId;
            this.missileType = missileType;
        }
    }
    
    /**
     * Carries both a uniqueId and a position. Unlike the V1 packets, the position here is not what
     * identifies the entity.
     */
    public static class PacketMoveEntityV2 {
        public int uniqueId;
        public V2d position;
        public PacketMoveEntityV2() {}
        public PacketMoveEntityV2(int uniqueId, V2d position) {
            this.uniqueId = uniqueId;
            this.position = position;
        }
    }
    
    /**
     * uniqueId-keyed counterparts of the stop, attack, remove, death and life packets follow. Each
     * drops the V2d that named the entity in its V1 form.
     */
    public static class PacketStopEntityV2 {
        public int uniqueId;
        
        public PacketStopEntityV2() {
        }
        
        public PacketStopEntityV2(int uniqueId) {
            this.uniqueId = uniqueId;
        }
    }
    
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
    
    public static class PacketRemoveEntityV2 {
        public int uniqueId;
        
        public PacketRemoveEntityV2() {
        }
        
        public PacketRemoveEntityV2(int uniqueId) {
            this.uniqueId = uniqueId;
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
    
    /**
     * Names the chest by uniqueId and lists its item ids. The items list is null after the
     * no-argument constructor.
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
    
    /**
     * uniqueId-keyed form of PacketQuestReady.
     */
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
     * Sends an int command to the follower at a position. PacketFollowerCommandV2 names it by
     * uniqueId.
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
     * Carries an int id with a name and description string.
     */
    public static class PacketEntityInfo {
        public int id;
        public String name;
        public String description;
        
        public PacketEntityInfo() {
            
        }
        
        public PacketEntityInfo(int id, String name, String description) {
            this.id = id;
            this.name = name;
            this.description = description;
        }
    }
    
    /**
     * Carries one int item id.
     */
    public static class PacketScavengeItem {
        public int itemId;
        public PacketScavengeItem() {}
        public PacketScavengeItem(int itemId) {
            this.itemId = itemId;
        }
    }
    
    /**
     * Asks for a context menu for one entity by uniqueId. PacketContextMenu answers with an
     * Integer list for that uniqueId.
     */
    public static class PacketGetContextMenu {
        public int uniqueId;
        public PacketGetContextMenu() {}
        public PacketGetContextMenu(int uniqueId) {
            this.uniqueId = uniqueId;
        }
    }
    
    /**
     * The menu list is pre-created empty, and the constructor takes uniqueId first.
     */
    public static class PacketContextMenu {
        public ArrayList<Integer> menu = new ArrayList<Integer>();
        public int uniqueId;
        public PacketContextMenu() {}
        public PacketContextMenu(int uniqueId, ArrayList<Integer> menu) {
            this.uniqueId = uniqueId;
            this.menu = menu;
        }
    }
    
    /**
     * Same menu list as PacketContextMenu, but tied to a V2d position instead of a uniqueId.
     */
    public static class PacketContexPoint {
        public ArrayList<Integer> menu = new ArrayList<Integer>();
        public V2d position;
        public PacketContexPoint() {}
        public PacketContexPoint(V2d position, ArrayList<Integer> menu) {
            this.position = position;
            this.menu = menu;
        }
    }
    
    /**
     * Picks a sound by int id. PacketPlaySoundFile picks one by name string instead.
     */
    public static class PacketPlaySound {
        public int soundId;
        public PacketPlaySound() {}
        public PacketPlaySound(int soundId) {
            this.soundId = soundId;
        }
    }
    
    public static class PacketPlaySoundFile {
        public String soundName;
        public PacketPlaySoundFile() {}
        public PacketPlaySoundFile(String soundName) {
            this.soundName = soundName;
        }
    }
    
    /**
     * This class and the two below each carry one bare Integer list. Their index meanings are not
     * defined here, so sender and receiver must agree on them.
     */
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
    
    public static class PacketLifeParameters {
        public ArrayList<Integer> values;
        public PacketLifeParameters() {
        }
        public PacketLifeParameters(ArrayList<Integer> values) {
            this.values = values;
        }
    }
    
    /**
     * Pairs a perk id with an int time value.
     */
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
     * Sends known perks, free perk points and enabled perks. The constructor's points parameter
     * goes into perkPoints.
     */
    public static class PacketPerks {
        public ArrayList<Integer> perks;
        public int perkPoints;
        public ArrayList<Integer> enabledPerks;
        
        public PacketPerks() {
        }
        
        public PacketPerks(ArrayList<Integer> perks, int points, ArrayList<Integer> enabledPerks) {
            this.perks = perks;
            this.perkPoints = points;
            this.enabledPerks = enabledPerks;
        }
    }
    
    /**
     * The learn and enable perk packets carry only a perk id. The class tells which action is
     * meant.
     */
    public static class PacketLearnPerk {
        public int perkId;
        
        public PacketLearnPerk() {
        }
        
        public PacketLearnPerk(int perkId) {
            this.perkId = perkId;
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
    
    /**
     * Shows icon iconId over entity uniqueId for showTime. All three are ints, in that constructor
     * order.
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
    
    /**
     * Lists map names as strings. The list is null after the no-argument constructor.
     */
    public static class PacketCloudedMaps {
        public ArrayList<String> maps;
        public PacketCloudedMaps() {
            
        }
        
        public PacketCloudedMaps(ArrayList<String> maps) {
            this.maps = maps;
        }
    }
    
    /**
     * Names an animation by string and gives it an int time and two V2d positions, start then end,
     * in that constructor order.
     */
    public static class PacketShowAnimation {
        public String animationId;
        public int time;
        public V2d startPosition;
        public V2d endPosition;
        
        public PacketShowAnimation() {
            
        }
        
        public PacketShowAnimation(String animationId, int time, V2d startPosition, V2d endPosition) {
            this.animationId = animationId;
            this.time = time;
            this.startPosition = startPosition;
            this.endPosition = endPosition;
        }
        
    }
    
    /**
     * Sends the state of a trade with another player: that player's items and gold, our items and
     * gold, and the backpack items and gold. Gold amounts are longs.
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
        
        /**
         * bpItems and bpGoldAmount go into backpackItems and backpackGold. Three list-and-gold
         * pairs sit in a fixed order, so swapping two of them compiles silently.
         */
        public PacketMultiTrade(String player, ArrayList<Integer> playerItems, long playerGold, ArrayList<Integer> ourItems, long ourGold, ArrayList<Integer> bpItems, long bpGoldAmount) {
            this.player = player;
            this.playerItems = playerItems;
            this.playerGold = playerGold;
            this.ourItems = ourItems;
            this.ourGold = ourGold;
            this.backpackItems = bpItems;
            this.backpackGold = bpGoldAmount;
        }
        
    }
    
    /**
     * Carries the offered items as a single String, unlike the Integer lists elsewhere, plus a
     * long gold amount.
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
     * Pairs a player name with an accept or decline flag.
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
     * Carries one int seed. PacketAFKAnswer has the same single field.
     */
    public static class PacketAFKCheck {
        public int seed;
        public PacketAFKCheck() {
            
        }
        
        public PacketAFKCheck(int seed) {
            this.seed = seed;
        }
        
    }
    
    /**
     * Same single int seed field as PacketAFKCheck. The class does not compare the two.
     */
    public static class PacketAFKAnswer {
        public int seed;
        public PacketAFKAnswer() {
            
        }
        
        public PacketAFKAnswer(int seed) {
            this.seed = seed;
        }
        
    }
    
}
