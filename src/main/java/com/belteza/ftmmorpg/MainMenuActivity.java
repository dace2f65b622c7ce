/*
 * Main menu screen: on creation it constructs a Promo only when GeneralUtils reports Google Play
 * as installed. On every start it reloads the language, inflates the layout, applies one typeface
 * to the five buttons and wires them. Login, register, credits and settings open their activities
 * through createInfoButtonListener. Help opens a URL from resources with an ACTION_VIEW intent,
 * and every click first gives a 20 ms vibration.
 */
package com.belteza.ftmmorpg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;

import com.solsadex.android.engine.Promo;
import com.solsadex.android.util.FontChooser;
import com.solsadex.android.util.GeneralUtils;

public class MainMenuActivity extends FTActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(GeneralUtils.isGooglePlayInstalled(getBaseContext()))
			new Promo(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The language is loaded before setContentView, so the layout is inflated after it.
		// Because this runs in onStart, the layout and all listeners are rebuilt each time the
		// screen comes back to the foreground.
		GeneralUtils.loadLanguage(getBaseContext());
		setContentView(R.layout.main);
		
		Typeface font = FontChooser.getCustomFontOnlyForEnglish(this);
		
		Button buttonLogin = (Button)findViewById(R.id.login_button);
		buttonLogin.setTypeface(font);
		Button buttonRegister = (Button)findViewById(R.id.register_button);
		buttonRegister.setTypeface(font);
		Button buttonCredits = (Button)findViewById(R.id.button_credits);
		buttonCredits.setTypeface(font);
		Button buttonSettings = (Button)findViewById(R.id.button_settings);
		buttonSettings.setTypeface(font);
		Button buttonHelp = (Button)findViewById(R.id.button_help);
		buttonHelp.setTypeface(font);
		
		createInfoButtonListener(buttonLogin, LoginActivity.class);
		createInfoButtonListener(buttonRegister, RegisterActivity.class);
		createInfoButtonListener(buttonCredits, CreditsActivity.class);
		
		createInfoButtonListener(buttonSettings, SettingsActivity.class);
		
		buttonHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Any exception from the vibrator, including a null service on a device
					// without one, is swallowed so the browser still opens.
					Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(20);
				} catch (Exception e) {}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url)));
				startActivity(browserIntent);
			}
		});
	}
	
	
	/**
	 * Shared click handler: it vibrates for 20 ms, ignoring any failure, then starts the given
	 * activity class with an explicit intent from this activity.
	 */
	private void createInfoButtonListener(Button button, final Class infoActivityClass) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(20);
				} catch (Exception e) {}
				Intent infoActivity = new Intent(MainMenuActivity.this, infoActivityClass);
				startActivity(infoActivity);				
			}
		});
	}
	
}
