package com.fenrivo.mmo.client.event;

import com.fenrivo.mmo.common.event.Event;

/**
 * The game's event ids and its shared events. The touch and back ids have no name here: 0-4 are
 * UIEvent types, 5 is back.
 */
public class GameEvent extends Event {
    public final static int SCREEN_RESIZE = 7;
    public final static int MOVE_MODIFIER_FINISHED = 11;
    public final static int BLINK = 12;
    public final static int TICK = 13;
    public final static int REMOVE_PLAYABLE = 14;
    public final static int START = 16;
    public final static int JOYSTICK = 17;
    public final static int TEXT_INPUT = 23;
    public final static int SPELL_END = 115;
    public final static int GRAVE_PACK_CLEAR = 116;
    public final static int PACKET_RECEIVED = 117;
    public final static int CONNECT_EVENT = 120;
    public final static int DISCONNECTED_EVENT = 121;
    public final static int GAME_END = 123;

    /**
     * Shared instances: each dispatch of these types reuses one object, so listeners must not
     * change it, and TaskExecutor.removeTask(receiver, event) finds them by identity. The
     * capitalised and the lower-case names are the same events.
     */
    public static final GameEvent TickEvent = new GameEvent(TICK);
    public static final GameEvent tickEvent = TickEvent;
    public static final GameEvent MoveModifierFinishedEvent = new GameEvent(MOVE_MODIFIER_FINISHED);
    public static final GameEvent moveModifierFinishedEvent = MoveModifierFinishedEvent;
    public static final GameEvent blinkEvent = new GameEvent(BLINK);
    public static final GameEvent startEvent = new GameEvent(START);
    public static final GameEvent gravePackClearEvent = new GameEvent(GRAVE_PACK_CLEAR);
    public static final GameEvent packetEvent = new GameEvent(PACKET_RECEIVED);
    public static final GameEvent connectEvent = new GameEvent(CONNECT_EVENT);
    public static final GameEvent disconnectedEvent = new GameEvent(DISCONNECTED_EVENT);

    public GameEvent(int eventType) {
        super(eventType);
    }
}
