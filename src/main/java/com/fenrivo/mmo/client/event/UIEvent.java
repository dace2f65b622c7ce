package com.fenrivo.mmo.client.event;

import com.fenrivo.mmo.common.util.V2d;

/**
 * A touch, its type being the event id: 0 tap, 1 touch up, 2 long press, 3 touch down, 4 fling.
 * It carries the screen position and the same point shifted into the game world; a fling carries
 * the movement and the touch position instead.
 */
public class UIEvent extends GameEvent {
    private final V2d position;
    private final V2d shiftedPosition;

    public UIEvent(int type, V2d position, V2d shiftedPosition) {
        super(type);
        this.position = position;
        this.shiftedPosition = shiftedPosition;
    }

    public V2d getPosition() {
        return position;
    }

    public V2d getShiftedPosition() {
        return shiftedPosition;
    }

    /**
     * How far the screen is shifted from the world: shifted position minus position.
     */
    public V2d getScreenShiftOffset() {
        return V2d.sub(shiftedPosition, position);
    }
}
