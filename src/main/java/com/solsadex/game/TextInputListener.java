package com.solsadex.game;

/**
 * Told the text the player typed in the text input that GameListener.showTextInput opened.
 */
public interface TextInputListener {
	void onTextEntered(String text);
}
