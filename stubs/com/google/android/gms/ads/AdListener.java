/*
 * Stand-in for AdMob's ad listener (the ad service is not rebuilt): the callbacks the app
 * overrides, doing nothing by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
