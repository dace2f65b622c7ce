/*
 * Holds the integer event type codes and a GameEvent whose only data is that type, passed to
 * Event. Four preallocated static instances cover payload-free types.
 */
package com.solsadex.game.event;

public class GameEvent extends Event
{
    public final static int MANA_REGENERATE = 114;
    public final static int SPELL_END = 115;
    public final static int PACKET_RECEIVED = 117;
    public final static int CONNECT_EVENT = 120;
    public final static int DISCONNECTED_EVENT = 121;
    public final static int COOLDOWN_PERK = 122;
    
    /**
     * SPELL_END and COOLDOWN_PERK get no shared instance here, and COOLDOWN_PERK events are built
     * one at a time by CooldownPerkEvent.
     */
    public static final GameEvent manaRegenerateEvent = new GameEvent(MANA_REGENERATE);
    public static final GameEvent packetEvent = new GameEvent(PACKET_RECEIVED);
    public final static GameEvent connectEvent = new GameEvent(CONNECT_EVENT);
    public final static GameEvent disconnectedEvent = new GameEvent(DISCONNECTED_EVENT);
    
    public GameEvent(int eventType)
    {
        super(eventType);
    }
}
