/*
 * Holds one quest's definition: prerequisites on other quests, items, gold, level and follower,
 * and the effects of finishing it. Those effects include xp, gold, items and weapon-type items,
 * entities to create or kill, factor changes, team changes, teleport, sound and command. It also
 * holds localized dialogue, quest-log and notification text. A Quest is filled through add and set
 * calls after construction and then read through getters, and list and map getters hand out the
 * stored collections themselves. Localized lookups fall back to LogicGS.DEFAULT_LANG when the
 * requested locale has no entry. Optional Groovy check and execute scripts are compiled on first
 * request and cached.
 */
package com.pelnonor.logic;

import com.fenrivo.mmo.common.Sentence;
import com.solsadex.game.model.EntityManager;
import com.solsadex.game.model.FactorType;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.util.DelegatingScript;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.codehaus.groovy.control.CompilerConfiguration;

/**
 * Class that defines a quest.
 *
 */
public class Quest {

    private int id;
    private boolean attack;
    private ArrayList<Integer> neededQuests = new ArrayList<Integer>();
    private ArrayList<Integer> neededAnyQuests = new ArrayList<Integer>();
    private ArrayList<Integer> neededQuestsNotFinish = new ArrayList<Integer>();
    private ArrayList<Integer> notFinishedQuests = new ArrayList<Integer>();
    /**
     * Each entry pairs an item id with a count, and the same id added twice gives two separate
     * entries.
     */
    private ArrayList<ItemCount> neededItems = new ArrayList<ItemCount>();
    private ArrayList<ItemCount> neededItemsReturn = new ArrayList<ItemCount>();
    private int neededGold;
    private int gold;
    /**
     * Holds at most one item per weapon type, and a later addClassItem for the same type replaces
     * the earlier one.
     */
    private HashMap<WeaponType, Integer> classItems = new HashMap<WeaponType, Integer>();
    private ArrayList<Integer> items = new ArrayList<Integer>();
    /**
     * Sentences per locale, kept in the order addSentence was called for that locale.
     */
    private HashMap<Locale, ArrayList<Sentence>> sentences = new HashMap<Locale, ArrayList<Sentence>>();
    private ArrayList<Integer> createEntities = new ArrayList<Integer>();
    private ArrayList<Integer> killEntities = new ArrayList<Integer>();
    private String npcName;
    private int xp;
    private boolean remove;
    private boolean joinTeam;
    /**
     * Unlike most lists here, this one stays null until setJoinTeamItems is called.
     */
    private ArrayList<Integer> joinTeamItems;
    /**
     * Stays -1 until setLeaveTeam is called, and getLeaveTeam returns that -1.
     */
    private int leaveTeam = -1;
    private String crafting;
    private HashMap<Locale, String> questLog = new HashMap<Locale, String>();
    private HashMap<Locale, String> notification = new HashMap<Locale, String>();
    private HashMap<FactorType, Integer> changeFactors = new HashMap<FactorType, Integer>();
    private boolean repeatable = false;
    private String teleport;
    private boolean resetFactors = false;
    /**
     * neededLevel, neededFollower and follow all start at -1 and keep that value until their
     * setters run.
     */
    private int neededLevel = -1;
    private int neededFollower = -1;
    private int follow = -1;
    private boolean onlyMMO = false;
    private boolean onlyRpg = false;
    /**
     * Stays -1 until setChangeTexture is called.
     */
    private int textureChange = -1;
    /**
     * Both kill maps stay null until their setters store a map.
     */
    private HashMap<Integer, Integer> startKills;
    private HashMap<Integer, Integer> endKills;
    private boolean forTesters = false;
    private boolean daily = false;
    /**
     * The raw Groovy source text. Changing it after the first getQuestCheckScript or
     * getQuestExecuteScript call does not rebuild the cached script.
     */
    private String scriptCheck = null;
    private String scriptExecute = null;
    /**
     * Compiled forms of the two scripts, filled lazily by their getters.
     */
    private DelegatingScript checkScript;
    private DelegatingScript executeScript;
    private String playSound;
    private String runCommand;

    public Quest(int id, EntityManager entityManager) {
        this.id = id;
    }

