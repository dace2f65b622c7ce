package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.ui.TextLabel;

/**
 * A chat line: the shown text and colour, the whole message and its sender's id, and the label
 * showing it.
 */
public class Message {
    public final String id;
    public final String text;
    public final int color;
    public final String wholeMessage;
    public TextLabel label;

    public Message(String text, int color, String wholeMessage, String id) {
        this.text = text;
        this.color = color;
        this.wholeMessage = wholeMessage;
        this.id = id;
    }
}
