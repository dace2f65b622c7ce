/*
 * Stand-in for the old Play Core library's Task (the served review library returns another Task
 * type). A finished request: its listeners are called at once with its result or failure.
 */
package com.google.android.play.core.tasks;

public class Task<T> {
	private final T result;
	private final Exception failure;

	public Task(T result, Exception failure) {
		this.result = result;
		this.failure = failure;
	}

	public boolean isSuccessful() {
		return failure == null;
	}

	public T getResult() {
		return result;
	}

	public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
		listener.onComplete(this);
		return this;
	}
}
