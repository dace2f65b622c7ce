/*
 * Implements GameListener with no behaviour: void callbacks ignore their arguments, the manager
 * and analytics getters return null, boolean queries return false, and size queries return V2d.V0
 * or a new V2d. It lets code that needs a listener run without a platform layer. Callers that
 * dereference the getters' results get a NullPointerException.
 */
package com.solsadex.game;

import com.solsadex.game.effects.EffectsManager;
import com.solsadex.game.effects.NotificationsManager;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.TiledBackground;
import com.solsadex.game.task.Executable;
import com.solsadex.game.util.FilesManager;
import com.fenrivo.mmo.common.util.V2d;

import java.util.List;

public class GameListenerStub implements GameListener {

	@Override
	public void registerPlayable(Playable p) {
	}

	@Override
	public void registerExecutable(Executable executable) {
	}

	@Override
	public void registerTiledBackground(TiledBackground tb) {
	}

	/**
	 * The effects, files, notifications and analytics getters all return null, so any code that
	 * uses these managers through this listener must not be reached.
	 */
	@Override
	public EffectsManager getEffectsManager() {
		return null;
	}

	@Override
	public FilesManager getFilesManager() {
		return null;
	}

	@Override
	public NotificationsManager getNotificationsManager() {
		return null;
	}
	
	@Override
	public Analytics getAnalytics() {
		return null;
	}

	@Override
	public void onEndGame() {
	}

	@Override
	public void putCustomDataForBugReport(String key, String value) {
	}

	@Override
	public void sendScore(int scoreValue, int gameType, String data) {
	}

	@Override
	public void sendCaughtException(Exception e) {
	}

	@Override
	public void setAdvertVisible(boolean visible) {
	}

	@Override
	public void showFullScreenAdvert() {
	}
	
	@Override
	public void setUserInputParameters(int longClickTimeOut, int layerGestureThreshold, List<V2d> controls) {
	}

	@Override
	public boolean isShowingAds() {
		// Ads, multitouch and joystick are all reported as unavailable.
		return false;
	}

	@Override
	public boolean isMultitouchSupported() {
		return false;
	}

	@Override
	public V2d getAdvertSize() {
		return V2d.V0;
	}

	@Override
	public void doBackup() {
	}

	@Override
	public boolean isJoystickEnabled() {
		return false;
	}

	@Override
	public void zoom(float zoom) {
	}
	
	@Override
	public void openRatingPage() {
	}
	
	@Override
	public void showTextInput(TextInputType type, TextInputListener listener, String text) {
	}
	
	@Override
	public void hideTextInput() {
	}
	
	@Override
	public void setTextInputParameters(int textSize, String font) {
	}

	@Override
	public V2d getTextInputSize() {
		return V2d.V0;
	}
	
	@Override
	public void buyItem(String item) {}

	@Override
	public float measureText(String text, String font, int fontSize) {
		// Width is estimated as 8 per character regardless of font and size, so "hello" measures
		// 40; a null text throws NullPointerException.
		return text.length() * 8;
	}
	
	@Override
	public V2d getTextureDimensions(String textureName) {
		return new V2d();
	}
	
	@Override
	public String getUniqueId() {
		// Every caller gets the same empty id.
		return "";
	}
}
