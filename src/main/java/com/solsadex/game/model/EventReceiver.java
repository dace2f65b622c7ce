package com.solsadex.game.model;

import com.solsadex.game.event.Event;

/**
 * Told events by the task executor; returns true when it used the event.
 */
public interface EventReceiver {
    boolean onEvent(Event event);
}
