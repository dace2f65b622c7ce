package com.solsadex.android.engine.view;

import android.graphics.Bitmap;

/**
 * Keeps Bitmap.getByteCount (Android 3.1) in a class of its own, so older devices never load it.
 */
public class BitmapSizeWrapper {
	public static int getByteCount(Bitmap bitmap) {
		return bitmap.getByteCount();
	}
}
