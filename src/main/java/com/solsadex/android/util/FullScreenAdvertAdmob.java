/*
 * Shows a full-screen AdMob interstitial and tells the game when the ad step is over. show marks
 * it as waiting and posts showAd to the handler's thread. showAd makes a new interstitial for each
 * call and loads it. Either outcome, loaded or failed, calls ready, which clears the flag and
 * queues Event(20) for the registered playable through the registered executable. A loaded ad is
 * then displayed.
 */
package com.solsadex.android.util;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solsadex.android.engine.R;
import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.game.event.Event;
import com.solsadex.game.model.Playable;
import com.solsadex.game.task.Executable;
import com.solsadex.game.util.L;

public class FullScreenAdvertAdmob implements FullScreenAdvert {

    private Activity activity;
    /**
     * True from show until load succeeds or fails; onBackPressed returns it so a back press can be
     * consumed while an ad is pending.
     */
    private boolean waitingForAd;
    private Handler handler;
    private Executable executable;
    private Playable playable;

    public FullScreenAdvertAdmob(Activity activity, FilesManagerImpl filesManager) {
        this.activity = activity;
        handler = new Handler();
    }

    private void showAd() {
        L.d(this, "show admob");
        final InterstitialAd interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(activity.getString(R.string.admob_fullscreen));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                L.d(this, "admob ad failed");
                super.onAdFailedToLoad(i);
                ready();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // ready runs before show, so the game event is queued before the interstitial
                // appears.
                ready();
                L.d(this, "admob ad loaded");
                if (interstitial.isLoaded()) {
                    L.d(this, "admob ad showing");
                    interstitial.show();
                }
            }
        });
    }

    protected void ready() {
        L.d(this, "ready");
        waitingForAd = false;
        // Without both registrations only the waiting flag is cleared and no event is queued.
        if (executable == null || playable == null) {
            return;
        }
        executable.addTask(playable, new Event(20), -1);
    }

    @Override
    public void show() {
        // Set before posting so that onBackPressed already returns true before showAd has run.
        waitingForAd = true;
        handler.post(new Runnable() {
            @Override public void run() {
                showAd();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return waitingForAd;
    }

    @Override
    public void registerExecutable(Executable executable) {
        this.executable = executable;
    }

    @Override
    public void registerPlayable(Playable playable) {
        this.playable = playable;
    }

}
