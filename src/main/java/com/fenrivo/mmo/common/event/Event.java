package com.fenrivo.mmo.common.event;

/**
 * Something that happened, told to an EventReceiver. The type alone tells events apart (see
 * client.event.GameEvent for the ids).
 */
public class Event {
    private final int eventType;

    public Event(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
