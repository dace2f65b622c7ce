/*
 * Downloads the six soundtrack MP3s from DOWNLOAD_URL into a gamesoundtrack folder on external
 * storage through the system DownloadManager. A progress dialog stays up until every download is
 * done. The constructor does all the work: it registers a completion receiver, then enqueues one
 * request per name and records each download id in downloadIds. The receiver removes ids as they
 * complete; once the set is empty, it dismisses the dialog and unregisters itself.
 */
package com.belteza.ftmmorpg;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadSoundtrack {
	List<String> soundtrack = Arrays.asList(new String[] {
			"soundtrack_descent", "soundtrack_pandorum", "soundtrack_whispers",
			"soundtrack_moth", "soundtrack_ume", "soundtrack_wave_function" });
	public static final String DOWNLOAD_URL = "http://soundtrack.example/ft_soundtrack/";
	/**
	 * Ids of queued downloads that are still pending, shared between the enqueue loop and the
	 * receiver callback.
	 */
	private final Set<Long> downloadIds = new HashSet<Long>();

	private ProgressDialog loadingDialog;

	@SuppressLint("NewApi")
	public DownloadSoundtrack(final Context context) {
		String state = Environment.getExternalStorageState();
		// On API level 3 or below, or with storage not mounted, the object is left with no
		// receiver, dialog or downloads.
		if (Integer.valueOf(Build.VERSION.SDK) <= 3
				|| !Environment.MEDIA_MOUNTED.equals(state)) {
			return;
		}

		final DownloadManager dm = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);

		final BroadcastReceiver receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					long downloadId = intent.getLongExtra(
							DownloadManager.EXTRA_DOWNLOAD_ID, 0);
					// Only ids this object queued count; a completion for any other download makes
					// remove return false and is ignored.
					if (downloadIds.remove(downloadId) && downloadIds.isEmpty()) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						context.unregisterReceiver(this);
					}
				}
			}
		};

		IntentFilter downloadCompleteIntentFilter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Registered before anything is enqueued, so no completion broadcast can arrive
		// unobserved.
		context.registerReceiver(receiver, downloadCompleteIntentFilter);

		File extDir = Environment.getExternalStorageDirectory();
		File soundtrackdir = new File(extDir.getAbsolutePath()
				+ "/gamesoundtrack/");
		if (!soundtrackdir.exists()) {
			soundtrackdir.mkdir();
		}

		loadingDialog = ProgressDialog.show(context, "",
				context.getString(R.string.loading_wait), true);
		loadingDialog.show();

		for (int i = 0; i < soundtrack.size(); i++) {
			String fileName = soundtrack.get(i);
			File musicFile = new File(extDir.getAbsolutePath()
					+ "/gamesoundtrack/" + fileName + ".mp3");
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(DOWNLOAD_URL + fileName
					+ ".mp3"));

			// Example: soundtrack_moth is fetched from DOWNLOAD_URL plus soundtrack_moth.mp3 and
			// written to gamesoundtrack/soundtrack_moth.mp3 under the storage root.
			Uri uri = Uri.parse("file://" + musicFile.getAbsolutePath());

			request.setDestinationUri(uri);

			downloadIds.add(dm.enqueue(request));
		}
	}
}
