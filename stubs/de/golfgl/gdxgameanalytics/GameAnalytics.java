/*
 * Stand-in for the game analytics service's libGDX client (not served by any registry). It takes
 * the game's keys and error events and sends nothing anywhere: no service is reached, so the
 * queue is always empty and flushing ends at once. Only the members the game calls.
 */
package de.golfgl.gdxgameanalytics;

public class GameAnalytics {
	public enum ErrorType {
		debug, info, warning, error, critical
	}

	/**
	 * True while queued events are being sent; the stand-in sends none, so it stays false.
	 */
	protected boolean flushingQueue;
	private String gameKey;
	private String gameSecretKey;

	public void setGameKey(String gameKey) {
		this.gameKey = gameKey;
	}

	public void setGameSecretKey(String gameSecretKey) {
		this.gameSecretKey = gameSecretKey;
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
