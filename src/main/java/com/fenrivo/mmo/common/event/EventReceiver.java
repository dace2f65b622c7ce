package com.fenrivo.mmo.common.event;

public interface EventReceiver {

    /**
     * Returns true when the event was handled.
     */
    boolean onEvent(Event event);
}
