/*
 * Builds the settings screen and binds the volume bars, the check boxes and the icon-size bar each
 * to a stored setting key through a FilesManagerImpl, saving every change as soon as it happens.
 * All wiring runs in onStart. Listeners are attached first; then the stored values, or their
 * defaults, are pushed into the widgets, which fires a listener whenever the value differs from
 * the widget's current state. The soundtrack button goes through a write-storage permission check,
 * and the grant result is handled in onRequestPermissionsResult, before a download object is
 * created and the button is hidden. onDestroy releases the file manager.
 */
package com.belteza.ftmmorpg;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsadex.android.engine.LanguageChooserActivity;
import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.util.FontChooser;
import com.solsadex.android.util.GeneralUtils;
import com.solsadex.game.UIHelper;
import com.solsadex.game.util.L;
import com.fenrivo.mmo.common.util.V2d;

import java.io.File;

public class SettingsActivity extends FTActivity {

	/**
	 * Smallest icon size offered. The icon bar's progress is an offset from it, so progress 0
	 * means 32 and a stored size of 48 puts the bar at 16.
	 */
	private int MINIMUM_ICON_SIZE = 32;
	private Button soundtrackButton;
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
	 * recognise the reply to this request.
	 */
	private static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 1;
	/**
	 * Created anew on each onStart and used by every listener below; onDestroy releases it.
	 */
	private FilesManagerImpl fileManager;

