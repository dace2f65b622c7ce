/*
 * Backs up and restores the settings.dat file under the key user_preferences through Android's
 * backup service. Both operations hold FilesManagerImpl.lock, so they do not overlap with code
 * that takes the same lock to read or write settings.
 */
package com.belteza.ftmmorpg;

import android.annotation.SuppressLint;
import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;

import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.game.util.L;

import java.io.IOException;

@SuppressLint("NewApi")
public class GameBackupAgent extends BackupAgentHelper {
	@Override
	public void onCreate() {
		// FileBackupHelper resolves settings.dat inside the app's private files directory.
		FileBackupHelper helper = new FileBackupHelper(this, "settings.dat");
		addHelper("user_preferences", helper);
	}
	
	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
			ParcelFileDescriptor newState) throws IOException {
		L.d(this, "on backup");
		synchronized (FilesManagerImpl.lock) {
			super.onBackup(oldState, data, newState);
		}
	}
	
	@Override
	public void onRestore(BackupDataInput data, int appVersionCode,
			ParcelFileDescriptor newState) throws IOException {
		L.d(this, "on restore backup");
		synchronized (FilesManagerImpl.lock) {
			super.onRestore(data, appVersionCode, newState);
		}
	}
}
