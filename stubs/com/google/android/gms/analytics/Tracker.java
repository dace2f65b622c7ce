/*
 * Stand-in for a Google Analytics tracker (the analytics service is not rebuilt): takes the
 * screen names and hits the app sends, and records and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
