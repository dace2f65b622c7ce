/*
 * Builds, without showing, a cancelable dialog whose text has its web addresses turned into
 * tappable links.
 */
package com.solsadex.android.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * A message dialog whose web addresses can be tapped.
 */
public class AlertDialogWithLinks {
	public static AlertDialog create(Activity activity, String text) {
		SpannableString s = new SpannableString(text);
		Linkify.addLinks(s, Linkify.WEB_URLS);
		TextView message = new TextView(activity);
		message.setPadding(16, 16, 16, 16);
		message.setText(s);
		// Linkify only marks the addresses; without this movement method taps on them would not
		// open them.
		message.setMovementMethod(LinkMovementMethod.getInstance());

		// OK has no listener, so it just closes the dialog.
		return new AlertDialog.Builder(activity)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok, null)
				.setView(message)
				.create();
	}
}
