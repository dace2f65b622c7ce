package com.fenrivo.mmo.client.event;

import com.fenrivo.mmo.common.Direction;

/**
 * The joystick (or a direction key) points the hero in a direction; O stops it.
 */
public class JoystickEvent extends GameEvent {
    private final Direction direction;

    public JoystickEvent(Direction direction) {
        super(JOYSTICK);
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }
}
