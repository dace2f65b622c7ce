package com.fenrivo.mmo.client;

/**
 * Told how a conversation ended: true when the player went through it with OK, false when cancelled.
 */
public interface ConversationListener {
    void onConversationEnd(boolean ok);
}
