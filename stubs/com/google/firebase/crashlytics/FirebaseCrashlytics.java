/*
 * Stand-in for Firebase Crashlytics (not served by any registry). Crash data keys are taken and
 * dropped: there is no crash reporting service here. Only the members the game calls.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
	private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

	public static FirebaseCrashlytics getInstance() {
		return instance;
	}

	public void setUserId(String id) {
	}

	public void setCustomKey(String key, String value) {
	}
}
