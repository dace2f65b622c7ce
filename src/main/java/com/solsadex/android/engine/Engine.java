/*
 * Builds the game's Android screen and services, and passes the game's GameListener calls through
 * to Android. The constructor reads rendering and input settings from string resources and saved
 * preferences, chooses a GameView variant by API level, and creates the effects, notifications and
 * analytics services. It stacks the game view, an optional banner advert and a hidden text input
 * in one RelativeLayout, which becomes the activity's content. registerExecutable and
 * registerPlayable hand the game objects to the view, the full-screen advert and the text input.
 * The activity has to forward onPause, release and key events to this class, and after release
 * most fields are null.
 */
package com.solsadex.android.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.engine.view.GameRenderer;
import com.solsadex.android.engine.view.GameView;
import com.solsadex.android.engine.view.GameViewICS;
import com.solsadex.android.engine.view.GameViewInterface;
import com.solsadex.android.engine.view.TextureManager;
import com.solsadex.android.util.Advert;
import com.solsadex.android.util.AndroidNativeAnalytics;
import com.solsadex.android.util.EngineUncaughtExceptionHandler;
import com.solsadex.android.util.FullScreenAdvert;
import com.solsadex.android.util.FullScreenAdvertAdmob;
import com.solsadex.android.util.GeneralUtils;
import com.solsadex.android.util.TextInput;
import com.solsadex.game.Analytics;
import com.solsadex.game.AnalyticsStub;
import com.solsadex.game.GS;
import com.solsadex.game.GameListener;
import com.solsadex.game.TextInputListener;
import com.solsadex.game.TextInputType;
import com.solsadex.game.effects.EffectsManager;
import com.solsadex.game.effects.NotificationsManager;
import com.solsadex.game.event.Event;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.TiledBackground;
import com.solsadex.game.task.Executable;
import com.solsadex.game.util.FilesManager;
import com.fenrivo.mmo.common.util.IOUtil;
import com.solsadex.game.util.L;
import com.fenrivo.mmo.common.util.V2d;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

import org.acra.ACRA;

public class Engine implements GameListener {
	
	/**
	 * Toggled by the MENU key in debug builds to start and stop method tracing.
	 */
	private boolean debuggingStarted = false;
	/**
	 * Cache of typefaces keyed by font name, filled lazily by measureText.
	 */
	private HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();
	
	private Activity activity;
	private GameViewInterface gameView;
	private EffectsManagerImpl effectsManager;
	private FilesManagerImpl filesManager;

	private NotificationsManagerImpl notificationsManager;
	private Analytics analytics;
	private Playable playable;
	private Executable executable;
	/**
	 * True only when the joystick_enabled resource is true and the saved preference is also true.
	 */
	private boolean joystickEnabled;
	private TextInput textInput;
	private FullScreenAdvert fullScreenAdvert;
	private boolean showAds;
	private Advert advert;

