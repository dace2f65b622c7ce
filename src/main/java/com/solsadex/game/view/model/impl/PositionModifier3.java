package com.solsadex.game.view.model.impl;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.GameContext;
import com.solsadex.game.event.Event;
import com.solsadex.game.model.Playable;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.model.SpriteModifier;

/**
 * Moves the sprite straight to a point in a fixed time (ms, scaled by the task executor's speed)
 * counted from when it is attached; on arrival it sets the sprite on the point, detaches itself
 * and tells the receiver a move-finished event (type 11). Positions are whole pixels.
 */
public class PositionModifier3 implements SpriteModifier {
    private final V2d to;
    private final double time;
    private final Playable moveFinishedReceiver;
    private final GameContext ctx;
    private SpriteModel spriteModel;
    private V2d from;
    private long startTime;

    public PositionModifier3(V2d to, int time, Playable moveFinishedReceiver, GameContext ctx) {
        this.to = new V2d(to);
        this.time = time * ctx.getTaskExecutor().getSpeed();
        this.moveFinishedReceiver = moveFinishedReceiver;
        this.ctx = ctx;
    }

    @Override
    public void update() {
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed < time) {
            double part = elapsed / time;
            spriteModel.getPosition().setXY((int) (from.getX() + (to.getX() - from.getX()) * part),
                    (int) (from.getY() + (to.getY() - from.getY()) * part));
        } else {
            spriteModel.getPosition().setXY(to);
            spriteModel.setPositionModifier(null);
            if (ctx.getTaskExecutor() != null) {
                ctx.getTaskExecutor().addTask(moveFinishedReceiver, Event.MoveFinishedEvent, 0L);
            }
        }
    }

    @Override
    public void setSpriteModel(SpriteModel spriteModel) {
        this.spriteModel = spriteModel;
        from = new V2d(spriteModel.getPosition());
        startTime = System.currentTimeMillis();
    }
}
