/*
 * Base for drawable game objects: each holds a sprite model, a list of child playables and the
 * game context, asks for the parent to be drawn first by default, and reports every event as not
 * handled.
 */
package com.fenrivo.mmo.client.view.model;

import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.common.event.Event;
import com.fenrivo.mmo.common.event.EventReceiver;

import java.util.ArrayList;

public abstract class Playable implements EventReceiver {

    protected SpriteModel spriteModel;
    protected final ArrayList<Playable> playables = new ArrayList<>();
    protected final GameContext ctx;

    protected Playable(GameContext ctx) {
        this.ctx = ctx;
    }

    public SpriteModel getSpriteModel() {
        return spriteModel;
    }

    /**
     * Returns the live list itself, so callers that add or remove entries change this playable's
     * children directly.
     */
    public ArrayList<Playable> getContainedPlayables() {
        return playables;
    }

    public boolean drawParentFirst() {
        return true;
    }

    @Override
    public boolean onEvent(Event event) {
        return false;
    }
}
