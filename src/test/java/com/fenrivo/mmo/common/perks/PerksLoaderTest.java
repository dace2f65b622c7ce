/*
 * Loads perks through PerksLoader.loadSkills from a FilesManager that serves in-memory assets by
 * name. A skills list line has tab-separated fields, and a translations file per language replaces
 * names by perk id. The tests check the parsed fields and the Polish name. With no "en"
 * translation asset the list's own names stay, and a malformed line stops loading.
 */
package com.fenrivo.mmo.common.perks;

import static org.junit.Assert.assertEquals;

import com.fenrivo.mmo.common.util.FilesManager;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class PerksLoaderTest {

    private final HashMap<String, String> assets = new HashMap<>();

    private final FilesManager files = new FilesManager() {
        public void init(String name) {
        }

        public String readSetting(String key, String def) {
            return def;
        }

        public void saveSetting(String key, String value) {
        }

        // Assets are looked up by exact name, and the test stores the translation under
        // translations/skills_<lang>.list.
        public InputStream openAssetsInputStream(String name) {
            return new ByteArrayInputStream(assets.get(name).getBytes(StandardCharsets.UTF_8));
        }

        public OutputStream openOutputStream(String name) {
            return null;
        }

        public Iterable<String> dirList(String dir) {
            return null;
        }
    };

    @Test
    public void loadsPerksAndTheirTranslation() {
        // The assertions read the fields as: id first, view id third, category fourth, then name
        // and description last.
        assets.put("skills.list", "1\t-1\t0\tstrength\t1\tPASSIVE\tBrute\tHits harder\n"
                + "2\t1:3\t5\tmagic\t2\tACTIVE:5:30\tSpark\tA spark\n");
        // The translation gives perk 2 the name Iskra but no description, so "A spark" stays. The
        // line for id 9 names a perk that is not in the list and adds none, so the size stays 2.
        assets.put("translations/skills_pl.list", "2\tIskra\n9\tNikt\tNic\n");

        HashMap<Integer, Perk> perks = PerksLoader.loadSkills(files, "pl", "skills.list");
        assertEquals(2, perks.size());
        Perk spark = perks.get(2);
        assertEquals(2, spark.getId());
        assertEquals(5, spark.getViewId());
        assertEquals("magic", spark.getCategory());
        assertEquals("Iskra", spark.getName());
        assertEquals("A spark", spark.getDescription());
        assertEquals("Brute", perks.get(1).getName());

        assertEquals("Spark", PerksLoader.loadSkills(files, "en", "skills.list").get(2).getName());
    }

    @Test
    public void aBadLineEndsLoadingWithThePerksReadSoFar() {
        // The line "x" between two good lines ends loading, so only perk 1 comes back and the
        // third line's perk is not in the result.
        assets.put("skills.list", "1\t-1\t0\tstrength\t1\tPASSIVE\tBrute\tHits harder\nx\n"
                + "2\t1\t5\tmagic\t2\tACTIVE\tSpark\tA spark\n");
        assertEquals(1, PerksLoader.loadSkills(files, "", "skills.list").size());
    }
}
