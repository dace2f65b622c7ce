package com.fenrivo.mmo.common.util;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The game's files: the assets it ships, the files it writes, and its settings.
 */
public interface FilesManager {

    /**
     * Opens the settings store of that name (the game's package); call it before reading or
     * saving settings.
     */
    void init(String name);

    /**
     * The saved value of the setting, or def when it was never saved.
     */
    String readSetting(String key, String def);

    void saveSetting(String key, String value);

    InputStream openAssetsInputStream(String name);

    OutputStream openOutputStream(String name);

    /**
     * The names of the assets in that folder.
     */
    Iterable<String> dirList(String dir);
}
