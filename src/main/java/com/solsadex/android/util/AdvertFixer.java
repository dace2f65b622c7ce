package com.solsadex.android.util;

import com.google.android.gms.ads.AdView;
import com.solsadex.android.engine.DisableHardwareAcceleration;

/**
 * A banner over the game's GL surface flickers on Android 4.1 and later when it is drawn with
 * hardware acceleration, so it is drawn in software.
 */
public class AdvertFixer extends DisableHardwareAcceleration {
    public AdvertFixer(AdView adView) {
        super(adView);
    }
}
