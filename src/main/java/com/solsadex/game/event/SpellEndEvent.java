package com.solsadex.game.event;

import com.solsadex.game.model.Playable;

/**
 * A spell's animation has run its time (GameEvent.SPELL_END).
 */
public class SpellEndEvent extends GameEvent
{
    private final Playable animation;

    public SpellEndEvent(Playable animation)
    {
        super(SPELL_END);
        this.animation = animation;
    }

    public Playable getAnimation()
    {
        return animation;
    }
}
