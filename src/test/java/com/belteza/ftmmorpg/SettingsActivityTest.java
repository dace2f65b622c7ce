/*
 * Checks the settings screen. Each control must write its own setting, and a newly built screen
 * must show the saved values again. The password change button must be enabled only when a login
 * and its password are saved. The soundtrack download must ask for the storage permission: its
 * view stays visible when the request is refused and is hidden once the request is granted.
 */
package com.belteza.ftmmorpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsadex.android.engine.LanguageChooserActivity;
import com.solsadex.android.engine.io.FilesManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void eachControlSavesItsValueAndTheScreenShowsItAgain() {
		// Each check below reads the settings file directly, so it sees what the controls saved.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((SeekBar) settings.findViewById(R.id.soundsVolume)).setProgress(40);
		((SeekBar) settings.findViewById(R.id.musicVolume)).setProgress(15);
		// even sizes only, from 32 up
		((SeekBar) settings.findViewById(R.id.iconSize)).setProgress(17);
		// Each click toggles its box once, so the saved value is the opposite of the screen's
		// starting state: vibrate and tap to move become false, joystick and FPS become true.
		for (int id : new int[] {R.id.checkBoxVibrate, R.id.checkBoxTapToMove, R.id.checkBoxJoystick, R.id.checkBoxShowFps}) {
			settings.findViewById(id).performClick();
		}

		FilesManagerImpl saved = new FilesManagerImpl(RuntimeEnvironment.getApplication());
		String[] keys = {"sound_volume", "music_volume", "icon_size", "vibrate", "tap_to_move", "joystick", "show_fps"};
		// values is parallel to keys. Progress 17 on the icon size bar is expected to be saved as
		// 48.48 and shown as 48 on the label further down.
		String[] values = {"40", "15", "48.48", "false", "false", "true", "true"};
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], values[i], saved.readSetting(keys[i], ""));
		}

		// A second screen built from the saved settings alone proves that each value is read back.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("Sounds volume: 40%", ((TextView) again.findViewById(R.id.soundsVolumeLabel)).getText().toString());
		assertEquals(15, ((SeekBar) again.findViewById(R.id.musicVolume)).getProgress());
		assertEquals("Icon size: 48", ((TextView) again.findViewById(R.id.iconSizeLabel)).getText().toString());
		assertFalse(((CheckBox) again.findViewById(R.id.checkBoxVibrate)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.checkBoxJoystick)).isChecked());
	}

	@Test
	public void languageButtonPasswordChangeOnlyWithASavedLoginAndTheSoundtrackPermission() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// With no saved login yet, the password change button starts disabled.
		assertFalse(settings.findViewById(R.id.change_password).isEnabled());
		settings.findViewById(R.id.language).performClick();
		assertEquals(LanguageChooserActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		FilesManagerImpl saved = new FilesManagerImpl(RuntimeEnvironment.getApplication());
		saved.saveSetting("save_slot", "hero");
		saved.saveSetting("levelhero", "pw");
		// The screen is built again after saving a login and its password under level followed by
		// the login, since the earlier screen stays disabled.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.change_password).performClick();
		assertEquals(PasswordChangeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		// the soundtrack download needs the storage permission: asked for, refused, then granted
		View soundtrack = settings.findViewById(R.id.extra_soundtrack);
		soundtrack.performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
		// The request must name the storage write permission as its first entry.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
		settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		// After a refusal the download view stays visible.
		assertEquals(View.VISIBLE, soundtrack.getVisibility());
		// once refused, a rationale is due; the next tap asks again
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		soundtrack.performClick();
		// With a rationale due, the next tap must make a new request; assertNotSame checks that it
		// is not the earlier request object.
		assertNotSame(asked, shadowOf(settings).getLastRequestedPermission());
		asked = shadowOf(settings).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
		settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		// After a grant the download view is set to GONE.
		assertEquals(View.GONE, soundtrack.getVisibility());
	}
}
