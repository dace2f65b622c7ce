/*
 * Round-trips TilesLines. Text lines of "x.y line" are loaded into a map, saved through a
 * FilesManager whose output stream is an in-memory buffer, and read back with loadBinary. The
 * loaded map must equal the original.
 */
package com.fenrivo.mmo.common.tiles;

import static org.junit.Assert.assertEquals;

import com.fenrivo.mmo.common.util.FilesManager;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class TilesLinesTest {

    @Test
    public void savedLinesLoadBackAtTheirPositions() {
        HashMap<Integer, Integer> lines = TilesLines.load(new ByteArrayInputStream("3.7 1\n40.12 300\n".getBytes()));
        final ByteArrayOutputStream saved = new ByteArrayOutputStream();
        TilesLines.save(new FilesManager() {
            public void init(String name) {}
            public String readSetting(String key, String def) { return def; }
            public void saveSetting(String key, String value) {}
            public InputStream openAssetsInputStream(String name) { return null; }
            // Each file name opens the same buffer, so whatever save writes ends up in saved.
            public OutputStream openOutputStream(String name) { return saved; }
            public Iterable<String> dirList(String dir) { return null; }
        }, lines);
        HashMap<Integer, Integer> loaded = TilesLines.loadBinary(new ByteArrayInputStream(saved.toByteArray()));
        // (40,12) is key 8012, and line 300 is above a byte too
        assertEquals(Integer.valueOf(300), loaded.get(8012));
        // Equality of the whole map also covers the (3, 7) line with value 1.
        assertEquals(lines, loaded);
    }
}
