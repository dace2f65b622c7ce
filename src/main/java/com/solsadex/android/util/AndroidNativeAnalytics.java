/*
 * Sends game events to a Google Analytics tracker. Construction records an app view for "/start"
 * and starts a tick event every 180000 ms (three minutes) through AnalyticsHandler, until release.
 * The game events go through trackMessage, which posts to a main-thread Handler and sends the hit
 * from an AsyncTask in the background. setScreenName, unlike the others, sends on the caller's
 * thread.
 */
package com.solsadex.android.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solsadex.android.engine.R;
import com.solsadex.game.Analytics;

import org.acra.ACRA;

public class AndroidNativeAnalytics implements Analytics {

    private static final String CATEGORY_GAME = "Game";
    private static final String START_TAG = "/start";
    private static final String TYPE_WIN = "Win";
    private static final String TYPE_DEFEATED = "Defeated";
    private static final String TIME = "Time";
    private static final String DIFFICULTY = "Difficulty";
    private static final String CATEGORY_ERROR = "Error";

    private GoogleAnalytics gaInstance;
    private Tracker tracker;
    private Handler tickHandler;
    /**
     * Checked only by the tick loop; trackMessage and setScreenName still send after release.
     */
    private boolean released;
    private Handler mHandler;

    public AndroidNativeAnalytics(Activity activity) {
        gaInstance = GoogleAnalytics.getInstance(activity);
        // The library takes this period in seconds, so queued hits are dispatched about every 30
        // seconds.
        gaInstance.setLocalDispatchPeriod(30);
        tracker = gaInstance.newTracker(activity.getString(R.string.analitics_token));
        tracker.setScreenName(START_TAG);
        tracker.send(new HitBuilders.AppViewBuilder().build());
        mHandler = new Handler();
        // Both handlers bind to the constructing thread's looper, so the constructor needs a
        // thread with a Looper.
        tickHandler = new AnalyticsHandler();
        tickHandler.sendMessageDelayed(new Message(), 180000L);
    }

    @Override
    public void release() {
        released = true;
    }

    @Override
    public void trackGameEnd(boolean win, String mapName) {
        // A win or defeat carries the map name as its label and a value of 0.
        trackMessage(CATEGORY_GAME, win ? TYPE_WIN : TYPE_DEFEATED, mapName, 0);
    }

    @Override
    public void trackDifficulty(int difficulty, String mapName) {
        trackMessage(CATEGORY_GAME, DIFFICULTY, mapName, difficulty);
    }

    @Override
    public void trackLevelTime(long timeInSec, String mapName) {
        // The long is narrowed to int, so times above Integer.MAX_VALUE seconds wrap around.
        trackMessage(CATEGORY_GAME, TIME, mapName, (int) timeInSec);
    }

    @Override
    public void trackError(final String eventName, final String eventInfo) {
        // Errors use the event name as action and the info as label, with a count of 1 per call.
        trackMessage(CATEGORY_ERROR, eventName, eventInfo, 1);
    }

    private void trackMessage(final String category, final String action, final String label, final int value) {
        try {
            // The AsyncTask is created on the handler's thread and only the send runs in the
            // background. The catch below sees only failures of post itself, not those thrown
            // inside the background send.
            mHandler.post(new Runnable() {
                @TargetApi(Build.VERSION_CODES.CUPCAKE)
                public void run() {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(category)
                                    .setAction(action)
                                    .setLabel(label)
                                    .setValue(value)
                                    .build());
                            return null;
                        }
                    }.execute();
                }
            });
        } catch (Exception exception) {
            ACRA.getErrorReporter().handleException(exception);
        }
    }

    @Override
    public void setScreenName(String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    class AnalyticsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // After release this returns without reposting, so the tick loop stops.
            if (released) return;
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("tick")
                    .setAction("tick")
                    .setLabel("tick")
                    .setValue(1)
                    .build());
            // Re-arms the same three-minute delay used in the constructor.
            tickHandler.sendMessageDelayed(new Message(), 180000L);
        }
    }
}
