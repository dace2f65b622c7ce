package com.pelnonor.logic;

import com.solsadex.game.util.FilesManager;
import com.fenrivo.mmo.common.util.IOUtil;
import com.solsadex.game.util.L;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Reads the items from the asset items.list, one item a line, fields separated by tabs:
 *
 * <pre>
 * id  texturePosition  TYPE  name  params  description  [outfit]
 * </pre>
 *
 * TYPE is an ItemType name. params are space-separated NAME:value pairs of ItemParam names and
 * whole numbers (e.g. "DAMAGE:3 SPEED:5 PRICE:20"), or "-" for none. outfit is optional. Empty
 * lines are skipped.
 *
 * For another language than English, translations/items_&lt;lang&gt;.list, if the assets have it,
 * replaces names and descriptions: "id  name  [description]", tab-separated.
 */
public class ItemLoader {

	private static final String TRANSLATIONS_FILE = "items_";

	private final FilesManager filesManager;
	private int lastItemId;

	public ItemLoader(FilesManager filesManager) {
		this.filesManager = filesManager;
	}

	/**
	 * The items by id. A line that cannot be read ends the loading; the items read before it are
	 * returned.
	 */
	public HashMap<Integer, Item> loadItems(String lang) {
		HashMap<Integer, Item> items = new HashMap<Integer, Item>();
		BufferedReader br = null;
		try {
			br = open(LogicGS.ITEMS_LIST_FILE);
			String strLine;
			while ((strLine = br.readLine()) != null) {
				if (strLine.trim().isEmpty()) {
					continue;
				}
				String[] line = strLine.split("\t");
				int id = Integer.parseInt(line[0]);
				HashMap<ItemParam, Integer> params = new HashMap<ItemParam, Integer>();
				if (!line[4].equals("-")) {
					for (String param : line[4].split(" ")) {
						String[] p = param.split(":");
						params.put(ItemParam.valueOf(p[0]), Integer.parseInt(p[1]));
					}
				}
				items.put(id, new Item(id, Integer.parseInt(line[1]), ItemType.valueOf(line[2]), line[3], params, line[5],
						line.length > 6 ? line[6] : null));
				lastItemId = Math.max(lastItemId, id);
			}
			IOUtil.closeQuietly(br);
			br = null;
			if (lang != null && !lang.equals("") && !lang.equals("en")) {
				br = open(LogicGS.TRANSLATIONS_DIR + TRANSLATIONS_FILE + lang + ".list");
				while (br != null && (strLine = br.readLine()) != null) {
					String[] line = strLine.split("\t");
					Item item = items.get(Integer.parseInt(line[0]));
					if (item != null) {
						item.setName(line[1]);
						if (line.length > 2) {
							item.setDescription(line[2]);
						}
					}
				}
			}
		} catch (Exception e) {
			L.error(this, "Error loading items", e);
		} finally {
			IOUtil.closeQuietly(br);
		}
		return items;
	}

	/**
	 * The highest item id the last loadItems read.
	 */
	public int getLastItemId() {
		return lastItemId;
	}

	/**
	 * Null when the assets have no such file.
	 */
	private BufferedReader open(String name) throws Exception {
		InputStream in = filesManager.openAssetsInputStream(name);
		return in == null ? null : new BufferedReader(new InputStreamReader(in, "UTF-8"));
	}
}