    /**
     * Creates the locale's list on first use, so dialogue for a locale builds up in call order.
     */
    void addSentence(boolean my, String text, Locale lang) {
        if (!sentences.containsKey(lang)) {
            sentences.put(lang, new ArrayList<Sentence>());
        }
        sentences.get(lang).add(new Sentence(my, text));
    }

    /**
     * Falls back to the default locale's sentences, and returns null when neither locale has any.
     */
    public ArrayList<Sentence> getSentences(Locale lang) {
        ArrayList<Sentence> ret = sentences.get(lang);
        if (ret == null) {
            ret = sentences.get(LogicGS.DEFAULT_LANG);
        }
        return ret;
    }

    public void addCreateEntity(int id) {
        createEntities.add(id);
    }

    public ArrayList<Integer> getCreateEntities() {
        return createEntities;

    }

    public void setRemove() {
        remove = true;
    }

    public boolean hasRemove() {
        return remove;
    }

    public void setAttack() {
        attack = true;
    }

    public void addNeededItem(Integer id, int count) {
        neededItems.add(new ItemCount(id, count));
    }

    public ArrayList<ItemCount> getNeededItems() {
        return neededItems;
    }

    public void addNeededItemReturn(Integer id, int count) {
        neededItemsReturn.add(new ItemCount(id, count));
    }

    public ArrayList<ItemCount> getNeededItemsReturn() {
        return neededItemsReturn;
    }

    public void setXp(int xp) {
        this.xp = xp;
    }

