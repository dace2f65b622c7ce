package com.pelnonor.commons;

/**
 * Told how a conversation ended: accepted (true) or declined (false).
 */
public interface ConversationListener {

	public void onConversationEnd(boolean accepted);
}
