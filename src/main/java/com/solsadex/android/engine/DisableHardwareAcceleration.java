package com.solsadex.android.engine;

import android.view.View;

/**
 * Draws the view in software. A view of its own over the GL surface (the text input bar, a
 * banner) is otherwise drawn wrongly with hardware acceleration. Its own class, so devices older
 * than Android 3.0, which lack setLayerType, never load it.
 */
public class DisableHardwareAcceleration {
	public DisableHardwareAcceleration(View view) {
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
}
