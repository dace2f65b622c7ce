package com.solsadex.android.engine;

import android.app.backup.BackupManager;
import android.content.Context;

import com.solsadex.game.util.L;

/**
 * Tells the backup service that the settings changed, so it runs the app's backup agent
 * (GameBackupAgent) at its next pass.
 */
public class BackupExecutor {
	public BackupExecutor(Context context) {
		L.d(this, "request backup");
		new BackupManager(context).dataChanged();
	}
}
