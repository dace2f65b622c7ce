package com.fenrivo.mmo.client;

/**
 * Receives the text the player typed into a text input.
 */
public interface TextInputListener {
    void onTextEntered(String text);
}
