package com.solsadex.android.engine;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.solsadex.game.effects.NotificationsManager;

/**
 * The game's texts and messages on Android. A text key names a string resource ("bad_password");
 * a key without one is shown as it is. Notifications are toasts; a dialog is the activity's
 * dialog (TowerGameActivity.onCreateDialog builds it from {@link #getDialogText()}). The game
 * calls from its own thread, so toasts and dialogs are posted to the activity's.
 */
public class NotificationsManagerImpl implements NotificationsManager {
	private Context context;
	private Activity activity;
	private String dialogText;

	public NotificationsManagerImpl(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	public String getString(String key) {
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return id == 0 ? key : context.getString(id);
	}

	/**
	 * @param duration 0 short, 1 long
	 */
	@Override
	public void showNotification(String message, final int duration) {
		final String text = getString(message);
		final Activity activity = this.activity;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, text, duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@Override
	public boolean showDialog(String text) {
		final Activity activity = this.activity;
		if (activity == null) {
			return false;
		}
		dialogText = text;
		activity.runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {
				// built anew each time, for the text of this call
				activity.removeDialog(0);
				activity.showDialog(0);
			}
		});
		return true;
	}

	@Override
	public String getDialogText() {
		return dialogText;
	}

	public void release() {
		activity = null;
	}
}
