package com.solsadex.game.event;

import com.solsadex.game.model.Playable;

/**
 * Asks to take a playable off the screen (type 14).
 */
public class RemovePlayableEvent extends Event
{
    private final Playable playable;

    public RemovePlayableEvent(Playable playable)
    {
        super(14);
        this.playable = playable;
    }

    public Playable getPlayable()
    {
        return playable;
    }
}
