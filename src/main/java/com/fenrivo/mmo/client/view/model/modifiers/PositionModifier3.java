/*
 * Moves a sprite model linearly from its position at binding time to a target over a fixed
 * duration in milliseconds. setSpriteModel records the start position, the per-millisecond
 * velocity and the start time. Each update then places the sprite at start + velocity × elapsed.
 * Once the duration passes, a bound receiver gets one MoveModifierFinishedEvent and the modifier
 * detaches itself.
 */
package com.fenrivo.mmo.client.view.model.modifiers;

import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.event.GameEvent;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.model.SpriteModel;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;

public class PositionModifier3 implements SpriteModifier {
    private final V2d to;
    private final float time;
    private SpriteModel spriteModel;
    private float directionX;
    private float directionY;
    private long startTime;
    private Playable moveFinishedReceiver;
    private final V2f startingPos = new V2f();
    private GameContext ctx;

    public PositionModifier3(V2d to, double time) {
        // Copies the target so later changes to the caller's vector do not move it.
        this.to = new V2d(to);
        this.time = (float) time;
    }

    public PositionModifier3(V2d to, double time, Playable moveFinishedReceiver, GameContext ctx) {
        this.to = new V2d(to);
        // The duration is scaled by the executor speed. The two-argument constructor leaves ctx
        // and the receiver null, so that form never detaches or signals.
        this.time = (float) (time * ctx.getTaskExecutor().getSpeed());
        this.moveFinishedReceiver = moveFinishedReceiver;
        this.ctx = ctx;
    }

    public void update() {
        float currentTime = System.currentTimeMillis() - startTime;
        // Positions are not clamped and keep being set up to 1.5× the duration. Over 200 ms and 64
        // px, an update at 250 ms puts the sprite at 80 px.
        if (currentTime <= time * 1.5) {
            float x = (startingPos.getX() + directionX * currentTime);
            float y = (startingPos.getY() + directionY * currentTime);
            spriteModel.getPosition().setXY(x, y);
        }

        if (currentTime >= time) {
            if (moveFinishedReceiver != null) {
                spriteModel.setPositionModifier(null);
                if (ctx.getTaskExecutor() != null) {
                    ctx.getTaskExecutor().addTask(moveFinishedReceiver, GameEvent.MoveModifierFinishedEvent, 0L);
                }
                // Cleared so the finish event is queued only once.
                moveFinishedReceiver = null;
            }
        }
    }

    public void setSpriteModel(SpriteModel spriteModel) {
        this.spriteModel = spriteModel;
        V2f direction = new V2f(to);
        startingPos.setXY(spriteModel.getPosition());
        direction.sub(spriteModel.getPosition());
        directionX = direction.getX() / time;
        directionY = direction.getY() / time;

        startTime = System.currentTimeMillis();
    }
}
