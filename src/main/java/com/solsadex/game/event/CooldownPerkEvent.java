/*
 * Event tagged COOLDOWN_PERK that carries a perk id and a time value, both fixed when it is
 * constructed.
 */
package com.solsadex.game.event;

public class CooldownPerkEvent extends GameEvent
{
    private int perkId, time;
    
    public CooldownPerkEvent(int perkId, int time)
    {
        super(COOLDOWN_PERK);
        
        this.perkId = perkId;
        this.time = time;
    }
    
    public int getPerkId()
    {
        return perkId;
    }
    
    public int getTime()
    {
        return time;
    }
}
