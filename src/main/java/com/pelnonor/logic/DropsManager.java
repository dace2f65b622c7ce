/*
 * Loads each entity's drop table from "drop.list" at construction and rolls it on request. A line
 * holds an entity id, a tab, then space-separated entries of the form probability:item with an
 * optional third field. getDropForEntity shuffles an entity's entries and tests each one against a
 * random roll below 1000 and against quest conditions, keeping at most one item per group letter.
 * getDropChancesForEntity reports the configured chance per stored item id.
 */
package com.pelnonor.logic;

import com.solsadex.game.GameContext;
import com.fenrivo.mmo.common.util.IOUtil;
import com.solsadex.game.util.L;
import com.solsadex.game.util.RandomGenerator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DropsManager {

	private ItemManager itemManager;

	private HashMap<Integer, ArrayList<Drop>> dropItems;

	public DropsManager(GameContext ctx, ItemManager itemManager) {
		this.itemManager = itemManager;
		dropItems = new HashMap<Integer, ArrayList<Drop>>();
		BufferedReader reader = null;
		String strLine = null;
		try {
			reader = new BufferedReader(new InputStreamReader(ctx.getFilesManager().openAssetsInputStream("drop.list")));
			while ((strLine = reader.readLine()) != null) {
				String[] fields = strLine.split("\t");
				int entityId = Integer.valueOf(fields[0]);
				// A repeated entity id replaces its earlier list.
				dropItems.put(entityId, new ArrayList<Drop>());
				String[] items = fields[1].split(" ");
				for (int i = 0; i < items.length; i++) {
					String[] pair = items[i].split(":");
					int probability = Integer.valueOf(pair[0]);
					int itemId;
					// An item written as digits is an item id. Otherwise it is an ItemType name,
					// stored as its negated ordinal. Ordinal 0 negates to 0, which is why ofType
					// below also marks type entries.
					if (Character.isDigit(pair[1].charAt(0)))
						itemId = Integer.valueOf(pair[1]);
					else
						itemId = -ItemType.valueOf(pair[1].toUpperCase()).ordinal();

					int finishedQuest = 0;
					int notFinishedQuest = 0;

					// In RPG mode, a probability below 10 is raised to 10. The probability is
					// compared against a roll below 1000 in getDropForEntity.
					if (LogicGS.gameType == GAME.RPG && probability < 10)
						probability = 10;

					Character group = null;
					// If the third field starts with a digit, it is "finished-notFinished" quest
					// ids, such as "12-15" or just "12". Otherwise its first character is a group
					// letter, such as "a".
					if (pair.length > 2) {
						String[] groupPair = pair[2].split("-");
						if (Character.isDigit(groupPair[0].charAt(0))) {
							finishedQuest = Integer.valueOf(groupPair[0]);
							if (groupPair.length > 1)
								notFinishedQuest = Integer.valueOf(groupPair[1]);
						} else
							group = groupPair[0].charAt(0);
					}
					Drop drop = new Drop(probability, itemId, finishedQuest, notFinishedQuest, group);
					drop.ofType = !Character.isDigit(pair[1].charAt(0));
					dropItems.get(entityId).add(drop);
				}
			}
		} catch (Exception e) {
			L.d(this, strLine);
			e.printStackTrace();
			L.error(this, "exception", e);
		} finally {
			IOUtil.closeQuietly(reader);
		}

	}

	public ArrayList<Integer> getDropForEntity(int entityId, ArrayList<Integer> finishedQuests) {
		ArrayList<Integer> drops = new ArrayList<Integer>();
		ArrayList<Character> groups = new ArrayList<Character>();
		L.d(this, "getDropForEntity");
		if (dropItems.containsKey(entityId)) {
			ArrayList<Drop> entityDrops = dropItems.get(entityId);

			// The shuffle reorders the stored list in place. This changes which entry of a group
			// is tried first, and also the order that getDropChancesForEntity sees.
			Collections.shuffle(entityDrops);
			for (int i = 0; i < entityDrops.size(); i++) {
				Drop drop = entityDrops.get(i);
				int itemId = drop.getItemId();
				// A type entry resolves to a random item of that type on every call, before the
				// duplicate and group checks.
				if (itemId < 0 || drop.ofType) {
					ItemType itemType = ItemType.values()[-itemId];
					Item item = itemManager.getRandomItem(itemType);
					itemId = item.getId();
				}
				// Duplicate item ids are allowed only when isAlphaOrOmega is true. The chance must
				// exceed RandomGenerator.nextInt(1000). A quest id of 0 or less means that
				// condition does not apply.
				if ((LogicGS.isAlphaOrOmega() || !drops.contains(itemId))
						&& drop.getChance() > RandomGenerator.nextInt(1000)
						&& (drop.getFinishedQuest() <= 0 || finishedQuests.contains(drop.getFinishedQuest()))
						&& (drop.getNotFinishedQuest() <= 0 || !finishedQuests.contains(drop.getNotFinishedQuest()))) {
					Character group = drop.getGroup();
					// The first passing entry of a group wins, and later entries with the same
					// letter are skipped.
					if (group == null || !groups.contains(group)) {
						drops.add(itemId);
						if (group != null)
							groups.add(group);
					}
				}
			}
			return drops;
		}
		return drops;
	}

	/**
	 * Uses the raw stored ids, so type entries appear under their negated ordinals. Only the first
	 * entry for each id counts, which depends on the order left by earlier shuffles.
	 */
	public HashMap<Integer, Integer> getDropChancesForEntity(int entityId) {
		HashMap<Integer, Integer> dropsChance = new HashMap<Integer, Integer>();
		ArrayList<Drop> entityDrops = dropItems.get(entityId);
		if (entityDrops != null) {
			for (int i = 0; i < entityDrops.size(); i++) {
				Drop drop = entityDrops.get(i);
				if (!dropsChance.containsKey(drop.getItemId()))
					dropsChance.put(drop.getItemId(), drop.getChance());
			}
			return dropsChance;
		}
		return dropsChance;
	}

	/**
	 * One parsed drop entry. ofType is set by the loader right after construction, not by the
	 * constructor.
	 */
	class Drop {
		private int chance;
		private int itemId;
		private int finishedQuest;
		private int notFinishedQuest;
		private Character group;
		private boolean ofType;

		public Drop(int chance, int itemId, int finishedQuest, int notFinishedQuest, Character group) {
			this.chance = chance;
			this.itemId = itemId;
			this.finishedQuest = finishedQuest;
			this.notFinishedQuest = notFinishedQuest;
			this.group = group;
		}

		public int getChance() {
			return chance;
		}

		public int getItemId() {
			return itemId;
		}

		public int getFinishedQuest() {
			return finishedQuest;
		}

		public int getNotFinishedQuest() {
			return notFinishedQuest;
		}

		public Character getGroup() {
			return group;
		}

	}
}
