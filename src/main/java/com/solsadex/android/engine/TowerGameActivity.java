/*
 * Runs a game session whose lifetime follows the activity's resume/pause cycle. onResume reads
 * saved settings (new-game flag, save slot, that slot's level, ads flags, colon-separated map
 * list, difficulty), builds an Engine and a GameController and starts the level; onPause releases
 * both and nulls them, so each later callback checks engine for null. Key events go to the engine
 * first. onCreateDialog builds a level objectives dialog from string resources named after the
 * level, falling back to an empty start dialog; both dialogs post DialogClosedEvent to the
 * engine's executable when closed.
 */
package com.solsadex.android.engine;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.util.FontChooser;
import com.solsadex.android.util.GeneralUtils;
import com.solsadex.game.GameController;
import com.solsadex.game.LevelParameters;
import com.solsadex.game.event.Event;
import com.solsadex.game.task.Executable;
import com.solsadex.game.util.L;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class TowerGameActivity extends Activity {
	/**
	 * Both are non-null only between a successful onResume and the next onPause.
	 */
	private GameController gameController;
	private Engine engine;	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	initialize(savedInstanceState);
    	
    	Runtime runtime = Runtime.getRuntime();    
    	// Heap usage and limit in MB, computed only for the debug message below.
    	long usedMemInMB=(runtime.totalMemory() - runtime.freeMemory()) / 1048576L;  
    	long maxHeapSizeInMB=runtime.maxMemory() / 1048576L;    	
		L.d(this, "tower mem=" + usedMemInMB + "/" + maxHeapSizeInMB + "MB");    	
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		
		// activate lock to prevent screensaver
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Settings are read on every resume, so values changed elsewhere apply when the activity
		// returns.
		FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());

		boolean newGame=Boolean.valueOf(fileManager.readSetting("new_game", "true"));
		String saveSlot=fileManager.readSetting("save_slot","auto");
		// The key is built from the slot, e.g. slot "auto" reads "levelauto", defaulting to level
		// "1".
		String levelName=fileManager.readSetting("level"+saveSlot,"1");
		boolean showAds=fileManager.readSetting("SHOW_ADS", "1").equals("1"); 
		// An empty setting splits to one empty string, never an empty list, which the check below
		// also treats as no maps.
		List<String> availableMaps=Arrays.asList(fileManager.readSetting("AVAILABLE_MAPS", "").split(":"));			
		int difficulty=Integer.valueOf(fileManager.readSetting("difficulty", "1"));
		
		// With no maps the activity shows a toast and finishes instead of starting a game.
		if (!availableMaps.isEmpty() && !availableMaps.get(0).equals("")) {
			if (GeneralUtils.isBlackBerry()) {
				showAds=false;
			}
			// Either this stored ads_enabled flag or a BlackBerry device turns ads off.
			if (!Boolean.valueOf(fileManager.readSetting("ads_enabled", "true"))) {
				showAds=false;
			}
			// Released before the engine is created; the else branch releases it too, so both
			// paths release it.
			fileManager.release();
	
			engine = new Engine(this,showAds);
			try { 
				gameController = GameController.createInstance(engine, availableMaps);
			} catch (Exception e) {
				e.printStackTrace();
				engine.release();
				engine = null;
				finish();
				return;
			}
			
			gameController.start(newGame, saveSlot, levelName, new LevelParameters(difficulty));
		} else {
			fileManager.release();
			Toast toast = Toast.makeText(this, "Click new game first!", Toast.LENGTH_LONG);
			toast.show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// A non-null engine means gameController is non-null too, since onResume nulls engine when
		// controller creation fails. The engine is paused before controller and engine are
		// released.
		if (engine != null) {
			engine.onPause();
			gameController.release();
			engine.release();
			
			gameController = null;
			engine = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (engine != null) {
			// The platform's default key handling runs only for keys the engine does not consume.
			if  (engine.onKeyDown(keyCode, event)) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (engine != null) {
			if  (engine.onKeyUp(keyCode, event)) {
				return true;
			}
		}        
		
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (engine != null) {
			dialog = new Dialog(engine.getContext());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.setContentView(R.layout.level_objectives);
	
			String levelName = engine.getNotificationsManager().getDialogText();
	
			LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.buttons_placeholder);
			linearLayout.setGravity(Gravity.LEFT);
	
			TextView textView = null;
			boolean lastImageChunk=false;
	
			Typeface font=FontChooser.getCustomFont(this);
			
			//using reflection to get strings from strings.xml
			boolean showDialog=false;
			Field[] fields = null;
			try {
				// The field list comes from a class loaded by name through the FieldsInterface
				// contract.
				FieldsInterface f = (FieldsInterface) Class.forName("com.belteza.FieldsImpl").getDeclaredConstructor().newInstance();
				fields = f.getFields();
			} catch (Exception e) {
			}
			
			for (int i = 0; i < fields.length; i++) {
				// The prefix includes the trailing underscore, so level 1 matches level_1_intro
				// but not level_10_intro.
				if (fields[i].getName().startsWith("level_" + levelName + "_")) {
					showDialog=true;
					String text;
					try {
						// Each field holds a resource id read statically; only the first
						// MARKET_LINK in the text is replaced.
						text = getString(fields[i].getInt(null));
						text=text.replaceFirst("MARKET_LINK", getString(R.string.market_link));
						boolean mapFile = text.endsWith(".jpg") || text.endsWith(".png");
						
						if (mapFile) {
							try {
								// An image that cannot be opened is skipped without adding
								// anything to the layout.
								InputStream ins = getAssets().open(text);
								BufferedInputStream buf = new BufferedInputStream(ins);
								Bitmap bitmap = BitmapFactory.decodeStream(buf);
								buf.close();
								LinearLayout insideLayout = new LinearLayout(dialog.getContext());
								ImageView imgView = new ImageView(dialog.getContext());
								imgView.setImageBitmap(bitmap);
								insideLayout.setGravity(Gravity.LEFT);
								insideLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
								insideLayout.setPadding(10, 10, 10, 10);
								insideLayout.addView(imgView);
								linearLayout.addView(insideLayout);
								// Makes the next text chunk start a new TextView below the image.
								lastImageChunk=true;
							} catch (IOException e) {
							}
						} else {
							if (textView == null || lastImageChunk) {
								textView = new TextView(dialog.getContext());
								textView.setAutoLinkMask(Linkify.WEB_URLS);
								textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
								textView.setTypeface(font);
								textView.setGravity(Gravity.LEFT);
								linearLayout.addView(textView);
								lastImageChunk=false;
								textView.setText(text);
							} else {
								// Consecutive text chunks are joined with no separator, e.g.
								// "Kill" then " all" shows "Kill all".
								textView.setText(textView.getText() + text);
							}
						}
					} catch (Exception e) {
					}
				}
			}
			
			// The objectives dialog built above is discarded in favor of the empty start dialog.
			if (!showDialog) {
				dialog = createEmptyStartDialog();
				return dialog;
			}
			
			dialog.setOnCancelListener(new OnCancelListener() {
	
				public void onCancel(DialogInterface dialog) {
					if (engine != null) {
						Executable executable = engine.getExecutable();
						if (executable != null) {
							executable.addTask(engine.getPlayable(), Event.DialogClosedEvent, 0L);
						}
					}
					dialog.dismiss();
				}
			});
	
			// A final copy for the click listener, since dialog is reassigned in the fallback
			// branches.
			final Dialog objectivesDialog = dialog;
			Button okButton = (Button) dialog.findViewById(R.id.ButtonOk);
			okButton.setTypeface(font);
			okButton.setBackgroundResource(R.drawable.button);
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (engine != null) {
						Executable executable = engine.getExecutable();
						if (executable != null) {
							executable.addTask(engine.getPlayable(), Event.DialogClosedEvent, 0L);
						}
					}
					objectivesDialog.dismiss();
				}
			});
	
			// Shown here as well as returned, as the empty start dialog is.
			dialog.show();
		} else {
			dialog = createEmptyStartDialog();
		}
		
		return dialog;
	}

	/**
	 * Same close behavior as the objectives dialog, but built on the activity rather than the
	 * engine's context.
	 */
	private Dialog createEmptyStartDialog() {
		Typeface font=FontChooser.getCustomFont(this);
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.empty_start_dialog);
		dialog.setOnCancelListener(new OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				if (engine != null) {
					Executable executable = engine.getExecutable();
					if (executable != null) {
						executable.addTask(engine.getPlayable(), Event.DialogClosedEvent, 0L);
					}
				}
				dialog.dismiss();
			}
		});

		Button okButton = (Button) dialog.findViewById(R.id.emptystartdialog_button_ok);
		okButton.setTypeface(font);
		okButton.setBackgroundResource(R.drawable.button);
		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (engine != null) {
					Executable executable = engine.getExecutable();
					if (executable != null) {
						executable.addTask(engine.getPlayable(), Event.DialogClosedEvent, 0L);
					}
				}
				dialog.dismiss();
			}
		});

		dialog.show();
		return dialog;
	}	

	/**
	 * Loads the language before super.onCreate; onCreate calls only this method, so this is where
	 * the platform's onCreate runs.
	 */
	private void initialize(Bundle savedInstanceState) {
		GeneralUtils.loadLanguage(getBaseContext());
		super.onCreate(savedInstanceState);			
	}
}
