package com.solsadex.game.event;

import com.solsadex.game.TextInputListener;

/**
 * Text the player typed (type 23), for the listener that asked for it.
 */
public class TextInputEvent extends Event
{
    private final String text;
    private final TextInputListener listener;

    public TextInputEvent(String text, TextInputListener listener)
    {
        super(23);
        this.text = text;
        this.listener = listener;
    }

    public String getText()
    {
        return text;
    }

    public TextInputListener getListener()
    {
        return listener;
    }
}
