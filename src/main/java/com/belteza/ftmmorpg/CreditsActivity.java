/*
 * Credits screen that rebuilds itself on every start: it reloads the language, sets the layout,
 * makes the credit texts clickable, attaches a CommandTool to the app-name view and shows the
 * installed versionName.
 */
package com.belteza.ftmmorpg;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.util.Linkify;
import android.widget.TextView;

import com.solsadex.android.engine.CommandTool;
import com.solsadex.android.util.GeneralUtils;

public class CreditsActivity extends FTActivity {

	 @Override
	protected void onStart() {
		super.onStart();

		// Runs before setContentView, so any language it applies is in place when the layout's
		// strings are inflated.
		GeneralUtils.loadLanguage(getBaseContext());
     	setContentView(R.layout.credits);
		
		TextView creditsView = (TextView) findViewById(R.id.credits_link);
		Linkify.addLinks(creditsView, Linkify.ALL);

		TextView musicCreditsView = (TextView) findViewById(R.id.credits_music_link);
		Linkify.addLinks(musicCreditsView, Linkify.ALL);

		new CommandTool(findViewById(R.id.credits_app_name), this);

		TextView versionTextView = (TextView) findViewById(R.id.versionLabel);
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info;
			info = manager.getPackageInfo(this.getPackageName(), 0);
			// If the package lookup fails, the label keeps its layout text.
			versionTextView.setText(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
