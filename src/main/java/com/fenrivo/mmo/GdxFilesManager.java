/*
 * Backs the game's file access with libGDX. Settings are strings in a named Preferences store,
 * assets are read from internal files, and written files go to local storage. init must run before
 * any setting is read or saved, because it opens the store.
 */
package com.fenrivo.mmo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.fenrivo.mmo.common.util.FilesManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The game's files on libGDX: settings in the Preferences of the game's package, assets from the
 * internal files, written files in the local ones.
 */
public class GdxFilesManager implements FilesManager {
    private Preferences preferences;

    @Override
    public void init(String name) {
        preferences = Gdx.app.getPreferences(name);
    }

    @Override
    public String readSetting(String key, String def) {
        return preferences.getString(key, def);
    }

    @Override
    public void saveSetting(String key, String value) {
        preferences.putString(key, value);
        // Flushing on every save writes the value to storage at once.
        preferences.flush();
    }

    @Override
    public InputStream openAssetsInputStream(String name) {
        return Gdx.files.internal(name).read();
    }

    @Override
    public OutputStream openOutputStream(String name) {
        // The false argument truncates, so an existing file is overwritten rather than appended
        // to.
        return Gdx.files.local(name).write(false);
    }

    @Override
    public Iterable<String> dirList(String dir) {
        ArrayList<String> names = new ArrayList<>();
        for (FileHandle file : Gdx.files.internal(dir).list()) {
            names.add(file.name());
        }
        return names;
    }
}
