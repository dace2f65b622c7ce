package com.solsadex.game.event;

/**
 * Something that happened, told to a receiver through the task executor. The type code is what
 * receivers test: 0 tap, 5 back key, 7 screen resize, 11 move done, 12 path found, 13 tick, 14
 * remove playable, 16 start, 17 joystick direction, 18 joystick fire, 20 advert closed, 21 dialog
 * closed, 23 text entered, 24 tutorial; GameEvent and RpgEvent use 114 and up.
 */
public class Event
{
    public static final Event startEvent = new Event(16);
    public static final Event TickEvent = new Event(13);
    public static final Event DialogClosedEvent = new Event(21);
    /**
     * Posted by the position modifiers when a sprite has arrived.
     */
    public static final Event MoveFinishedEvent = new Event(11);

    private final int eventType;

    public Event(int eventType)
    {
        this.eventType = eventType;
    }

    public int getEventType()
    {
        return eventType;
    }
}