	@Override
	protected void onStart() {
		super.onStart();


		GeneralUtils.loadLanguage( getBaseContext() );
		setContentView(R.layout.settings);

		fileManager = new FilesManagerImpl( getBaseContext() );
		
		Typeface font = FontChooser.getCustomFontOnlyForEnglish(this);

		final SeekBar soundsVolume = (SeekBar)findViewById( R.id.soundsVolume );
		final TextView soundsVolumeLabel = (TextView)findViewById( R.id.soundsVolumeLabel );
		soundsVolumeLabel.setTypeface(font);
		// Captured once, before any listener runs, so each update rebuilds the label from the base
		// text instead of appending to the previous percentage. For example, progress 70 gives the
		// base text followed by ": 70%".
		final String soundVolumeText = soundsVolumeLabel.getText().toString();
		soundsVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				soundsVolumeLabel.setText(soundVolumeText+": " + progress+"%");
				// Saved on every change, including the programmatic setProgress further down, so a
				// restored value is written straight back.
				fileManager.saveSetting("sound_volume", String.valueOf( progress ) );
			}
		});

		final SeekBar musicVolume = (SeekBar)findViewById( R.id.musicVolume );
		final TextView musicVolumeLabel = (TextView)findViewById( R.id.musicVolumeLabel );
		musicVolumeLabel.setTypeface(font);
		final String musicVolumeText = musicVolumeLabel.getText().toString();
		musicVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				musicVolumeLabel.setText(musicVolumeText+": " + progress+"%");
				fileManager.saveSetting("music_volume", String.valueOf( progress ) );
			}
		});


		CheckBox vibrateCheckBox = (CheckBox)findViewById( R.id.checkBoxVibrate );
		vibrateCheckBox.setTypeface(font);
		vibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				fileManager.saveSetting("vibrate", String.valueOf( isChecked ) );
			}
		});

		CheckBox tapToMoveCheckBox = (CheckBox)findViewById( R.id.checkBoxTapToMove );
		tapToMoveCheckBox.setTypeface(font);
		tapToMoveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				fileManager.saveSetting("tap_to_move", String.valueOf( isChecked ) );
			}
		});

		CheckBox joystickCheckBox = (CheckBox)findViewById( R.id.checkBoxJoystick );
		joystickCheckBox.setTypeface(font);
		joystickCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				fileManager.saveSetting("joystick", String.valueOf( isChecked ) );
			}
		});
		
		CheckBox fpsCheckBox = (CheckBox)findViewById( R.id.checkBoxShowFps );
		fpsCheckBox.setTypeface(font);
		fpsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				fileManager.saveSetting("show_fps", String.valueOf( isChecked ) );
			}
		});

		// Listeners are attached before these restores so that the labels get their percentage
		// text. Integer.valueOf throws NumberFormatException if the stored text is not a whole
		// number. Boolean.valueOf gives false for any text other than "true" in any letter case.
		soundsVolume.setProgress( Integer.valueOf( fileManager.readSetting("sound_volume", "70") ) );
		
		vibrateCheckBox.setChecked( Boolean.valueOf( fileManager.readSetting("vibrate", "true") ) );
		musicVolume.setProgress(  Integer.valueOf( fileManager.readSetting("music_volume", "70") ) );
		
		tapToMoveCheckBox.setChecked( Boolean.valueOf( fileManager.readSetting("tap_to_move", "true") ) );
		joystickCheckBox.setChecked( Boolean.valueOf( fileManager.readSetting("joystick", "false") ) );
		fpsCheckBox.setChecked( Boolean.valueOf( fileManager.readSetting("show_fps", "false") ) );

		Button languageButton = (Button)findViewById(R.id.language);
		languageButton.setTypeface(font);
		languageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent( SettingsActivity.this, LanguageChooserActivity.class );
				startActivity(i);
				

			}
		});


		soundtrackButton = (Button)findViewById(R.id.extra_soundtrack);
		soundtrackButton.setTypeface(font);
		// setContentView inflates the layout again on each onStart, so the size suffix is added to
		// fresh text and does not pile up.
		soundtrackButton.setText( soundtrackButton.getText()+" (33MB)" );
		soundtrackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				checkPermissions();
			}
		});

		Button changePasswordButton = (Button)findViewById( R.id.change_password );
		changePasswordButton.setTypeface(font);
		changePasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent( SettingsActivity.this, PasswordChangeActivity.class );
				startActivity(i);

			}
		});


		String login = fileManager.readSetting("save_slot", "");
		// The key read here is "level" followed by the login, so login bob reads "levelbob". An
		// empty login or an empty stored value leaves the button disabled.
		String password = fileManager.readSetting("level"+login, "");
		if (login.equals("") || password.equals("")) {
			changePasswordButton.setEnabled(false);
		}

		// Build.VERSION.SDK holds the API level as a string, so it is parsed before comparing. The
		// folder is checked only above level 3, and only while storage is mounted.
		String state = Environment.getExternalStorageState();

		// hide the download button when the soundtrack is already on external storage
		if( Integer.valueOf(Build.VERSION.SDK) > 3 ) {
			if (Environment.MEDIA_MOUNTED.equals(state)) {
	
				File extDir = Environment.getExternalStorageDirectory(); 
				File folder = new File( extDir.getAbsolutePath() + "/gamesoundtrack/");						    	
				if( folder.exists() ) {
					soundtrackButton.setVisibility(View.GONE);
				}
			}
		}
		
		// Below API level 9 the button is hidden whatever the folder check found.
		if( Integer.valueOf(Build.VERSION.SDK) < 9 ) {
			soundtrackButton.setVisibility(View.GONE);
		}
		
		final SeekBar iconSizeBar = (SeekBar)findViewById( R.id.iconSize );
		
		String iconSizeStr = fileManager.readSetting("icon_size", "");		
		L.d(this, "read icon size "+ iconSizeStr);
		final V2d iconSize;

		// With no saved size, UIHelper is initialised with the display's width and height, and the
		// icon size it computes is used instead.
		if ( iconSizeStr.equals("") ) {
		
			WindowManager w = getWindowManager();
			Display d = w.getDefaultDisplay();
			UIHelper.init(fileManager, new V2d( d.getWidth(),
					d.getHeight() ) );
			iconSize = UIHelper.getIconSize();
		}
		else {
			// The saved text is written by the listener below as x, a dot, then y.
			iconSize = V2d.fromString(iconSizeStr);
		}

		
		final TextView tv = (TextView)findViewById( R.id.iconSizeLabel );
		
		tv.setText( getString(R.string.icon_size) + " " + iconSize.getX() );
		tv.setTypeface(font);
		
		// For example, a size of 48 sets progress 48 - 32 = 16.
		iconSizeBar.setProgress( iconSize.getX() - MINIMUM_ICON_SIZE );
		iconSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// round down to an even size
				int p = (progress/2) * 2;
				// Progress 17 becomes 16, giving size 32 + 16 = 48, so each odd progress value
				// gives the same size as the even value below it.
				V2d iconSize = new V2d( MINIMUM_ICON_SIZE+p );
				// Saved as x.y, the form read back through V2d.fromString the next time the screen
				// starts.
				fileManager.saveSetting("icon_size", iconSize.getX() + "." + iconSize.getY() );				
				L.d(this, "save icon size " + iconSize.toString() );				
				final TextView tv = (TextView)findViewById( R.id.iconSizeLabel );

				tv.setText( getString(R.string.icon_size) + " " + iconSize.getX() );
			}
		});


	} // method end



	/**
	 * Starts the soundtrack download only when write permission is already held. Otherwise it asks
	 * for permission on every tap, whether or not a rationale is due.
	 */
	protected void checkPermissions() {
		if (ContextCompat.checkSelfPermission( this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// The answer arrives later in onRequestPermissionsResult under
			// MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE, and nothing else happens here.
			ActivityCompat.requestPermissions( this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);

		}
		else {

			// Got permission, so do the necessary.
			new DownloadSoundtrack(this);
			// Hidden once the download object is created, so the button cannot be tapped again on
			// this screen.
			soundtrackButton.setVisibility(View.GONE);

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {

		// Only this activity's own request code is handled; any other code falls through and is
		// ignored.
		switch (requestCode) {

		case MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE: {

			// An empty result array means the request was cancelled. A denial leaves the button
			// visible, so the next tap asks again.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				new DownloadSoundtrack(this);
				soundtrackButton.setVisibility(View.GONE);

			}
			return;
		}
		}
	}

	@Override
	protected void onDestroy() {

		// Releases the manager before the superclass tears down the activity.
		fileManager.release();
		super.onDestroy();
	}

	

}
