/*
 * Moves a sprite model in a straight line toward a target at a fixed speed. setSpriteModel turns
 * the offset to the target into a direction vector of length speed and starts the clock. Each
 * update scales that vector by the elapsed time and moves the sprite once the step exceeds one
 * unit on an axis, clamping at the target. On arrival it detaches itself and queues a
 * MoveModifierFinishedEvent for the receiver.
 */
package com.fenrivo.mmo.client.view.model.modifiers;

import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.event.GameEvent;
import com.fenrivo.mmo.client.view.model.SpriteModel;
import com.fenrivo.mmo.common.event.EventReceiver;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;

public class PositionModifier implements SpriteModifier {
    private final V2d to;
    private final float speed;
    private long lastFrameTime;
    private final V2f delta = new V2f();
    private SpriteModel spriteModel;
    private V2f directionVector;
    private final EventReceiver moveFinishedReceiver;
    private final GameContext ctx;

    public PositionModifier(GameContext ctx, V2d to, double speed, EventReceiver moveFinishedReceiver) {
        this.ctx = ctx;
        this.to = to;
        this.moveFinishedReceiver = moveFinishedReceiver;
        this.speed = (float) speed;
    }

    public void update() {
        long time = System.currentTimeMillis();
        delta.setXY(directionVector);
        // elapsed time scaled by the executor speed; 85 ms is the base step
        delta.mul((time - lastFrameTime) / (ctx.getTaskExecutor().getSpeed() * 85.0));
        // Steps of at most 1 on both axes are held back without resetting the clock, so they build
        // up. With direction (4,0) and speed factor 1, 20 ms gives 0.94 and waits; 30 ms gives
        // 1.41 and moves.
        if (Math.abs(delta.getX()) > 1 || Math.abs(delta.getY()) > 1) {
            lastFrameTime = time;
            V2f pos = spriteModel.getPosition();
            pos.add(delta);

            // Clamped per axis so an overshoot lands exactly on the target.
            if (directionVector.getX() > 0) {
                if (pos.getX() > to.getX()) {
                    pos.setX(to.getX());
                }
            } else {
                if (pos.getX() < to.getX()) {
                    pos.setX(to.getX());
                }
            }

            if (directionVector.getY() > 0) {
                if (pos.getY() > to.getY()) {
                    pos.setY(to.getY());
                }
            } else {
                if (pos.getY() < to.getY()) {
                    pos.setY(to.getY());
                }
            }

            // Finishes when any moving axis reaches the target, not necessarily both. Detaching
            // stops further calls through SpriteModel.updatePosition.
            if ((directionVector.getX() != 0 && to.getX() == pos.getX()) || (directionVector.getY() != 0 && to.getY() == pos.getY())) {
                spriteModel.setPositionModifier(null);
                if (ctx.getTaskExecutor() != null) {
                    ctx.getTaskExecutor().addTask(moveFinishedReceiver, GameEvent.MoveModifierFinishedEvent, 0L);
                }
            }
        }
    }

    public void setSpriteModel(SpriteModel spriteModel) {
        this.spriteModel = spriteModel;
        directionVector = new V2f(to);
        directionVector.sub(spriteModel.getPosition());
        // Scaled to length speed, so each 85 ms step at speed factor 1 covers speed units.
        directionVector.mul(speed / directionVector.vectorLength());
        lastFrameTime = System.currentTimeMillis();
    }
}