    public int getXp() {
        return xp;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getGold() {
        return gold;
    }

    public void setNeededGold(int neededGold) {
        this.neededGold = neededGold;
    }

    public int getNeededGold() {
        return neededGold;
    }

    public void addNeededQuest(int id) {
        neededQuests.add(id);
    }

    public ArrayList<Integer> getNeededQuest() {
        return neededQuests;
    }

    public void addNeededAnyQuest(int id) {
        neededAnyQuests.add(id);
    }

    public ArrayList<Integer> getNeededAnyQuest() {
        return neededAnyQuests;
    }

    public void addItem(int id) {
        items.add(id);
    }

    public ArrayList<Integer> getItems() {
        return items;
    }

    /**
     * Replaces any item already set for this weapon type.
     */
    public void addClassItem(WeaponType weaponType, int id) {
        classItems.put(weaponType, id);
    }

    /**
     * Return item for weapon type
     */
    public Integer getClassItem(WeaponType weaponType) {
        return classItems.get(weaponType);
    }

    public void setQuestLog(String questLog, Locale lang) {
        this.questLog.put(lang, questLog);
    }

    public void setLeaveTeam(int id) {
        leaveTeam = id;
    }

    public int getLeaveTeam() {
        return leaveTeam;
    }

    public void setNeededFollower(int neededFollower) {
        this.neededFollower = neededFollower;
    }

    public int getNeededFollower() {
        return neededFollower;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public int getFollow() {
        return follow;
    }

    public void setCrafting(String crafting) {
        this.crafting = crafting;
    }

    public String getCrafting() {
        return crafting;
    }

    public void setNeededLevel(int neededLevel) {
        this.neededLevel = neededLevel;
    }

    public int getNeededLevel() {
        return neededLevel;
    }

    public void setNpcName(String npcName) {
        this.npcName = npcName;
    }

    public String getNpcName() {
        return npcName;
    }

    public void setRepeatable() {
        repeatable = true;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public void setNotification(String notification, Locale lang) {
        this.notification.put(lang, notification);
    }

    /**
     * Returns null when no notification was set in any locale, or when neither the requested nor
     * the default locale has one.
     */
    public String getNotification(Locale lang) {
        String s = null;
        if (!notification.isEmpty()) {
            s = notification.get(lang);
            if (s == null) {
                s = notification.get(LogicGS.DEFAULT_LANG);
            }
        }
        return s;
    }

    public void addKill(int id) {
        killEntities.add(id);
    }

    public ArrayList<Integer> getKills() {
        return killEntities;
    }

    public void setTeleport(String teleport) {
        this.teleport = teleport;
    }

    public String getTeleport() {
        return teleport;
    }

    public boolean isResetFactors() {
        return resetFactors;
    }

    public void setResetFactors(boolean resetFactors) {
        this.resetFactors = resetFactors;
    }

    public HashMap<FactorType, Integer> getChangeFactors() {
        return changeFactors;
    }

    /**
     * Stores the given map itself, so the caller's later changes to it show through
     * getChangeFactors.
     */
    public void setChangeFactors(HashMap<FactorType, Integer> changeFactors) {
        this.changeFactors = changeFactors;
    }

    public void setJoinTeam() {
        joinTeam = true;
    }

    public boolean hasJoinTeam() {
        return joinTeam;
    }

    /**
     * Uses the same lookup as getNotification: the requested locale, then the default, else null.
     */
    public String getLog(Locale lang) {
        String s = null;
        if (!questLog.isEmpty()) {
            s = questLog.get(lang);
            if (s == null) {
                s = questLog.get(LogicGS.DEFAULT_LANG);
            }
        }
        return s;
    }

    public int getId() {
        return id;
    }

    public boolean hasAttack() {
        return attack;
    }

    public void setJoinTeamItems(ArrayList<Integer> joinTeamItems) {
        this.joinTeamItems = joinTeamItems;
    }

    public ArrayList<Integer> getJoinTeamItems() {
        return joinTeamItems;
    }

    public void setOnlyMMO() {
        onlyMMO = true;
    }

    public boolean isOnlyMMO() {
        return onlyMMO;
    }

    public void setOnlyRpg() {
        onlyRpg = true;
    }

    public boolean isOnlyRpg() {
        return onlyRpg;
    }

    public int getTextureChange() {
        return textureChange;
    }

    /**
     * Sets the value that getTextureChange returns.
     */
    public void setChangeTexture(int textureNumber) {
        textureChange = textureNumber;
    }

    public void addNeededQuestNotFinish(int quest) {
        neededQuestsNotFinish.add(quest);
    }

    public ArrayList<Integer> getNeededQuestsNotFinish() {
        return neededQuestsNotFinish;
    }

    public HashMap<Integer, Integer> getStartKills() {
        return startKills;
    }

    public void setStartKills(HashMap<Integer, Integer> startKills) {
        this.startKills = startKills;
    }

    public HashMap<Integer, Integer> getEndKills() {
        return endKills;
    }

    public void setEndKills(HashMap<Integer, Integer> endKills) {
        this.endKills = endKills;
    }

    public boolean isForTesters() {
        return forTesters;
    }

    public void setForTesters() {
        this.forTesters = true;
    }

    public boolean isDaily() {
        return daily;
    }

    public void setDaily() {
        daily = true;
    }

    public String getScriptCheck() {
        return scriptCheck;
    }

    public void setScriptCheck(String scriptCheck) {
        this.scriptCheck = scriptCheck;
    }

    public String getScriptExecute() {
        return scriptExecute;
    }

    public void setScriptExecute(String scriptExecute) {
        this.scriptExecute = scriptExecute;
    }

    public void addNotFinishedQuest(int questId) {
        notFinishedQuests.add(questId);
    }

    public ArrayList<Integer> getNotFinishedQuests() {
        return notFinishedQuests;
    }

    /**
     * The first call compiles the check script source with DelegatingScript as base class, a new
     * shell on this class's loader and an empty Binding. Later calls return that same instance, so
     * a delegate set by one caller stays for the next.
     */
    public DelegatingScript getQuestCheckScript() {
        if (checkScript == null) {
            CompilerConfiguration c = new CompilerConfiguration();
            c.setScriptBaseClass(DelegatingScript.class.getName());
            GroovyShell shell = new GroovyShell(Quest.class.getClassLoader(), new Binding(), c);
            checkScript = (DelegatingScript) shell.parse(getScriptCheck());
        }
        return checkScript;
    }

    /**
     * Compiled and cached the same way as getQuestCheckScript, but from the execute script source.
     */
    public DelegatingScript getQuestExecuteScript() {
        if (executeScript == null) {
            CompilerConfiguration c = new CompilerConfiguration();
            c.setScriptBaseClass(DelegatingScript.class.getName());
            GroovyShell shell = new GroovyShell(Quest.class.getClassLoader(), new Binding(), c);
            executeScript = (DelegatingScript) shell.parse(getScriptExecute());
        }
        return executeScript;
    }

    public void setPlaySound(String soundName) {
        playSound = soundName;
    }

    public String getPlaySound() {
        return playSound;
    }

    public void setRunCommand(String runCommand) {
        this.runCommand = runCommand;
    }

    public String getRunCommand() {
        return runCommand;
    }
}
