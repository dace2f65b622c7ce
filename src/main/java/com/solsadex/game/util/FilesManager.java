package com.solsadex.game.util;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The game's files: the assets it ships, the files it writes, and its settings. The engine
 * implements it (com.solsadex.android.engine.io.FilesManagerImpl).
 */
public interface FilesManager {

    /**
     * The asset of that name, or null when there is none.
     */
    InputStream openAssetsInputStream(String name);

    /**
     * A file the game wrote, or null when there is none.
     */
    InputStream openInputStream(String name);

    OutputStream openOutputStream(String name);

    /**
     * The names of the assets in that folder.
     */
    String[] dirList(String dir);

    /**
     * The saved value of the setting, or def when it was never saved.
     */
    String readSetting(String key, String def);

    void saveSetting(String key, String value);
}
