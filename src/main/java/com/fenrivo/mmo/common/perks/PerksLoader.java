package com.fenrivo.mmo.common.perks;

import com.fenrivo.mmo.common.util.FilesManager;
import com.fenrivo.mmo.common.util.IOUtil;
import com.fenrivo.mmo.common.util.L;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class PerksLoader {

    /**
     * Loads perks from the skills list asset (tab-separated: id, parents, viewId, category,
     * level, type, name, description) keyed by id, then overlays names and descriptions from
     * translations/skills_<lang>.list (id, name[, description]). A null, empty or "en" lang skips
     * the overlay; translation lines of unknown ids are ignored. A malformed line stops loading,
     * and the perks read before it are returned.
     */
    public static HashMap<Integer, Perk> loadSkills(FilesManager filesManager, String lang, String skillsFile) {
        HashMap<Integer, Perk> perkById = new HashMap<>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(filesManager.openAssetsInputStream(skillsFile), StandardCharsets.UTF_8));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                String[] line = strLine.split("\t");
                int id = Integer.parseInt(line[0]);
                perkById.put(id, new Perk(id, Integer.parseInt(line[2]), line[3], line[6], line[7]));
            }
            if (lang == null || lang.equals("en") || lang.equals("")) {
                return perkById;
            }
            br.close();
            br = new BufferedReader(new InputStreamReader(filesManager.openAssetsInputStream("translations/skills_" + lang + ".list"), StandardCharsets.UTF_8));
            while ((strLine = br.readLine()) != null) {
                String[] line = strLine.split("\t");
                Perk perk = perkById.get(Integer.parseInt(line[0]));
                if (perk != null) {
                    perk.translate(line[1], line.length > 2 ? line[2] : null);
                }
            }
        } catch (Exception e) {
            L.error("Error loading skills", e);
        } finally {
            IOUtil.closeQuietly(br);
        }
        return perkById;
    }
}
