package com.solsadex.game.model;

import com.solsadex.game.GameContext;
import com.solsadex.game.event.Event;
import com.solsadex.game.view.model.SpriteModel;

import java.util.ArrayList;

/**
 * Something in the game's tree: an optional sprite and child playables, drawn and told events by
 * the engine. By default it ignores every event.
 */
public abstract class Playable implements EventReceiver {

    protected SpriteModel spriteModel;
    protected final ArrayList<Playable> playables = new ArrayList<Playable>();
    // Not final: a released entity drops its context.
    protected GameContext ctx;

    protected Playable(GameContext ctx) {
        this.ctx = ctx;
    }

    public SpriteModel getSpriteModel() {
        return spriteModel;
    }

    /**
     * Returns the live list, so callers that change it change this playable's children.
     */
    public ArrayList<Playable> getContainedPlayables() {
        return playables;
    }

    /**
     * True when this sprite is drawn under its children.
     */
    public boolean drawParentFirst() {
        return true;
    }

    /**
     * Called once a frame before the positions are updated.
     */
    public void preUpdate() {
    }

    /**
     * Called once a frame after the positions are updated.
     */
    public void postUpdate() {
    }

    @Override
    public boolean onEvent(Event event) {
        return false;
    }

    /**
     * Tells the children the event, the last added (drawn on top) first, until one uses it. It
     * walks a copy, so a child may add or remove children while it handles the event.
     */
    protected boolean tellChildren(Event event) {
        ArrayList<Playable> children = new ArrayList<Playable>(getContainedPlayables());
        for (int i = children.size() - 1; i >= 0; i--) {
            if (children.get(i).onEvent(event)) {
                return true;
            }
        }
        return false;
    }
}
