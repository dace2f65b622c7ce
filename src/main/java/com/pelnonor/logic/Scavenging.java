/*
 * Reads the space-separated asset "scavenge.list" once, at construction, into lists of
 * ScavengedItem grouped by item id. getItem returns those lists directly. Any exception while
 * reading is logged and stops loading, keeping the rows parsed before it.
 */
package com.pelnonor.logic;

import com.solsadex.game.GameContext;
import com.fenrivo.mmo.common.util.IOUtil;
import com.solsadex.game.util.L;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class Scavenging {

    private HashMap<Integer, ArrayList<ScavengedItem>> items = new HashMap<Integer, ArrayList<ScavengedItem>>();
    private GameContext ctx;

    public Scavenging(GameContext ctx) {
        this.ctx = ctx;
        loadItems();
    }

    private void loadItems() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(ctx.getFilesManager().openAssetsInputStream("scavenge.list")));
            String strLine;

            while ((strLine = br.readLine()) != null) {
                // In an example row "7 40:a:10:b:5 3:2 4:1", 7 is the id, 40 the base chance, a=10
                // and b=5 the table chances, and 3:2 and 4:1 the element pairs.
                String[] line = strLine.split(" ");
                int id = Integer.parseInt(line[0]);
                String[] chanceStr = line[1].split(":");
                int chance = Integer.valueOf(chanceStr[0]);

                ScavengedItem item = new ScavengedItem();
                item.id = id;
                item.chance = chance;

                // Table name and chance pairs start after the base chance. An unpaired trailing
                // name throws an index exception, which ends loading.
                for (int i = 1; i < chanceStr.length; i += 2) {
                    String table = chanceStr[i];
                    int tableChance = Integer.valueOf(chanceStr[i + 1]);
                    item.chances.put(table, tableChance);
                }

                // Element pairs are taken from the third field on, and a repeated element key
                // keeps the last value.
                item.elements = new HashMap<Integer, Integer>();
                for (int i = 2; i < line.length; ++i) {
                    String[] et = line[i].split(":");
                    item.elements.put(Integer.valueOf(et[0]), Integer.valueOf(et[1]));
                }

                // Rows sharing an id collect in one list in file order instead of replacing each
                // other.
                ArrayList<ScavengedItem> scavengedItems = items.get(id);
                if (scavengedItems == null) {
                    scavengedItems = new ArrayList<ScavengedItem>();
                    items.put(id, scavengedItems);
                }
                scavengedItems.add(item);
            }
        } catch (Exception e) {
            L.error(this, "Error loading savage items", e);
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(br);
        }
    }

    /**
     * Returns null for an id with no scavenge rows.
     */
    public ArrayList<ScavengedItem> getItem(int itemId) {
        return items.get(itemId);
    }
}
