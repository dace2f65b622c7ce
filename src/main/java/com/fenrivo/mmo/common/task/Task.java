package com.fenrivo.mmo.common.task;

import com.fenrivo.mmo.common.event.Event;
import com.fenrivo.mmo.common.event.EventReceiver;

/**
 * Reusable slot in the executor's pool: a null event marks it free, and execute() fires once and
 * then frees it.
 */
class Task {
    private EventReceiver playable;
    private Event event = null;
    private long creationTime;
    private long delayTime;

    void setTask(EventReceiver playable, Event newEvent, long creationTime, long delayTime) {
        this.playable = playable;
        this.creationTime = creationTime;
        this.delayTime = delayTime;
        event = newEvent;
    }

    void execute(long time) {
        if (event != null) {
            // Fires only once the delay has elapsed and a receiver is set; a zero or negative
            // delay fires on the first pass.
            if ((time - creationTime >= delayTime) && (playable != null)) {
                playable.onEvent(event);
                event = null;
            }
        }
    }

    boolean isEmpty() {
        return event == null;
    }

    void clear() {
        event = null;
        playable = null;
    }

    /**
     * True for a waiting task of that receiver whose event is the given one, or, with a null
     * event, whose event has the given type (any type when eventType is negative).
     */
    boolean isFor(EventReceiver playable, Event event, int eventType) {
        if (this.event == null || !this.playable.equals(playable)) {
            return false;
        }
        return event != null ? this.event.equals(event) : eventType < 0 || this.event.getEventType() == eventType;
    }
}
