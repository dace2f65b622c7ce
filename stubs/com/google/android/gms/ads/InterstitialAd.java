/*
 * Stand-in for AdMob's full-screen ad (the ad service is not rebuilt). No ad ever loads: loadAd
 * reports a failed load (no fill) to the listener on the main thread, after the caller has set it,
 * so the game gets its "advert closed" event without an ad; isLoaded stays false, show does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdRequest.reportNoFill(() -> adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
