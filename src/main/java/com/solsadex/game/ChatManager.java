/*
 * Receives chat messages by sender and message id, and screen-size changes.
 */
package com.solsadex.game;

import com.fenrivo.mmo.common.util.V2d;

public interface ChatManager {
	
	void addMessage(String from, String msg, int messageId);
	
	void setScreenSize(V2d screenSize);
}
