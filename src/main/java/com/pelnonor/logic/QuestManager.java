/*
 * Loads quest definitions from text files in a "quests" asset directory into static maps that
 * every instance shares, one keyed by quest id and one by file name. Constructing an instance
 * calls init, which reads every file once per process under a lock, until reset clears the maps.
 * Each line's first space-separated token picks the Quest setter that receives the remaining
 * tokens, and every line after an "id" line applies to that quest. When a file contains text
 * lines, a second pass reads its translated copies to add localized text to quests already
 * created.
 */
package com.pelnonor.logic;

import com.fenrivo.mmo.common.Sentence;
import com.solsadex.game.model.EntityManager;
import com.solsadex.game.model.FactorType;
import com.solsadex.game.util.FilesManager;
import com.fenrivo.mmo.common.util.IOUtil;
import com.solsadex.game.util.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class QuestManager {
	/**
	 * Static and shared by all instances. When two quests have the same id, the quest read later
	 * replaces the earlier one here.
	 */
	private static HashMap<Integer, Quest> questsById = new HashMap<Integer, Quest>();
	/**
	 * Holds, for each file, the quests created from it in file order.
	 */
	private static HashMap<String, ArrayList<Quest>> questsByFileName = new HashMap<String, ArrayList<Quest>>();
	/**
	 * Set to true by init after loading. reset sets it back to false so that the next constructed
	 * instance reloads the files.
	 */
	public static boolean loaded = false;
	/**
	 * Guards questItems and the loaded check-and-set in init.
	 */
	private static Object lock = new Object();
	/**
	 * Holds the numeric item uids named on needed_item lines; isQuestItem queries it.
	 */
	private static HashSet<Integer> questItems = new HashSet<Integer>();
	private EntityManager entityManager;
	private FilesManager filesManager;

	/**
	 * The translation pass in readQuests starts at index 1 and skips any entry equal to
	 * LogicGS.DEFAULT_LANG, so index 0 is never read as a translation.
	 */
	private List<Locale> loadLanguages;

	/**
	 * Loads the quests during construction unless an earlier instance already loaded them.
	 */
	public QuestManager(EntityManager entityManager, FilesManager filesManager, List<Locale> loadLanguages) {
		this.entityManager = entityManager;
		this.filesManager = filesManager;
		this.loadLanguages = loadLanguages;
		init();
	}

	/**
	 * Builds the language list as [DEFAULT_LANG, loadLanguage]. If loadLanguage equals the
	 * default, the translation pass skips it and only default text is loaded.
	 */
	public QuestManager(EntityManager entityManager, FilesManager filesManager, Locale loadLanguage) {
		this.entityManager = entityManager;
		this.filesManager = filesManager;
		this.loadLanguages = new ArrayList<Locale>();
		this.loadLanguages.add(LogicGS.DEFAULT_LANG);
		this.loadLanguages.add(loadLanguage);
		init();
	}

	/**
	 * Empties the shared maps. Any QuestManager constructed afterwards reloads every file, while
	 * existing instances keep using the same, now empty, maps.
	 */
	public void reset() {
		questsById.clear();
		questsByFileName.clear();
		synchronized (lock) {
			questItems.clear();
		}
		loaded = false;
	}

	/**
	 * Returns the map's live key set rather than a copy, so the result changes with later reset or
	 * loading.
	 */
	public Set<Integer> getAllQuestsIds() {
		return questsById.keySet();
	}

	/**
	 * The loaded check and its assignment happen under the same lock, so instances constructed
	 * concurrently load the files only once. The sorted id list is only logged.
	 */
	private void init() {
		synchronized (lock) {
			if (!loaded) {
				L.d(this, "load quests!");
				// readQuests opens each name under "quests/" and keys questsByFileName by the bare
				// name.
				String[] files = filesManager.dirList("quests");
				for (int i = 0; i < files.length; i++) {
					readQuests(files[i]);
				}
				ArrayList<Integer> usedIds = new ArrayList<Integer>(questsById.keySet());
				Collections.sort(usedIds);
				L.d(this, "quest used ids=" + usedIds);
			}
			loaded = true;
		}

	}

	/**
	 * Static, so it works without an instance. Returns true only for numeric uids taken from
	 * needed_item lines of files already loaded.
	 */
	public static boolean isQuestItem(int uid) {
		synchronized (lock) {
			return questItems.contains(uid);
		}
	}

	/**
	 * Parses one file in two passes: the default-language pass builds the quests, and the
	 * translation pass adds localized text to them. An IOException is logged and stops reading;
	 * quests parsed before the failure stay in the maps.
	 */
	private void readQuests(String fileName) {
		BufferedReader reader = null;
		try {
			InputStream is = filesManager.openAssetsInputStream("quests/" + fileName);
			// A null stream means the file name never enters questsByFileName.
			if (is != null) {
				reader = new BufferedReader(new InputStreamReader(is));
				String line = null;

				Quest quest = null;

				// Reading the same file name again appends to its existing list instead of
				// replacing it.
				ArrayList<Quest> quests = questsByFileName.get(fileName);
				if (quests == null) {
					quests = new ArrayList<Quest>();
				}
				questsByFileName.put(fileName, quests);
				// Any text keyword sets this flag, and only a flagged file gets a translation
				// pass.
				boolean writeLanguageFiles = false;
				while ((line = reader.readLine()) != null) {
					if (line.length() > 0) {
						// Splits on single spaces, so "needed_item 12 3" gives the keyword, uid 12
						// and count 3. Consecutive spaces produce empty tokens.
						String[] split = line.split(" ");
						if (split.length == 0) {
							continue;
						}
						// Starts a new quest. Every later keyword line modifies it until the next
						// id line.
						if (split[0].equals("id")) {
							int id = Integer.valueOf(split[1]);
							quest = new Quest(id, entityManager);
							quests.add(quest);
							quest.setNpcName(null);

							if (questsById.containsKey(id)) {
								L.d(this, "DUPLICATED QUEST!!!!!!" + id);
							}
							// A duplicate id is logged and then overwrites the old entry in
							// questsById, but both quests stay in their file lists.
							questsById.put(id, quest);
						} else if (split[0].equals("check") || split[0].equals("execute")) {
							// script block up to "end"; an "execute" line switches from the check part to the execute part
							String scriptCheck = split[0].equals("execute") ? null : "";
							String scriptExecute = split[0].equals("execute") ? "" : null;
							// Reads from the same reader, so the outer loop resumes after "end".
							// Empty lines are dropped, and any line starting with "end" or
							// "execute" acts as a marker. For example, "check", "a", "execute",
							// "b", "end" yields check "a\n" and execute "b\n"; a block opened by
							// "execute" leaves the check script null.
							while ((line = reader.readLine()) != null) {
								if (line.length() > 0) {
									if (line.startsWith("end")) {
										break;
									} else if (line.startsWith("execute")) {
										scriptExecute = "";
									} else if (scriptExecute == null) {
										scriptCheck += line + "\n";
									} else {
										scriptExecute += line + "\n";
									}
								}
							}
							quest.setScriptCheck(scriptCheck);
							quest.setScriptExecute(scriptExecute);
						} else if (split[0].equals("npc_name")) {
							writeLanguageFiles = true;
							String npcName = split[1];
						} else if (split[0].equals("finish")) {
							quest.addNeededQuest(Integer.valueOf(split[1]));
						} else if (split[0].equals("finish_any")) {
							if (split.length > 1) {
								// Takes colon-separated ids, so "finish_any 5:7" adds 5 and 7.
								// With no argument, nothing is added.
								String[] splitQuests = split[1].split(":");
								for (int i = 0; i < splitQuests.length; i++) {
									quest.addNeededAnyQuest(Integer.valueOf(splitQuests[i]));
								}
							}
						} else if (split[0].equals("needed_item")) {
							// The count defaults to 1 when there is no third token.
							int n = 1;
							if (split.length > 2) {
								n = Integer.valueOf(split[2]);
							}
							int uid = 0;
							// A leading digit marks a concrete uid, which is also recorded as a
							// quest item. Otherwise the token names an ItemType constant and is
							// stored as its negated ordinal, so ordinal 3 becomes -3.
							if (Character.isDigit(split[1].charAt(0))) {
								uid = Integer.valueOf(split[1]);
								questItems.add(uid);
							} else {
								uid = -ItemType.valueOf(split[1]).ordinal();
							}
							quest.addNeededItem(uid, n);
						} else if (split[0].equals("needed_item_return")) {
							int n = 1;
							if (split.length > 2) {
								n = Integer.valueOf(split[2]);
							}
							quest.addNeededItemReturn(Integer.valueOf(split[1]), n);
						} else if (split[0].equals("item")) {
							int amount = 1;
							if (split.length > 2) {
								amount = Integer.valueOf(split[2]);
							}
							// Adds the same id once per unit, so "item 40 3" adds 40 three times.
							for (int i = 0; i < amount; i++) {
								quest.addItem(Integer.valueOf(split[1]));
							}
						} else if (split[0].equals("class_item")) {
							int itemType = Integer.valueOf(split[1]);
							WeaponType wt = WeaponType.valueOf(split[2]);
							quest.addClassItem(wt, itemType);
						} else if (split[0].equals("chat_npc")) {
							writeLanguageFiles = true;
							// The text after the keyword becomes a default-language sentence. npc
							// lines pass false and me lines pass true.
							quest.addSentence(false, line.replace("chat_npc ", ""), LogicGS.DEFAULT_LANG);
						} else if (split[0].equals("mmo_chat_npc")) {
							// The mmo_ and rpg_ variants are kept only when LogicGS.gameType
							// matches, so one file can yield different dialogue for each game
							// type.
							if (LogicGS.gameType == GAME.MMO) {
								writeLanguageFiles = true;
								quest.addSentence(false, line.replace("mmo_chat_npc ", ""), LogicGS.DEFAULT_LANG);
							}
						} else if (split[0].equals("rpg_chat_npc")) {
							if (LogicGS.gameType == GAME.RPG) {
								writeLanguageFiles = true;
								quest.addSentence(false, line.replace("rpg_chat_npc ", ""), LogicGS.DEFAULT_LANG);
							}
						} else if (split[0].equals("chat_me")) {
							writeLanguageFiles = true;
							quest.addSentence(true, line.replace("chat_me ", ""), LogicGS.DEFAULT_LANG);
						} else if (split[0].equals("mmo_chat_me")) {
							if (LogicGS.gameType == GAME.MMO) {
								writeLanguageFiles = true;
								quest.addSentence(true, line.replace("mmo_chat_me ", ""), LogicGS.DEFAULT_LANG);
							}
						} else if (split[0].equals("rpg_chat_me")) {
							if (LogicGS.gameType == GAME.RPG) {
								writeLanguageFiles = true;
								quest.addSentence(true, line.replace("rpg_chat_me ", ""), LogicGS.DEFAULT_LANG);
							}
						} else if (split[0].equals("remove")) {
							quest.setRemove();
						} else if (split[0].equals("xp")) {
							quest.setXp(Integer.valueOf(split[1]));
						} else if (split[0].equals("gold")) {
							quest.setGold(Integer.valueOf(split[1]));
						} else if (split[0].equals("needed_gold")) {
							quest.setNeededGold(Integer.valueOf(split[1]));
						} else if (split[0].equals("quest_log")) {
							writeLanguageFiles = true;
							quest.setQuestLog(line.replace("quest_log ", ""), LogicGS.DEFAULT_LANG);
						} else if (split[0].equals("leaveteam")) {
							quest.setLeaveTeam(Integer.valueOf(split[1]));
						} else if (split[0].equals("follow")) {
							quest.setFollow(Integer.valueOf(split[1]));
						} else if (split[0].equals("create")) {
							int amount = 1;
							if (split.length > 2) {
								amount = Integer.valueOf(split[2]);
							}
							for (int i = 0; i < amount; i++) {
								quest.addCreateEntity(Integer.valueOf(split[1]));
							}

						} else if (split[0].equals("teleport")) {
							quest.setTeleport(split[1]);
						} else if (split[0].equals("kill")) {
							quest.addKill(Integer.valueOf(split[1]));
						} else if (split[0].equals("change_texture")) {
							// With no argument, the texture value is 1.
							if (split.length > 1) {
								quest.setChangeTexture(Integer.valueOf(split[1]));
							} else {
								quest.setChangeTexture(1);
							}
						} else if (split[0].equals("notification")) {
							writeLanguageFiles = true;
							quest.setNotification(line.replace("notification ", ""), LogicGS.DEFAULT_LANG);
						} else if (split[0].equals("attack")) {
							quest.setAttack();
						} else if (split[0].equals("repeatable")) {
							quest.setRepeatable();
						} else if (split[0].equals("change_factor")) {
							// Lines with fewer than three tokens are ignored. The factor name is
							// resolved through FactorType.getFactor.
							if (split.length > 2) {
								FactorType factor = FactorType.getFactor(split[1]);
								int hm = Integer.valueOf(split[2]);
								quest.getChangeFactors().put(factor, hm);
							}
						} else if (split[0].equals("reset_factors")) {
							quest.setResetFactors(true);
						} else if (split[0].equals("needed_level")) {
							quest.setNeededLevel(Integer.valueOf(split[1]));
						} else if (split[0].equals("needed_quest")) {
							quest.addNeededQuestNotFinish(Integer.valueOf(split[1]));
						} else if (split[0].equals("not_finished_quest")) {
							quest.addNotFinishedQuest(Integer.valueOf(split[1]));
						} else if (split[0].equals("craft")) {
							quest.setCrafting(split[1]);
						} else if (split[0].equals("jointeam")) {
							// A jointeam line with no argument still marks the quest, with an
							// empty item list.
							ArrayList<Integer> items = new ArrayList<Integer>();
							if (split.length > 1) {
								String[] splitItems = split[1].split(":");
								for (int i = 0; i < splitItems.length; i++) {
									items.add(Integer.valueOf(splitItems[i]));
								}
							}
							quest.setJoinTeamItems(items);
							quest.setJoinTeam();
						} else if (split[0].equals("needed_follower")) {
							quest.setNeededFollower(Integer.valueOf(split[1]));
						} else if (split[0].equals("only_mmo")) {
							quest.setOnlyMMO();
						} else if (split[0].equals("only_rpg")) {
							quest.setOnlyRpg();
						} else if (split[0].equals("start_kills")) {
							int entityId = Integer.valueOf(split[1]);
							int numKills = Integer.valueOf(split[2]);
							// Each start_kills or end_kills line replaces the map with a single
							// entry, so only the last such line per quest takes effect.
							HashMap<Integer, Integer> hm = new HashMap<Integer, Integer>();
							hm.put(entityId, numKills);
							quest.setStartKills(hm);
						} else if (split[0].equals("end_kills")) {
							int entityId = Integer.valueOf(split[1]);
							int numKills = Integer.valueOf(split[2]);
							HashMap<Integer, Integer> hm = new HashMap<Integer, Integer>();
							hm.put(entityId, numKills);
							quest.setEndKills(hm);
						} else if (split[0].equals("for_testers")) {
							quest.setForTesters();
						} else if (split[0].equals("daily")) {
							quest.setDaily();
						} else if (split[0].equals("play_sound")) {
							quest.setPlaySound(split[1]);
						} else if (split[0].equals("run_command")) {
							quest.setRunCommand(line.replace("run_command ", ""));
						} else {
							// Lines starting with // are comments. Any other unknown keyword is
							// logged with the file name, and parsing continues.
							if (!split[0].startsWith("//")) {
								L.d(this, fileName);
								L.d(this, "quest wrong line=" + split[0]);
							}
						}
					}
				}
				if (writeLanguageFiles) {
					// Only extra languages are read. The path joins TRANSLATIONS_DIR, the
					// language's file name, QUESTS_DIR and the same file name as the default file.
					for (int i = 1; i < loadLanguages.size(); i++) {
						Locale language = loadLanguages.get(i);
						if (language.equals(LogicGS.DEFAULT_LANG)) {
							continue;
						}
						BufferedReader localreader = null;
						try {
							InputStream localStream = filesManager.openAssetsInputStream(LogicGS.TRANSLATIONS_DIR + LogicGS.getLanguageFile(language) + "/" + LogicGS.QUESTS_DIR + fileName);
							if (localStream != null) {
								// Translation files are decoded as UTF-8, while the default file
								// uses the platform charset.
								int id = 0;
								localreader = new BufferedReader(new InputStreamReader(localStream, "UTF-8"));
								while ((line = localreader.readLine()) != null) {
									if (line.length() > 0) {
										String[] split = line.split(" ");
										if (split.length == 0) {
											continue;
										}
										// Switches to the quest loaded under that id. An id
										// missing from the default file leaves quest null, so its
										// lines are logged and skipped until the next id.
										if (split[0].equals("id")) {
											id = Integer.valueOf(split[1]);
											quest = questsById.get(id);
										} else if (quest == null) {
											L.d(this, "wtf = " + fileName + " lang=" + language);
										} else if (split[0].equals("chat_npc")) {
											quest.addSentence(false, line.replace("chat_npc ", ""), language);
										} else if (split[0].equals("mmo_chat_npc")) {
											if (LogicGS.gameType == GAME.MMO) {
												quest.addSentence(false, line.replace("mmo_chat_npc ", ""), language);
											}
										} else if (split[0].equals("rpg_chat_npc")) {
											if (LogicGS.gameType == GAME.RPG) {
												quest.addSentence(false, line.replace("rpg_chat_npc ", ""), language);
											}
										} else if (split[0].equals("chat_me")) {
											quest.addSentence(true, line.replace("chat_me ", ""), language);
										} else if (split[0].equals("quest_log")) {
											quest.setQuestLog(line.replace("quest_log ", ""), language);
										} else if (split[0].equals("mmo_chat_me")) {
											if (LogicGS.gameType == GAME.MMO) {
												quest.addSentence(true, line.replace("mmo_chat_me ", ""), language);
											}
										} else if (split[0].equals("rpg_chat_me")) {
											if (LogicGS.gameType == GAME.RPG) {
												quest.addSentence(true, line.replace("rpg_chat_me ", ""), language);
											}
										} else if (split[0].equals("notification")) {
											quest.setNotification(line.replace("notification ", ""), language);
										} else if (split[0].equals("finish")) {
										} else if (split[0].equals("xp")) {
										} else if (split[0].equals("item")) {
										} else if (split[0].equals("needed_item")) {
										} else if (split[0].equals("teleport")) {
										} else if (split[0].equals("repeatable")) {
										} else if (split[0].equals("needed_level")) {
										} else if (split[0].equals("needed_item_return")) {
										} else if (split[0].equals("needed_gold")) {
										} else if (split[0].equals("jointeam")) {
										} else if (split[0].equals("create")) {
										} else if (split[0].equals("gold")) {
										} else if (split[0].equals("reset_factors")) {
										} else if (split[0].equals("npc_name")) {
										} else if (split[0].equals("leaveteam")) {
										} else if (split[0].equals("change_texture")) {
										} else if (split[0].equals("needed_follower")) {
										} else if (split[0].equals("follow")) {
										} else if (split[0].equals("craft")) {
										} else if (split[0].equals("only_mmo")) {
										} else if (split[0].equals("only_rpg")) {
										} else if (split[0].equals("needed_quest")) {
										} else if (split[0].equals("remove")) {
										} else if (split[0].equals("class_item")) {
										} else if (split[0].equals("finish_any")) {
										} else if (split[0].equals("for_testers")) {
										} else if (split[0].equals("daily")) {
										} else if (split[0].equals("start_kills")) {
										} else if (split[0].equals("end_kills")) {
										} else if (split[0].equals("not_finished_quest")) {
										} else if (split[0].equals("play_sound")) {

										} else if (split[0].equals("run_command")) {
										} else {

											L.d(this, fileName + " lang " + LogicGS.getLanguageFile(language));
											L.d(this, "quest wrong line=" + split[0]);

										}
									}
								}
								// Checks only the last id read from the translation file. It logs
								// when the sentence counts differ from the default, or when the
								// translated quest log is identical to the default.
								if (questsById.containsKey(id)) {
									ArrayList<Sentence> localSentences = questsById.get(id).getSentences(language);
									ArrayList<Sentence> defaultSentences = questsById.get(id).getSentences(LogicGS.DEFAULT_LANG);
									if (localSentences != null && defaultSentences != null) {
										if (localSentences.size() != defaultSentences.size()) {
											L.d(this, "fucked " + id + " " + LogicGS.getLanguageFile(language) + "/" + LogicGS.QUESTS_DIR + fileName);
										}
									}
									String logLocal = questsById.get(id).getLog(language);
									String logDefault = questsById.get(id).getLog(LogicGS.DEFAULT_LANG);
									if (logDefault != null) {
										if (logLocal.equals(logDefault)) {
											L.d(this, "fucked quest log " + id + " " + LogicGS.getLanguageFile(language) + "/" + LogicGS.QUESTS_DIR + fileName);
										}
									}
								}
							}
						} catch (IOException e) {
							// An IOException here ends only this language's file; the loop
							// continues with the next language.
							e.printStackTrace();
							L.error(Quest.class, "exception", e);
						} finally {
							// Runs for every language whether or not reading succeeded.
							IOUtil.closeQuietly(localreader);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			L.error(Quest.class, "exception", e);
		} finally {
			IOUtil.closeQuietly(reader);
		}
	}

	/**
	 * Returns null for a file name that was never read or whose stream was null.
	 */
	public ArrayList<Quest> getQuests(String fileName) {
		return questsByFileName.get(fileName);
	}

	/**
	 * Returns null for an id that no loaded file defined.
	 */
	public Quest getQuest(int id) {
		return questsById.get(new Integer(id));
	}

	/**
	 * Reads under the same lock that init holds while writing.
	 */
	public boolean isLoaded() {
		synchronized (lock) {
			return loaded;
		}
	}
}
