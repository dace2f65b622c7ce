/*
 * Stand-in for Firebase Cloud Messaging, a cloud service that this machine cannot reach. The
 * token's task (Play services' Task) never completes: there is no messaging service here, so no
 * token ever comes. Only the members the game calls.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseMessaging {
	private static final FirebaseMessaging instance = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	public Task<String> getToken() {
		return new TaskCompletionSource<String>().getTask();
	}
}
