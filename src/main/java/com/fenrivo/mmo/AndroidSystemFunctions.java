/*
 * Implements the SystemFunctions platform interface on Android by wrapping the activity, the
 * libGDX application and two overlay views that are passed in at construction. Game-side calls
 * become Android work: Play review and install-referrer requests, a Firebase messaging token and
 * crash keys, share intents, display cutout insets, immersive-mode toggling, and probes for
 * accessibility services, emulators and VPNs. Window changes such as the navigation bar and cutout
 * mode are applied through runOnUiThread. Asynchronous service callbacks write their results into
 * the FilesManager given to init.
 */
package com.fenrivo.mmo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.fenrivo.mmo.client.EditEntityListener;
import com.fenrivo.mmo.client.Scenario;
import com.fenrivo.mmo.client.TextInputListener;
import com.fenrivo.mmo.client.TextInputType;
import com.fenrivo.mmo.common.task.TaskExecutor;
import com.fenrivo.mmo.common.util.FilesManager;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.V2d;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Method;
import java.util.ArrayList;

class AndroidSystemFunctions implements SystemFunctions{
	private final Activity context;
	private final AndroidApplication uiHelper;
	private final TextInput textInput;
	private final EditEntityDialog editEntityDialog;
	/**
	 * Starts true and is flipped by each toggleNavigationBar call; it is only read and written
	 * inside the runnable posted to the UI thread.
	 */
	private boolean immersive = true;
	private final boolean emulator;
	
	public AndroidSystemFunctions(Activity context,AndroidApplication uiHelper,TextInput textInput, EditEntityDialog editEntityDialog){
		this.context = context;
		this.uiHelper = uiHelper;
		this.textInput = textInput;
		this.editEntityDialog = editEntityDialog;
		// Emulator detection runs once here, so isEmulator returns this cached result for the
		// object's lifetime.
		emulator = EmulatorDetector.isEmulator();
	}
	