	public Engine(Activity activity, boolean showAds) {
		this.activity = activity;

		this.showAds = showAds;
		filesManager = new FilesManagerImpl(activity);
		RelativeLayout relativeLayout = new RelativeLayout(activity);
		// These settings write static fields of TextureManager and GameRenderer, so they affect
		// all rendering rather than just this instance.
		if (activity.getString(R.string.antialias).equals("false")) {
			TextureManager.antiAlias = false;
		}
		if (activity.getString(R.string.rendering_mag_filter).equals("nearest")) {
			TextureManager.MAG_FILTER = GL10.GL_NEAREST;
		}
		if (activity.getString(R.string.rendering_min_filter).equals("nearest")) {
			TextureManager.MIN_FILTER = GL10.GL_NEAREST;
		}
		// Integer.valueOf throws if the resource string is not numeric.
		GameRenderer.MAX_ZOOM = Integer.valueOf(activity.getString(R.string.rendering_max_zoom));
		joystickEnabled = Boolean.parseBoolean(activity.getString(R.string.joystick_enabled));
		if (joystickEnabled) {
			// The saved preference is consulted only when the resource allows a joystick; its
			// default is "false", so the joystick stays off until the user saves true.
			joystickEnabled =  Boolean.valueOf(filesManager.readSetting(EngineStatics.PREFERENCE_JOYSTICK, EngineStatics.DEFAULT_JOYSTICK));
		}
		// API levels 14 to 16 get GameViewICS, and every other level gets GameView.
		if (Integer.valueOf(Build.VERSION.SDK) >= 14 && Integer.valueOf(Build.VERSION.SDK) <= 16) {
			gameView = new GameViewICS(activity, filesManager, joystickEnabled);
		} else {
			gameView = new GameView(activity, filesManager, joystickEnabled);
		}
		effectsManager = new EffectsManagerImpl(gameView.getContext());
		// Settings are stored as strings and parsed here; the default "70" becomes a volume of 0.7
		// in EffectsManagerImpl.
		effectsManager.setSounds(Integer.valueOf(filesManager.readSetting(EngineStatics.PREFERENCE_SOUNDS_VOLUME, EngineStatics.DEFAULT_SOUNDS_VOLUME)));
		effectsManager.setVibrate(Boolean.valueOf(filesManager.readSetting(EngineStatics.PREFERENCE_VIBRATE, EngineStatics.DEFAULT_VIBRATE)));
		effectsManager.setMusic(Integer.valueOf(filesManager.readSetting(EngineStatics.PREFERENCE_MUSIC_VOLUME, EngineStatics.DEFAULT_MUSIC_VOLUME)));
		notificationsManager = new NotificationsManagerImpl(gameView.getContext(), activity);
		
		relativeLayout.addView(gameView.getView());
		// Adverts are built only on API 10 or higher and only when showAds is set; otherwise
		// advert and fullScreenAdvert stay null, which the later methods check for.
		if (Integer.valueOf(Build.VERSION.SDK) >= 10 && showAds) {
			boolean admob = true;
			// admob is always true here, so the full-screen advert is created whenever this branch
			// runs.
			if (admob) {
				fullScreenAdvert = new FullScreenAdvertAdmob(activity, filesManager);	
			}
			boolean showAndHideAds = Boolean.valueOf(filesManager.readSetting(EngineStatics.SHOW_AND_HIDE_ADS, "true"));
			advert = new Advert(activity, showAndHideAds);
			Resources r = activity.getResources();
			// The banner is 320 by 50 dp converted to pixels; at a display density of 2.0 that is
			// 640 by 100 px.
			int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
			int widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, r.getDisplayMetrics());
			RelativeLayout.LayoutParams adRelativeParams = new RelativeLayout.LayoutParams(widthPx, heightPx);
			// Places the banner at the bottom, centred horizontally.
			adRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		    adRelativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		    relativeLayout.addView(advert.getAdView(), adRelativeParams);
		}
		
		// The text input spans the full width and sits at the top of the layout.
		RelativeLayout.LayoutParams textInputRelativeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textInputRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		textInputRelativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		textInput = new TextInput(activity);
		if (Integer.valueOf(Build.VERSION.SDK) >= 11) {
			new DisableHardwareAcceleration(textInput);
		}
		relativeLayout.addView(textInput, textInputRelativeParams);
		// The text input stays hidden until showTextInput is called.
		textInput.setVisibility(View.GONE);
		// The content view is set only after all of its children have been added.
		activity.setContentView(relativeLayout);
		
