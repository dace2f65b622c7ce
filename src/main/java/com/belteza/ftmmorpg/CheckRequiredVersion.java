/*
 * Gates entry on a minimum app version read from the local settings, and shows an update dialog
 * when the installed version is too old. valid() returns true only when min_version is stored and
 * the installed versionCode reaches it. When the setting is missing, it shows a no-connection
 * toast and starts a RemoteConfiguration instead. The nested builder makes a dialog whose store
 * links depend on whether Google Play is present and was used for this install.
 */
package com.belteza.ftmmorpg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;
import android.widget.Toast;

import com.solsadex.android.engine.RemoteConfiguration;
import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.util.GeneralUtils;

public class CheckRequiredVersion {
	public static boolean valid(Activity activity) {
		boolean result = false;
		try {
			FilesManagerImpl fileManager = new FilesManagerImpl(activity.getBaseContext());
			// The default -1 marks a missing setting; the branch below treats it as having no
			// connection.
			int minVersion = Integer.valueOf(fileManager.readSetting("min_version", "-1"));
			fileManager.release();
			if (minVersion == -1) {
				Toast.makeText(activity.getApplicationContext(), R.string.no_connection,
						Toast.LENGTH_LONG).show();
				new RemoteConfiguration(activity);
			} else {
				int currentVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
				// Example: versionCode 12 with min_version 12 passes, while 11 shows the dialog
				// and leaves result false.
				if (currentVersion >= minVersion) {
					result = true;
				} else {
					AlertDialog dialog = UpdateAlertDialog.create(activity);
					dialog.show();
				}

			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static class UpdateAlertDialog {
		public static AlertDialog create(Context context) {
			TextView message = new TextView(context);

			String msg = context.getText(R.string.update_required).toString();
			String market = context.getText(R.string.market_link1).toString();

			// The PACKAGE placeholder in the first link becomes the game's package name.
			market = market.replace("PACKAGE", GeneralUtils.getGamePackage(context, "ftmmorpg"));
			
			// Installed from Play keeps only link1; Play present but not the installer appends
			// link2; no Play replaces link1 with link2.
			if (GeneralUtils.isGooglePlayInstalled(context) && GeneralUtils.isInstalledFromGooglePlay(context)) {
				// only the Google Play link is shown
			} else if (GeneralUtils.isGooglePlayInstalled(context)) {
				market += "\n" + context.getText(R.string.market_link2).toString();
			} else {
				market = context.getText(R.string.market_link2).toString();
			}

			final SpannableString s =
					new SpannableString(msg+"\n" + market);

			// Linkify turns URLs into spans, and LinkMovementMethod makes them clickable inside
			// the dialog's TextView.
			Linkify.addLinks(s, Linkify.WEB_URLS);
			message.setText(s);
			message.setMovementMethod(LinkMovementMethod.getInstance());
			
			return new AlertDialog.Builder(context)
					.setTitle(R.string.update_required_title)
					.setCancelable(true)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(R.string.update_dismiss, null)
					.setView(message)
					.create();
		}
	}
}