	@Override
	public void askForReview() {
		ReviewManager reviewManager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        // If the review info request fails, nothing is shown; the completion listener on the
        // launched flow is empty, so its outcome is never reported back to the game.
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = reviewManager.launchReviewFlow(context, reviewInfo);
                flow.addOnCompleteListener(v -> {});
            }
        });
	}

	/**
	 * Connects to the install referrer service and, on an OK response, stores the referrer string
	 * under "player_recommendation". Other response codes are ignored, and exceptions from
	 * building or connecting are logged rather than thrown.
	 */
	private void obtainReferral(FilesManager filesManager) {
		try{
		InstallReferrerClient referrerClient;

		referrerClient = InstallReferrerClient.newBuilder(context).build();
		referrerClient.startConnection(new InstallReferrerStateListener() {
		@Override
		public void onInstallReferrerSetupFinished(int responseCode) {
			switch (responseCode) {
			case InstallReferrerClient.InstallReferrerResponse.OK:
				try {
					String rec = referrerClient.getInstallReferrer().getInstallReferrer();
					filesManager.saveSetting("player_recommendation", rec);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

		@Override
		public void onInstallReferrerServiceDisconnected() {
			}
		});
		
		}catch(Exception e){
			L.error("referral",e);
		}
	}

	@Override
	public void init(FilesManager filesManager, int runsBefore) {
		// The referrer is only requested on the first start, when runsBefore is 0.
		if(runsBefore == 0){
			obtainReferral(filesManager);
		}
		// The token arrives asynchronously and is saved under "messaging_token"; on failure the
		// stored setting is left as it was.
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
			if (!task.isSuccessful()) {
				return;
			}
			String token = task.getResult();
			filesManager.saveSetting("messaging_token",token);
		});
	}

	@Override
	public void shareString(String string) {
		try{
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, string);
		sendIntent.setType("text/plain");
		// If no app can handle the text/plain send intent, the ActivityNotFoundException is
		// swallowed and sharing silently does nothing.
		context.startActivity(sendIntent);
		}catch(ActivityNotFoundException e){
		}
	}

	@Override
	public String getUniqueId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Override
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the maker: with manufacturer "Acme", model "Acme X1" is returned
		// unchanged, while model "X1" yields "Acme X1". The check is case-sensitive.
		if (model.startsWith(manufacturer)){
			return model;
		}else{
			return manufacturer + " " + model;
		}
	}

	@Override
	public Audio getAudio() {
		// This implementation never provides an Audio object.
		return null;
	}


	@Override
	public void registerTextInput(Scenario scenario,TaskExecutor executor,String font,int height,int fontColor) {
		textInput.registerExecutable(executor);
		textInput.registerPlayable(scenario);
		textInput.setTextInputParameters(height,font);
	}

	@Override
	public void showTextInput(TextInputType type, TextInputListener listener, String label, String text) {
		ArrayList<Integer> insets = getSafeInsets();
		// getSafeInsets always returns four values with the top inset first, so the margin is 60%
		// of the top cutout inset; a top inset of 80 px gives a margin of 48, and no cutout gives
		// 0.
		if(insets!=null && insets.size()>0){
			textInput.setTopMargin((int)(insets.get(0)*0.6));
		}
		textInput.show(type,listener,label,text);
	}

	@Override
	public void showEditEntityDialog(EditEntityListener listener,V2d size,String script) {
		editEntityDialog.show(listener,size,script);
	}

	@Override
	public V2d getTextInputSize() {
		return textInput.getSize();
	}

	@Override
	public ArrayList<Integer> getSafeInsets() {
		// Values are returned in the order top, bottom, left, right. Before Android P, or when the
		// window has no cutout, all four are 0.
		ArrayList<Integer> insets = new ArrayList<Integer>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			DisplayCutout dc = context.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
			if(dc!=null){
				insets.add(dc.getSafeInsetTop());
				insets.add(dc.getSafeInsetBottom());
				insets.add(dc.getSafeInsetLeft());
				insets.add(dc.getSafeInsetRight());
				return insets;
			}
		}
		insets.add(0);
		insets.add(0);
		insets.add(0);
		insets.add(0);
		return insets;
	}

	@Override
	public void toggleNavigationBar() {
		context.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            // Turning immersive mode back on only calls useImmersiveMode(true). Turning it off
	            // on version 19 or later loads the visibility listener class by name, installs it
	            // through createListener and then clears the UI flags. A failure in either
	            // reflective step is printed and the next step still runs.
	            immersive = !immersive;
	            uiHelper.useImmersiveMode(immersive);
	            if(!immersive){
	        		if (uiHelper.getVersion() < 19) {
	        			return;
	        		}
	                try {
	                    Class<?> listener_class = Class.forName(""
	                            + "com.fenrivo.mmo.AndroidVisibilityListener2");
	                    Object newInstance = listener_class.newInstance();
	                    Method createListener = listener_class.getDeclaredMethod(
	                            "createListener", new Class[] { AndroidApplicationBase.class });
	                    createListener.invoke(newInstance, uiHelper);

	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                // clear the system UI flags so the navigation bar shows again
	                View rootView = uiHelper.getWindow().getDecorView();
	                try {
	                    View.class.getMethod("setSystemUiVisibility", int.class).invoke(rootView, 0);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }

	            }
	        }
	    });
	}

	
	@Override
	public void setCutOut(boolean cutOut) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// The layout params are read and changed on the calling thread but only take effect
			// once setAttributes runs on the UI thread. Below Android P the call does nothing.
			final WindowManager.LayoutParams lp = context.getWindow().getAttributes();
			if(cutOut){
				lp.layoutInDisplayCutoutMode =
		                 WindowManager.LayoutParams
		                         .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			}else{
				lp.layoutInDisplayCutoutMode =
		                 WindowManager.LayoutParams
		                         .LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
			}
			context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	context.getWindow().setAttributes(lp);
                }
            });
		}
	}

	@Override
	public void setCrashData(String name, String value) {
		// The "user" key also sets the Crashlytics user id; every key, "user" included, is stored
		// as a custom key.
		if(name.equals("user")){
			FirebaseCrashlytics.getInstance().setUserId(value);
		}
		FirebaseCrashlytics.getInstance().setCustomKey(name, value);
	}

	@Override
	public String getAccessibilityPrograms() {
		// The result is null when neither probe finds anything. Otherwise it is a fixed label for
		// one installed package, the enabled accessibility services string, or both joined by a
		// comma.
		String result=null;
		try {
			// Throws NameNotFoundException when the package is absent, which leaves result null.
			context.getPackageManager().getApplicationInfo("com.excean.gspace", 0);
			result = "OurPlay";
		} catch (PackageManager.NameNotFoundException e) {
		}
		try {
			// Throws SettingNotFoundException when the setting is unset, which skips the
			// accessibility part and returns the package result alone.
			int accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
			if (accessibilityEnabled == 1) {
				String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
				if(result==null){
					result = settingValue;
				}else if(settingValue!=null){
						result += ","+settingValue;
				}
			} 
		} catch (Settings.SettingNotFoundException e) {
		}
		return result;
	}

	@Override
	public boolean isEmulator() {
		return emulator;
	}

	@Override
	public int getVPNStatus() {
		// Returns 1 when the active network has VPN transport and 0 when it does not or when no
		// capabilities are available. Below Android M, where the query is not made, it returns -1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
			if (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
				return 1;
			}
			return 0;
		}
		return -1;
	}
}
