/*
 * Holds one pending event for a receiver in a reusable slot: setTask fills it, execute delivers
 * the event once the delay has passed and then empties the slot, and isEmpty reports when the slot
 * can be filled again.
 */
package com.solsadex.game.task;

import com.solsadex.game.event.Event;
import com.solsadex.game.model.EventReceiver;

class Task {
    private EventReceiver playable;
    private Event event = null;
    private long creationTime;
    private long delayTime;

    public Task() {}

    public void setTask(EventReceiver playable, Event newEvent, long creationTime, long delayTime) {
        this.playable = playable;
        this.creationTime = creationTime;
        this.delayTime = delayTime;
        event = newEvent;
    }

    void execute(long time) {
        if (event != null) {
            // Delivers once elapsed time reaches the delay: created at 1000 with delay 500, a call
            // at 1499 waits and a call at 1500 delivers; a negative delay delivers on the first
            // call.
            if ((time - creationTime >= delayTime) && (playable != null)) {
                playable.onEvent(event);
                event = null;
            }
        }
    }

    public void addPauseTime(long pauseTime) {
        creationTime += pauseTime;
    }

    public boolean isEmpty() {
        return event == null;
    }

    public void clear() {
        event = null;
        playable = null;
    }

    boolean isTheSame(EventReceiver playable, Event event) {
        return this.playable.equals(playable) && this.event.equals(event);
    }
}
