/*
 * Copies a text to the system clipboard as a plain-text clip.
 */
package com.belteza.ftmmorpg;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * The clipboard from Honeycomb on (android.content.ClipboardManager).
 */
public class ClipboardNewAndroid {
	public static void copy(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The text also serves as the clip's label, which the system may show to the user.
		clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
	}
}
