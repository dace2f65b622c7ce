/*
 * Builds a screen with one button per entry of the supported_languages string array. Tapping a
 * button applies that language's locale to the base context's resources, stores its code under the
 * "language" setting, and starts the app's launch intent with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.solsadex.android.engine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.util.GeneralUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageChooserActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// We have to load language first
    	initialize(savedInstanceState, R.layout.language_chooser);
    	
        LinearLayout languageButtonsPlaceholder = (LinearLayout)findViewById(R.id.language_buttons_placeholder);
        Map<String, String> supportedLanguages = new HashMap<String, String>();
        String[] languagesResources = this.getResources().getStringArray(R.array.supported_languages);
		for (int i = 0; i < languagesResources.length; i++) {
		    // Each entry is split on ";" into code and label. For example, "fr;Français" gives
		    // mapping[0]="fr" and mapping[1]="Français". An entry without ";" makes mapping[1]
		    // throw ArrayIndexOutOfBoundsException.
		    final String[] mapping = languagesResources[i].split(";");
		    supportedLanguages.put(mapping[1], mapping[0]);
		    Button button = new Button(this);
		    button.setText(mapping[1]);
		    button.setTextColor(Color.WHITE);
		    button.setBackgroundResource(R.drawable.button);
		    // Converts 50 dp to pixels for the display density. At density 2.0 this gives 100 px.
		    int btnHeight = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources().getDisplayMetrics());
		    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, btnHeight);
		    button.setLayoutParams(layoutParams );
		    button.setOnClickListener(new View.OnClickListener() {
            	@Override
            	@TargetApi(3)
            	public void onClick(View v) {
            		// mapping is final, so each listener keeps the code of its own entry.
            		Locale locale = new Locale(mapping[0]);
                    Configuration configuration = new Configuration();
                    configuration.locale = locale;
        			getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        			Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
        			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			
        			FilesManagerImpl filesManager = new FilesManagerImpl(getBaseContext());
                    // The setting is written before startActivity, so it is already stored when
                    // the relaunched activity starts.
                    filesManager.saveSetting("language", mapping[0]);
        			
        			startActivity(intent);
				}
			});
		    languageButtonsPlaceholder.addView(button);
		}
    }
    
	private void initialize(Bundle savedInstanceState, int layoutResID) {
		GeneralUtils.loadLanguage(this.getBaseContext());
		
		// loadLanguage runs before setContentView, so the layout is inflated with the updated
		// resources.
		super.onCreate(savedInstanceState);
		setContentView(layoutResID);
	}
}
