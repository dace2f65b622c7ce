/*
 * Stand-in for Play's in-app review (the served review library answers with another Task type than
 * the game imports). There is no Play store here: every review request fails, so the game never
 * launches a review flow.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {
	public static ReviewManager create(Context context) {
		return new ReviewManager() {
			@Override
			public Task<ReviewInfo> requestReviewFlow() {
				return new Task<>(null, new IllegalStateException("no Play store"));
			}

			@Override
			public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
				return new Task<>(null, new IllegalStateException("no Play store"));
			}
		};
	}
}
