/*
 * Stand-in for the old Play Core library's OnCompleteListener: told when a Task has finished.
 */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
	void onComplete(Task<T> task);
}
