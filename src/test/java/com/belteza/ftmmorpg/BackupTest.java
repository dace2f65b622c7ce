package com.belteza.ftmmorpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupManager;

import com.solsadex.android.engine.BackupExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	@Test
	public void changedSettingsAskTheBackupServiceToRunTheGamesAgent() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(GameBackupAgent.class.getName(), app.getApplicationInfo().backupAgentName);
		new BackupExecutor(app);
		assertTrue(shadowOf(new BackupManager(app)).isDataChanged());
	}
}
