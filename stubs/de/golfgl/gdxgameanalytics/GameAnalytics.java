/*
 * Stand-in for the game analytics service's libGDX client (not served by any registry). It takes
 * the game's keys and error events and sends nothing anywhere: no service is reached, so the
 * queue is always empty and flushing ends at once. Only the members the game calls.
 */
package de.golfgl.gdxgameanalytics;

public class GameAnalytics {
	public enum ErrorType {
		info, warning, error
	}

	/**
	 * True while queued events are being sent; the stand-in sends none, so it stays false.
	 */
	protected boolean flushingQueue;

	public void setGameKey(String gameKey) {
	}

	public void setGameSecretKey(String gameSecretKey) {
	}

	/**
	 * Opens a session with the service; without the service there is nothing to open.
	 */
	public void startSession() {
	}

	public void submitErrorEvent(ErrorType type, String message) {
	}

	public void flushQueueImmediately() {
	}
}
