package com.solsadex.android.engine.io;

import android.content.Context;

import com.solsadex.android.engine.EngineStatics;
import com.solsadex.game.util.FilesManager;
import com.fenrivo.mmo.common.util.IOUtil;
import com.solsadex.game.util.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The game's files on Android. Assets ship in the APK; a file written under the same name in the
 * app's files folder (a copy downloaded by RemoteConfiguration, or one the editor saved) stands in
 * for the asset. Settings are kept in "settings.dat" in the files folder, which GameBackupAgent
 * backs up; every read and write of it holds {@link #lock}.
 */
public class FilesManagerImpl implements FilesManager {
	public static final Object lock = new Object();

	private final Context context;
	private Properties settings;

	public FilesManagerImpl(Context context) {
		this.context = context;
	}

	@Override
	public InputStream openAssetsInputStream(String name) {
		InputStream copy = openInputStream(name);
		if (copy != null) {
			return copy;
		}
		try {
			return context.getAssets().open(name);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public InputStream openInputStream(String name) {
		try {
			return new FileInputStream(new File(context.getFilesDir(), name));
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	@Override
	public OutputStream openOutputStream(String name) {
		File file = new File(context.getFilesDir(), name);
		file.getParentFile().mkdirs();
		try {
			return new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public String[] dirList(String dir) {
		TreeSet<String> names = new TreeSet<String>();
		try {
			names.addAll(Arrays.asList(context.getAssets().list(dir)));
		} catch (IOException e) {
			L.error(this, "list assets " + dir, e);
		}
		String[] copies = new File(context.getFilesDir(), dir).list();
		if (copies != null) {
			names.addAll(Arrays.asList(copies));
		}
		return names.toArray(new String[0]);
	}

	@Override
	public String readSetting(String key, String def) {
		synchronized (lock) {
			if (settings == null) {
				settings = loadSettings();
			}
			return settings.getProperty(key, def);
		}
	}

	@Override
	public void saveSetting(String key, String value) {
		synchronized (lock) {
			// reread first, so what other instances saved meanwhile is kept
			settings = loadSettings();
			settings.setProperty(key, value);
			OutputStream out = null;
			try {
				out = new FileOutputStream(new File(context.getFilesDir(), EngineStatics.SETTINGS_FILE));
				settings.store(out, null);
			} catch (IOException e) {
				L.error(this, "save setting " + key, e);
			} finally {
				IOUtil.closeQuietly(out);
			}
		}
	}

	/**
	 * Drops the settings held in memory; a later read loads them again from settings.dat.
	 */
	public void release() {
		synchronized (lock) {
			settings = null;
		}
	}

	/**
	 * Deletes the copies of assets that the remote configuration no longer lists (fileNames), so
	 * the asset shipped in the APK is used again. Other written files stay.
	 */
	public void removeUnusedFiles(ArrayList<String> fileNames) {
		removeUnusedFiles(context.getFilesDir(), "", fileNames);
	}

	private void removeUnusedFiles(File dir, String prefix, ArrayList<String> fileNames) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = prefix + file.getName();
			if (file.isDirectory()) {
				removeUnusedFiles(file, name + "/", fileNames);
			} else if (!fileNames.contains(name) && isAsset(name)) {
				L.d(this, "remove unused file " + name);
				file.delete();
			}
		}
	}

	private boolean isAsset(String name) {
		try {
			context.getAssets().open(name).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private Properties loadSettings() {
		Properties loaded = new Properties();
		InputStream in = openInputStream(EngineStatics.SETTINGS_FILE);
		if (in != null) {
			try {
				loaded.load(in);
			} catch (IOException e) {
				L.error(this, "load settings", e);
			} finally {
				IOUtil.closeQuietly(in);
			}
		}
		return loaded;
	}
}
