package com.solsadex.game.event;

import com.fenrivo.mmo.common.util.V2d;

/**
 * A touch: its position on the screen and the same point on the map (the screen position shifted
 * by the map's scroll offset).
 */
public class UIEvent extends Event
{
    private final V2d position;
    private final V2d shiftedPosition;

    public UIEvent(int eventType, V2d position, V2d shiftedPosition)
    {
        super(eventType);
        this.position = position;
        this.shiftedPosition = shiftedPosition;
    }

    public V2d getPosition()
    {
        return position;
    }

    public V2d getShiftedPosition()
    {
        return shiftedPosition;
    }
}
