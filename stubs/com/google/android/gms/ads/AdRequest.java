/*
 * Stand-in for AdMob's ad request (the ad service is not rebuilt). It carries nothing; every load
 * made with it fails with "no fill", reported later on the main thread as the service does.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /**
     * Tells the ad's listener (the one set by then) that the load failed.
     */
    static void reportNoFill(final Supplier<AdListener> adListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener.get() != null) {
                adListener.get().onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
