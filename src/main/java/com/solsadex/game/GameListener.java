package com.solsadex.game;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.effects.EffectsManager;
import com.solsadex.game.effects.NotificationsManager;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.TiledBackground;
import com.solsadex.game.task.Executable;
import com.solsadex.game.util.FilesManager;

import java.util.List;

/**
 * What the game asks of the engine that runs it (the Android Engine, or GameListenerStub).
 */
public interface GameListener {

	/**
	 * The root of what is drawn and told the input events; null clears it.
	 */
	void registerPlayable(Playable p);

	/**
	 * The task executor the engine runs once a frame.
	 */
	void registerExecutable(Executable executable);

	void registerTiledBackground(TiledBackground tb);

	EffectsManager getEffectsManager();

	FilesManager getFilesManager();

	NotificationsManager getNotificationsManager();

	Analytics getAnalytics();

	void onEndGame();

	void putCustomDataForBugReport(String key, String value);

	void sendScore(int scoreValue, int gameType, String data);

	void sendCaughtException(Exception e);

	void setAdvertVisible(boolean visible);

	void showFullScreenAdvert();

	void setUserInputParameters(int longClickTimeOut, int layerGestureThreshold, List<V2d> controls);

	boolean isShowingAds();

	boolean isMultitouchSupported();

	V2d getAdvertSize();

	void doBackup();

	boolean isJoystickEnabled();

	void zoom(float zoom);

	void openRatingPage();

	void showTextInput(TextInputType type, TextInputListener listener, String text);

	void hideTextInput();

	void setTextInputParameters(int textSize, String font);

	V2d getTextInputSize();

	void buyItem(String item);

	/**
	 * The width in pixels of the text in that font and size.
	 */
	float measureText(String text, String font, int fontSize);

	/**
	 * The width and height of the texture image of that name.
	 */
	V2d getTextureDimensions(String textureName);

	String getUniqueId();
}
