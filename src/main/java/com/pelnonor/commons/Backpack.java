/*
 * Client-side model of a hero's inventory and stats: item ids, unit item ids, gold, life,
 * experience, attributes, capacity and a free-slot count. show and update overwrite most fields at
 * once from given values, while the small mutators adjust free space, gold and unit items between
 * those refreshes. Lists passed in are stored by reference, so caller and object share them.
 * freeSpace is kept as its own counter and is never recomputed from itemIds.
 */
package com.pelnonor.commons;

import com.pelnonor.logic.Item;
import com.pelnonor.logic.WeaponType;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;

public class Backpack {
    protected ArrayList<Integer> itemIds = new ArrayList<Integer>();
    protected ArrayList<Integer> unitItemIds = new ArrayList<Integer>();

    /**
     * Starts at -1 until setSecondWeapon is called.
     */
    protected int secondWeapon = -1;

    protected ArrayList<Integer> parameters;

    protected String userLogin;
    protected ArrayList<Integer> atributes;

    protected long gold;

    protected int capacity; // max possible capacity
    protected int page;
    protected int freeSpace;

    protected int level;
    protected int life;
    protected int maxLife;
    protected int xp;
    protected int xpLevel;
    protected int levelPoints;
    protected boolean woman;

    public void setCapacity(int capacity) {
        // page is reset to 0 on every capacity change; nothing else in this class changes it.
        this.page = 0;
        this.capacity = capacity;
    }

    public void setFreeSpace(int freeSpace) {
        this.freeSpace = freeSpace;
    }

    public void decreaseFreeSpace() {
        // No lower bound: at 0 this gives -1, and hasFreeSpace stays false until it climbs above
        // 0.
        freeSpace--;
    }

    public void increaseFreeSpace() {
        freeSpace++;
    }

    public boolean hasFreeSpace() {
        return freeSpace > 0;
    }

    public int getFreeSpace() {
        return freeSpace;
    }

    /**
     * Free space and gold change even when the id is absent, e.g. selling id 7 for 50 with no 7
     * held still adds a slot and 50 gold.
     */
    public void soldItem(int itemId, int itemPrice) {
        if (itemIds.contains(itemId)) {
            // Boxing selects remove(Object), dropping the first matching id; passing the int would
            // call remove(int index) instead.
            itemIds.remove(new Integer(itemId));
        }
        freeSpace++;
        gold += itemPrice;
    }

    public boolean isVisible() {
        return false;
    }

    /**
     * Refreshes stats without touching level, unit items, gender or login; itemIds takes the given
     * list itself.
     */
    public void update(ArrayList<Integer> items, int life, int maxLife, long gold, int xp, int xpLevel, ArrayList<Integer> atributes, int levelPoints) {
        itemIds = items;
        this.life = life;
        this.maxLife = maxLife;
        this.gold = gold;
        this.xp = xp;
        this.xpLevel = xpLevel;
        this.atributes = atributes;
        this.levelPoints = levelPoints;
    }

    /**
     * Copies state from its arguments; capacity, freeSpace, page and secondWeapon keep their
     * previous values.
     */
    public void show(V2d positionLeftTop, Tutorial tutorial, Gravepack gravepack, ArrayList<Integer> items, ArrayList<Integer> unitItems, long gold, WeaponType weaponType, int level, int life, int maxLife, int xp, int xpLevel, int levelPoints, boolean woman, String userLogin, ArrayList<Integer> atributes) {
        this.level = level;
        this.life = life;
        this.maxLife = maxLife;
        this.xp = xp;
        this.xpLevel = xpLevel;
        this.gold = gold;
        itemIds = items;
        unitItemIds = unitItems;
        this.atributes = atributes;
        this.levelPoints = levelPoints;
        this.woman = woman;
        this.userLogin = userLogin;
    }

    public ArrayList<Integer> getItems() {
        return itemIds;
    }

    public ArrayList<Integer> getUnitItems() {
        return unitItemIds;
    }

    public long getGold() {
        return gold;
    }

    public void setGold(long gold) {
        this.gold = gold;
    }

    public int getCapacity() {
        return capacity;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public int getSecondWeapon() {
        return secondWeapon;
    }

    public void setSecondWeapon(int id) {
        this.secondWeapon = id;
    }

    public int getLevelPoints() {
        return levelPoints;
    }

    public void setLevelPoints(int levelPoints) {
        this.levelPoints = levelPoints;
    }

    public int getMaxLife() {
        return maxLife;
    }

    public int getLife() {
        return life;
    }

    public void updateParameters(ArrayList<Integer> parameters) {
        this.parameters = parameters;
    }

    public ArrayList<Integer> getParameters() {
        return this.parameters;
    }

    public int getXp() {
        return xp;
    }

    public int getXpLevel() {
        return xpLevel;
    }

    public void addUnitItem(Item item) {
        // No duplicate check, so adding the same item twice stores its id twice.
        unitItemIds.add(item.getId());
    }

    public void removeUnitItem(Item item) {
        // Boxed for the same reason as in soldItem; only the first matching id is removed.
        unitItemIds.remove(new Integer(item.getId()));
    }
    
    public ArrayList<Integer> getAtributes(){
        return atributes;
    }
    
    public void setItems(ArrayList<Integer> backpackItems){
    	this.itemIds = backpackItems;
    }
}
