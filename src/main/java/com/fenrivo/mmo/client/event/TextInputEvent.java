package com.fenrivo.mmo.client.event;

import com.fenrivo.mmo.client.TextInputListener;

/**
 * Text typed into a text input, handed to its listener on the game thread; empty when the input
 * was closed.
 */
public class TextInputEvent extends GameEvent {
    private final String text;
    private final TextInputListener listener;

    public TextInputEvent(String text, TextInputListener listener) {
        super(TEXT_INPUT);
        this.text = text;
        this.listener = listener;
    }

    public String getText() {
        return text;
    }

    public TextInputListener getListener() {
        return listener;
    }
}
