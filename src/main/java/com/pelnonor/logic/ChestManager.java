/*
 * Loads the chest contents for one map from the tab-separated "chests.list" asset, keyed by the
 * full location string. Only lines whose location starts with mapName's two dot-separated fields
 * are kept, and callers can look up, list or add entries afterwards.
 */
package com.pelnonor.logic;

import com.solsadex.game.GameContext;
import com.fenrivo.mmo.common.util.IOUtil;
import com.solsadex.game.util.L;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

public class ChestManager {

	private HashMap<String, Integer> chests;


	public ChestManager(GameContext ctx, String mapName) {
		chests = new HashMap<String, Integer>();

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(ctx.getFilesManager().openAssetsInputStream("chests.list")));
			String strLine;
			while ((strLine = reader.readLine()) != null) {
				String[] line = strLine.split("\t");
				String location = line[0];
				String[] locationFields = location.split("\\.");
				// For example, location "a.b.3.4" belongs to map "a.b". A location with fewer than
				// two dot fields throws here and stops loading, keeping only the chests read
				// before it.
				if (mapName.equals(locationFields[0] + "." + locationFields[1])) {
					int itemId = Integer.valueOf(line[1]);
					chests.put(location, itemId);
				}
			}
		} catch (Exception e) {
			L.error(this, "Error loading chests", e);
			e.printStackTrace();
		} finally {
			IOUtil.closeQuietly(reader);
		}

	}

	public Integer getChestContent(String location) {
		return chests.get(location);
	}

	public HashMap<String, Integer> getAllChests() {
		// Returns the live map, so changes made by a caller show up in later lookups.
		return chests;
	}

	public void addChestContent(String location, int itemId) {
		chests.put(location, itemId);
	}

}
