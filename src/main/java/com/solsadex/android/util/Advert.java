/*
 * Wraps a single AdMob banner that stays hidden until an ad loads and is shown only while the
 * caller also wants it visible. The constructor builds and loads the banner and creates a Handler
 * on the calling thread's looper. It can also start a self-rescheduling timer that toggles the
 * banner on and off. setVisible posts its change to that handler, so the caller's wish and the
 * load state are both read on that thread. release stops the timer loop and destroys the view.
 */
package com.solsadex.android.util;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.solsadex.android.engine.R;
import com.solsadex.game.util.RandomGenerator;
import com.fenrivo.mmo.common.util.V2d;

public class Advert {

    private DisplayMetrics displayMetrics;
    /**
     * Read only by the periodic timer, so that it stops rescheduling itself once release has run.
     */
    private boolean released = false;
    /**
     * Holds the caller's requested state; the banner is made VISIBLE only when this and adLoaded
     * are both true.
     */
    private boolean visible = true;
    private AdView adView;
    private Handler handler;
    private boolean adLoaded = false;

    public Advert(final Activity activity, boolean periodicallyHide) {
        Resources r = activity.getResources();
        displayMetrics = r.getDisplayMetrics();

        final int version = Integer.valueOf(Build.VERSION.SDK);

        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(activity.getString(R.string.admob_publisher_id));
        // Starts hidden so that no empty banner space shows before an ad arrives or after a load
        // fails.
        adView.setVisibility(View.GONE);
        // The SDK level is parsed from the version string above; AdvertFixer is applied only above
        // API 15, and its instance is not kept.
        if (version > 15) {
            new AdvertFixer(adView);
        }

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded = true;
                // If the caller has hidden ads, the banner stays GONE here, and a later
                // setVisible(true) shows it because adLoaded is now true.
                if (visible) adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(final int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adLoaded = false;
                adView.setVisibility(View.GONE);
            }
        });
        adView.loadAd(adRequest);

        // Created on the constructing thread's looper, so the constructor must run on a thread
        // with a Looper, normally the UI thread.
        handler = new Handler();
        if (periodicallyHide) {
            // On each tick, while ads are wanted, the banner flips between shown and hidden, and
            // it is shown only if an ad has loaded. While ads are unwanted, it is forced GONE.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Returning without reposting ends the loop for good.
                    if (released) return;
                    try {
                        if (visible) {
                            if (adView.getVisibility() != View.VISIBLE) {
                                if (adLoaded) {
                                    adView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                adView.setVisibility(View.GONE);
                            }
                        } else {
                            adView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reschedules itself: if nextInt returns 10, the next tick comes after (20 +
                    // 10) * 1000 = 30000 ms.
                    handler.postDelayed(this, (20 + RandomGenerator.nextInt(30)) * 1000);
                }
            }, (20 + RandomGenerator.nextInt(30)) * 1000);
        }
    }

    public void release() {
        // Set before destroy, so any tick still queued on the handler exits instead of touching
        // the destroyed view.
        released = true;
        try {
            adView.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void pause() {
        adView.pause();
    }

    public void setVisible(final boolean showAds) {
        // Posting lets this be called from any thread; both the flag and the view change happen on
        // the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    visible = showAds;
                    if (!showAds) {
                        adView.setVisibility(View.GONE);
                    } else {
                        if (adLoaded) {
                            adView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public View getAdView() {
        return adView;
    }

    public V2d getSize() {
        V2d size;
        // A height of 0 means the view has not been laid out yet, so the standard 320x50 dp banner
        // size is converted to pixels instead; at density 2.0 that gives 640x100.
        if (adView.getHeight() == 0) {
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, displayMetrics);
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, displayMetrics);
            size = new V2d(width, height);
        } else {
            size = new V2d(adView.getWidth(), adView.getHeight());
        }
        return size;
    }
}
