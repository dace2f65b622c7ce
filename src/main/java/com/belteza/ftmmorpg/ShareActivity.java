/*
 * Shows an invite link built from a string resource, with the game package filled in and the
 * URL-encoded saved login appended, and lets the user open, copy or send it. The buttons are wired
 * in onStart, while the link is rebuilt in onResume. Both button handlers read the link view when
 * clicked, so they use whatever onResume last set.
 */
package com.belteza.ftmmorpg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.util.FontChooser;
import com.solsadex.android.util.GeneralUtils;

import java.net.URLEncoder;

public class ShareActivity extends FTActivity {


       @Override
    protected void onStart() {
	    super.onStart();
	    GeneralUtils.loadLanguage( getBaseContext() );
            setContentView(R.layout.share_activity);

		try {
	    	getPackageManager().getApplicationInfo("com.facebook.katana", 0);
	        
	    } catch (Exception e) {
	   
	    }

		Typeface font = FontChooser.getCustomFontOnlyForEnglish(this);
		
		Button copy = (Button)findViewById( R.id.button_copy_link );
		copy.setTypeface(font);
	    copy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView tv = (TextView)findViewById( R.id.share_link );
				// Copies the text the view shows at the moment of the tap.
				setClipboard( ShareActivity.this, tv.getText().toString() );
				
			}

		});
	    
	    Button share = (Button)findViewById( R.id.button_share_link );
	    share.setTypeface(font);
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView tv = (TextView)findViewById( R.id.share_link );
				
				final String url = tv.getText().toString();
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, url );
				sendIntent.setType("text/plain");
				// Starts the send intent directly with plain text, so the system decides which app
				// handles it.
				startActivity(sendIntent);
				
			}

		});
		
    }

    
  
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Opened only to read the login and released straight away.
    	FilesManagerImpl fileManager = new FilesManagerImpl( getBaseContext() );
		String login = fileManager.readSetting("save_slot", "");
		fileManager.release();
				
    	TextView tv = (TextView)findViewById( R.id.share_link );
		try {
		    String url = getText(R.string.share_url).toString();
		    // The resource's PACKAGE placeholder is replaced with the package GeneralUtils returns
		    // for ftmmorpg.
		    url = url.replace("PACKAGE", GeneralUtils.getGamePackage( getBaseContext(), "ftmmorpg") );
	    	// Encoding keeps the login URL-safe; for example, a space becomes "+". An empty login
	    	// appends nothing.
	    	url += URLEncoder.encode(login, "UTF-8");

	    	tv.setText(url);
	    	tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		    
		    // url is reassigned above, so a final copy is needed for the anonymous listener to
		    // capture it.
		    final String u = url;
		    tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(u));
					startActivity(browserIntent);
					
				}
	
			});
	    
		}
		catch (Exception e) {

			// On failure the error is only printed, and the link view keeps its earlier text.
			e.printStackTrace();
		}
    }

	private void setClipboard(Context context, String text) {

		// Below API 11 the older android.text.ClipboardManager is used, and newer versions go
		// through ClipboardNewAndroid.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
		    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
		    clipboard.setText(text);
		} else {
			
			ClipboardNewAndroid.copy(context, text);
		}
	}
}
