/*
 * Stand-in for AdMob's banner view (the ad service is not rebuilt). An empty FrameLayout: no ad
 * ever loads, loadAd tells the listener, on the main thread, that the load failed (no fill), so
 * the app's no-ad path runs.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdRequest.reportNoFill(() -> adListener);
    }

    public void pause() {
    }

    public void destroy() {
    }
}
