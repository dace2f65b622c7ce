/*
 * Loads building metadata from a tab-separated asset list into a map keyed by building id, and
 * keeps the ids in file order in a list. For any language other than English, it then overlays
 * names and descriptions from a per-language translation file. Callers read entries through
 * getInfo, and getAvailableBuildings hands out the internal list itself.
 */
package com.solsadex.game;

import com.fenrivo.mmo.common.util.IOUtil;
import com.solsadex.game.util.L;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class BuildingDescription {

	private HashMap<Integer, BuildingInfo> buildings = new HashMap<Integer, BuildingInfo>();
	private ArrayList<Integer> availableBuildings = new ArrayList<Integer>();

	public BuildingDescription(GameContext ctx, String language) {
		BufferedReader br = null;
		BufferedReader translations = null;
		try {
			br = new BufferedReader(new InputStreamReader(ctx.getFilesManager().openAssetsInputStream("buildings.list"), "UTF-8")); //$NON-NLS-1$
			String strLine;
			while ((strLine = br.readLine()) != null) {
				// Each line holds the id, the texture number, then an optional name and
				// description; for example "4\t12\tTower" gives id 4, texture 12, name Tower and
				// an empty description. A duplicate id replaces the map entry but is added to the
				// list again.
				String[] line = strLine.split("\t");
				Integer buildingId = Integer.valueOf(line[0]);
				Integer textureNumber = Integer.valueOf(line[1]);
				String name = line.length > 2 ? line[2] : "";
				String desc = line.length > 3 ? line[3] : "";
				BuildingInfo info = new BuildingInfo();
				info.name = name;
				info.description = desc;
				info.textureNumber = textureNumber;
				buildings.put(buildingId, info);
				availableBuildings.add(buildingId);
			}

			// Translations are skipped for null, empty or "en". Otherwise the file is opened, and
			// its lines for ids not in the base list are ignored.
			if (language != null && !language.equals("en") && !language.equals("")) {
				translations = new BufferedReader(new InputStreamReader(ctx.getFilesManager().openAssetsInputStream("translations/buildings_" + language + ".list"), "UTF-8")); //$NON-NLS-1$
				while ((strLine = translations.readLine()) != null) {
					String[] line = strLine.split("\t");
					Integer id = Integer.valueOf(line[0]);
					BuildingInfo info = buildings.get(id);
					if (info != null) {
						String name = line[1];
						String desc = line[2];
						info.name = name;
						info.description = desc;
					}
				}
			}
		} catch (Exception e) {
			L.error(BuildingDescription.class, "Error loading buildings", e);
			e.printStackTrace();
		} finally {
			IOUtil.closeQuietly(br);
			IOUtil.closeQuietly(translations);
		}
	}

	public BuildingInfo getInfo(int id) {
		return buildings.get(id);
	}

	public ArrayList<Integer> getAvailableBuildings() {
		return availableBuildings;
	}

}
