/*
 * Builds a map from perk id to Perk by reading the tab-separated asset "skills.list". For any
 * language other than English, it then overwrites names and descriptions from a per-language
 * translation list. Each row of the main list gives id, one or more colon-separated parent ids,
 * view id, category name, level, an optional type with active and cooldown times, name and
 * description. Any exception in either pass is logged, and the map built so far is returned, so a
 * bad row ends loading early instead of failing the call.
 */
package com.pelnonor.logic;

import com.solsadex.game.util.FilesManager;
import com.fenrivo.mmo.common.util.IOUtil;
import com.solsadex.game.util.L;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class PerksLoader {

    private static final String SKILLS_LIST_FILE = "skills.list";

    /**
     * The returned map is never null. A failure partway through returns only the perks parsed
     * before it, with whatever translations were applied by then.
     */
    public static HashMap<Integer, Perk> loadSkills(FilesManager filesManager, String lang) {
        BufferedReader br = null;
        HashMap<Integer, Perk> perkById = new HashMap<Integer, Perk>();
        try {

            br = new BufferedReader(new InputStreamReader(filesManager.openAssetsInputStream(SKILLS_LIST_FILE)));

            String strLine;
            while ((strLine = br.readLine()) != null) {
                // Each row needs at least eight tab-separated fields. A shorter row throws an
                // index exception, which the outer catch logs, and reading stops there.
                String[] line = strLine.split("\t");
                int id = Integer.parseInt(line[0]);
                String parentStr = line[1];

                ArrayList<Integer> parentId = new ArrayList<Integer>();
                // A single parent such as "12" gives the list [12], while "12:15" gives [12, 15].
                // A non-numeric part throws and ends loading.
                if (!parentStr.contains(":")) {
                    parentId.add(Integer.parseInt(parentStr));
                } else {
                    String[] s = parentStr.split(":");
                    for (int i = 0; i < s.length; i++) {
                        parentId.add(Integer.parseInt(s[i]));
                    }
                }

                int viewId = Integer.parseInt(line[2]);
                String categoryName = line[3];
                int cooldownTime = -1;
                int activeTime = -1;

                // Only the ordinal of the PerkCategory constant is stored. The name is upper-cased
                // first, so matching ignores case, and an unknown name throws and ends loading.
                int category = PerkCategory.valueOf(categoryName.toUpperCase()).ordinal();
                int level = Integer.parseInt(line[4]);
                PerkType type = null;
                // Errors in the type column are swallowed, so an unknown or absent type leaves
                // type null instead of aborting the file. The times stay -1 unless they were
                // parsed before the failure.
                try {
                    String typeStr = line[5].toUpperCase();
                    // A typed value such as "X:30:120" gives activeTime 30 and cooldownTime 120,
                    // with the second part the active time and the third the cooldown.
                    if (typeStr.contains(":")) {
                        String[] c = typeStr.split(":");
                        typeStr = c[0];
                        activeTime = Integer.valueOf(c[1]);
                        cooldownTime = Integer.valueOf(c[2]);
                    }
                    type = PerkType.valueOf(typeStr);
                } catch (Exception e) {
                }
                String name = line[6];
                String description = line[7];
                boolean implemented = true;

                if (description.contains("#TODO")) {
                    implemented = false;
                }
                Perk perk = new Perk(id, parentId, viewId, category, level, type, name, description, cooldownTime, activeTime, implemented);
                // A repeated id replaces the earlier perk in the map.
                perkById.put(id, perk);
            }
            // A null, empty or "en" language returns the main list's text unchanged and skips the
            // translation file.
            if (lang == null || lang.equals("en") || lang.equals("")) {
                return perkById;
            }
            // The main reader is closed here because br is reassigned on the next line, and the
            // finally block closes only the last reader.
            IOUtil.closeQuietly(br);
            // A missing translation file throws, which is logged, and the perks keep the main
            // list's names and descriptions.
            br = new BufferedReader(new InputStreamReader(filesManager.openAssetsInputStream("translations/skills_" + lang + ".list")));
            while ((strLine = br.readLine()) != null) {
                String[] line = strLine.split("\t");
                int id = Integer.parseInt(line[0]);
                Perk perk = perkById.get(id);
                // Translation rows for ids absent from the main list are skipped.
                if (perk == null) {
                    continue;
                }
                String name = line[1];
                // The description column is optional, while the name in column two always replaces
                // the original.
                if (line.length > 2) {
                    String desc = line[2];
                    perk.setDescription(desc);
                }
                perk.setName(name);
            }
        } catch (Exception e) {
            L.error(PerksLoader.class, "Error loading skills", e);
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(br);
        }
        return perkById;
    }
}
