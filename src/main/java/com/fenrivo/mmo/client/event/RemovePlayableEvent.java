package com.fenrivo.mmo.client.event;

import com.fenrivo.mmo.client.EntityView;

/**
 * A corpse has been shown long enough and leaves the graves layer.
 */
public class RemovePlayableEvent extends GameEvent {
    private final EntityView playable;

    public RemovePlayableEvent(EntityView playable) {
        super(REMOVE_PLAYABLE);
        this.playable = playable;
    }

    public EntityView getPlayable() {
        return playable;
    }
}