		if (Integer.valueOf(Build.VERSION.SDK) >= 9) {
			// AndroidNativeAnalytics is used on API 9 or higher; lower levels get AnalyticsStub.
			analytics = new AndroidNativeAnalytics(activity);
		} else {
			analytics = new AnalyticsStub();
		}
		// Replaces the default uncaught exception handler for every thread in the process.
		Thread.setDefaultUncaughtExceptionHandler(new EngineUncaughtExceptionHandler());
	}

	@Override
    public void registerExecutable(Executable executable) {
		this.executable = executable;
		gameView.registerExecutable(executable);
		if (fullScreenAdvert != null) {
			fullScreenAdvert.registerExecutable(executable);
		}
		if (textInput != null) {
			textInput.registerExecutable(executable);
		}
    }
	
    @Override
    public void registerPlayable(Playable playable) {
    	this.playable = playable;
    	gameView.registerPlayable(playable);
    	if (fullScreenAdvert != null) {
			fullScreenAdvert.registerPlayable(playable);
		}
    	if (textInput != null) {
			textInput.registerPlayable(playable);
		}
    }

    @Override
    public void registerTiledBackground(TiledBackground tiledBackground) {
    	gameView.registerTiledBackground(tiledBackground);
    }

	@Override
	public void setUserInputParameters(int longClickTime, int maxUserMovingPixelsThreshold, List<V2d> screenCoordinates) {
		gameView.setUserInputParameters(longClickTime, maxUserMovingPixelsThreshold, screenCoordinates);
	}

	@Override
	public void setAdvertVisible(boolean visible) {
		if (advert != null) {
			advert.setVisible(visible);
		}
	}
	
	/**
	 * Pauses the advert, then stops, pauses and releases the game view before asking for a garbage
	 * collection.
	 */
	public void onPause() {
		if (advert != null) {
			advert.pause();
		}
		gameView.stop();
		gameView.onPause();
		gameView.release();
		System.gc();
	}
	
	/**
	 * After this call the getters return null, and methods that use activity, gameView or
	 * filesManager would throw.
	 */
	public void release() {
		if (advert != null) {
			advert.release();
		}
		filesManager.release();
		effectsManager.release();
		playable = null;
		executable = null;
		notificationsManager.release();
		notificationsManager = null;
		analytics.release();
		gameView = null;
		filesManager = null;
		analytics = null;
		activity = null;
	}
	
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns false once release has nulled the view.
        return gameView != null ? gameView.onKeyUp(keyCode, event) : false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = true;
    	// A BACK press consumed by the full-screen advert still returns true, so the activity does
    	// not handle it.
    	if (keyCode == KeyEvent.KEYCODE_BACK && fullScreenAdvert != null && fullScreenAdvert.onBackPressed()) {
			// back press was consumed by the full screen advert
		} else {
	    	// In debug builds MENU toggles method tracing and returns true instead of reaching the
	    	// game view.
	    	if (GS.DEBUG && keyCode == KeyEvent.KEYCODE_MENU) {
	    		if (debuggingStarted == false) {
	    			debuggingStarted = true;
	    			Debug.startMethodTracing("game.trace");
	    		} else {
	    			debuggingStarted = false;
	            	Debug.stopMethodTracing();
	    		}
	    	} else {
	    		result = gameView != null ? gameView.onKeyDown(keyCode, event) : false;
	    	}
		}
    	return result;
    }


	public EffectsManager getEffectsManager() {
		return effectsManager;
	}

	public FilesManager getFilesManager() {
		return filesManager;
	}
	
	public NotificationsManager getNotificationsManager() {
		return notificationsManager;
	}

	public Context getContext() {
		return gameView.getContext();
	}

	public Executable getExecutable() {
		return executable;
	}

	public Playable getPlayable() {
		return playable;
	}

	public Analytics getAnalytics() {
		return analytics;
	}

	@Override
	public void onEndGame() {
		activity.finish();
	}

	@Override
	public void putCustomDataForBugReport(String key, String value) {
		ACRA.getErrorReporter().putCustomData(key, value);
	}

	@Override
	public void sendScore(int score, int difficulty,
			String map) {
	}

	@Override
	public void sendCaughtException(Exception e) {
		ACRA.getErrorReporter().handleException(e);
	}

	@Override
	public void doBackup() {
		if (Integer.valueOf(Build.VERSION.SDK) >= 8) {
			new BackupExecutor(activity);
		}
	}

	@Override
	public void showFullScreenAdvert() {
		// The "new_game" setting is saved before the advert is shown.
		filesManager.saveSetting("new_game", "true");
		if (fullScreenAdvert != null) {
			fullScreenAdvert.show();
		} else if (executable != null && playable != null) {
			// Without a full-screen advert, Event(20) is queued for the playable directly, with a
			// delay argument of -1.
			executable.addTask(playable, new Event(20), -1L);
		}
	}

	@Override
	public void zoom(float scaleFactor) {
		gameView.zoom(scaleFactor);
	}

	@Override
	public boolean isMultitouchSupported() {
		// Multitouch is reported as supported on API 8 or higher.
		return Integer.valueOf(Build.VERSION.SDK) >= 8;
	}

	

	@Override
	public void showTextInput(final TextInputType textInputType, final TextInputListener textInputListener, final String text) {
		textInput.show(textInputType, textInputListener, text);
	}

	@Override
	public void hideTextInput() {
		textInput.hide();
	}
	
	@Override
	public boolean isShowingAds() {
		return showAds;
	}

	@Override
	public V2d getAdvertSize() {
		// V2d.V0 is returned when no banner exists.
		return advert == null ? V2d.V0 : advert.getSize();
	}

	@Override
	public V2d getTextInputSize() {
		return textInput == null ? V2d.V0 : textInput.getSize();
	}

	@Override
	public boolean isJoystickEnabled() {
		return joystickEnabled;
	}

	@Override
	public void openRatingPage() {
		// Runs only when Google Play is installed and the app was installed from it.
		if (GeneralUtils.isGooglePlayInstalled(activity) && GeneralUtils.isInstalledFromGooglePlay(activity)) {
			final Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {
			    @Override
			    public void run() {
			    	// The timer cancels itself, so the task runs once, about one second after
			    	// scheduling, on the timer's thread.
			    	timer.cancel();
			    	String link = activity.getText(R.string.rate_link).toString();
			    	// The PACKAGE placeholder in the rating link is replaced with this app's
			    	// package name.
			    	link = link.replace("PACKAGE", activity.getPackageName());
			    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			    	activity.startActivity(browserIntent);
			    }
			};
			timer.schedule(timerTask, 1000);
		}
	}

	@Override
	public void setTextInputParameters(int height, String font) {
		textInput.setTextInputParameters(height, font);
	}

	@Override
	public void buyItem(String item) {
		L.d(this, "engine buy item " + item);
		// Saves the item under the "buy_item" setting and then finishes the activity.
		filesManager.saveSetting("buy_item", item);
		activity.finish();
	}

	@Override
	public float measureText(String text, String font, int fontSize) {
		TextPaint textPaint = new TextPaint();
		// A null or empty font measures with the default typeface; otherwise "celtichd", for
		// example, loads "fonts/celtichd.ttf" once and caches it.
		if (font != null && font.equals("") == false) {
			if (fonts.containsKey(font) == false) {
				Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/" + font + ".ttf");
				fonts.put(font, tf);
			}
			textPaint.setTypeface(fonts.get(font));
		}
		// TextPaint takes the size in pixels.
		textPaint.setTextSize(fontSize);
		return textPaint.measureText(text);
	}

	@Override
	public V2d getTextureDimensions(String textureName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the width and height are read and no pixels are
        // decoded.
        options.inJustDecodeBounds = true;
        // For example, "grass" resolves to "textures/tiles/grass.png"; the separator is added
        // because TILES_DIR has no trailing slash.
        String texturePath = EngineStatics.TILES_DIR + "/" + textureName + ".png";
        InputStream is = filesManager.openAssetsInputStream(texturePath);
        BitmapFactory.decodeStream(is, null, options);	
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        IOUtil.closeQuietly(is);
        return new V2d(imageWidth, imageHeight);
	}

	@Override
	@SuppressLint("NewApi")
	public String getUniqueId() {
		// Returns the device's ANDROID_ID from secure settings.
		return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

}
