/*
 * Carries one joystick direction to receivers through the task executor, which tell it apart from
 * other events by its type code.
 */
package com.solsadex.game.event;

import com.solsadex.game.view.texture.Direction;

/**
 * The joystick pushed towards a direction (type 17).
 */
public class JoystickEvent extends Event
{
    private final Direction direction;

    public JoystickEvent(Direction direction)
    {
        super(17);
        this.direction = direction;
    }

    public Direction getDirection()
    {
        return direction;
    }
}
