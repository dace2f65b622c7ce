package com.solsadex.game.view.model.impl;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.GameContext;
import com.solsadex.game.event.Event;
import com.solsadex.game.model.EventReceiver;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.model.SpriteModifier;

/**
 * Moves the sprite straight to a point at speed pixels per 85 ms (scaled by the task executor's
 * speed), never past it; on arrival it detaches itself and tells the receiver a move-finished
 * event (type 11). Positions are whole pixels.
 */
public class PositionModifier implements SpriteModifier {
    private final V2d to;
    private final float speed;
    private final EventReceiver moveFinishedReceiver;
    private final GameContext ctx;
    private SpriteModel spriteModel;
    private long lastFrameTime;
    // The exact position and the step per 85 ms; the sprite shows them rounded down.
    private float x, y, directionX, directionY;

    public PositionModifier(GameContext ctx, V2d to, int speed, EventReceiver moveFinishedReceiver) {
        this.ctx = ctx;
        this.to = new V2d(to);
        this.speed = speed;
        this.moveFinishedReceiver = moveFinishedReceiver;
    }

    @Override
    public void update() {
        long time = System.currentTimeMillis();
        float elapsed = (float) ((time - lastFrameTime) / (ctx.getTaskExecutor().getSpeed() * 85.0));
        float dx = directionX * elapsed;
        float dy = directionY * elapsed;
        // Steps only once a whole pixel is due; until then the time keeps adding up.
        if (Math.abs(dx) < 1 && Math.abs(dy) < 1 && (directionX != 0 || directionY != 0)) {
            return;
        }
        lastFrameTime = time;
        x = clamp(x + dx, directionX, to.getX());
        y = clamp(y + dy, directionY, to.getY());
        spriteModel.getPosition().setXY((int) x, (int) y);

        if (x == to.getX() && y == to.getY()) {
            spriteModel.setPositionModifier(null);
            if (ctx.getTaskExecutor() != null) {
                ctx.getTaskExecutor().addTask(moveFinishedReceiver, Event.MoveFinishedEvent, 0L);
            }
        }
    }

    private static float clamp(float value, float direction, int target) {
        return direction > 0 ? Math.min(value, target) : direction < 0 ? Math.max(value, target) : target;
    }

    /**
     * Starts the move from the sprite's present position.
     */
    @Override
    public void setSpriteModel(SpriteModel spriteModel) {
        this.spriteModel = spriteModel;
        x = spriteModel.getPosition().getX();
        y = spriteModel.getPosition().getY();
        double length = Math.hypot(to.getX() - x, to.getY() - y);
        if (length > 0) {
            directionX = (float) ((to.getX() - x) * speed / length);
            directionY = (float) ((to.getY() - y) * speed / length);
        }
        lastFrameTime = System.currentTimeMillis();
    }
}
