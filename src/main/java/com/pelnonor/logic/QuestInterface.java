package com.pelnonor.logic;

import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;

/**
 * Access to quest functionality.
 *
 */
public interface QuestInterface {

    /**
     * Check if hero has given item
     *
     * @param id
     * @return
     */
    boolean hasItem(int id);

    /**
     * Get count of item
     *
     * @param id
     * @return
     */
    int countItem(int id);

    /**
     * Remove one item
     *
     * @param id
     */
    void removeItem(int id);

    /**
     * Add item to hero
     *
     * @param id
     */
    void addItem(int id);

    /**
     * Create entity on current map and position
     *
     * @param id
     */
    void createEntity(int id);

    /**
     * Finish quest and get rewards
     *
     * @param id
     */
    void finishQuest(int id);

    /**
     * Mark quest as finished
     *
     * @param id
     */
    void markQuestFinished(int id);

    /**
     * Remove items matching type and parameter
     */
    void removeItem(ItemType itemType, ItemParam itemParam, int itemParamVal);

    /**
     * Has items matching type and parameter
     */
    boolean hasItem(ItemType itemType, ItemParam itemParam, int itemParamVal);

    /**
     * Add xp to player and all active followers
     *
     * @param xp
     */
    void addXp(long xp);

    /**
     * Change factor by value
     */
    void changeFactor(String f, int value);

    /**
     * Get status
     */
    int getFactor(String f);

    /**
     * Factors are named by strings here, while Quest keys its factor changes by FactorType.
     */
    boolean hasFactor(String f);

    void follow(int id);

    public void playSound(String id);

    int getLevel();

    /**
     * Gold is handled as long here, while Quest stores gold amounts as int.
     */
    long getGold();

    void addGold(long value);

    /**
     * Get followers
     */
    ArrayList<Integer> getFollowers();

    /**
     * Teleport or load map for all players in multiplayer or map if in single
     * player
     */
    void teleport(String id);

    void resetQuest(int id);

    void unfollow(int id);

    void showNotification(String questName);

    void showNotification(String questName, String sound);

    WeaponType getWeaponType();

    void getParam(int value);

    boolean isQuestFinished(int id);

    /**
     * Returns other players as QuestInterface, so the same quest calls can be applied to them.
     */
    ArrayList<QuestInterface> getNearPlayers(int tileRange);

    boolean hasTile(byte tileType, byte layer, V2d offset);

    void runCommand(String command);
}
