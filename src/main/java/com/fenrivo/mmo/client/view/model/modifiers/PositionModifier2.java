/*
 * Moves a sprite in a straight line from wherever it sits when attached to a fixed target, paced
 * by wall-clock milliseconds. setSpriteModel must run before update, since it records the start
 * point, the per-millisecond velocity and the start time. Each update places the sprite at start
 * plus velocity times elapsed time, clamped so it never passes the target. Once the duration has
 * passed, it snaps to the target and, if a receiver was given, detaches itself and queues one
 * finished event.
 */
package com.fenrivo.mmo.client.view.model.modifiers;

import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.event.GameEvent;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.model.SpriteModel;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;

public class PositionModifier2 implements SpriteModifier {
	private final V2d to;
	private SpriteModel spriteModel;
	private final V2f startingPos = new V2f();
	private final float time;
	private float directionX;  // Переменная - описывает вектор и скорость движения по оси X
	private float directionY;  // Переменная - описывает вектор и скорость движения по оси Y
	private long startTime;
	private Playable moveFinishedReceiver;
	private final GameContext ctx;

	public PositionModifier2(V2d to, double s, GameContext ctx, Playable moveFinishedReceiver) {

		this.to = new V2d(to);
		// The duration is compared against elapsed milliseconds in update, so s scaled by the
		// executor speed acts as a time in milliseconds.
		this.time = (float) (s * ctx.getTaskExecutor().getSpeed());
		this.moveFinishedReceiver = moveFinishedReceiver;
		this.ctx = ctx;
	}

	@Override
	public void update() {
		float dt = System.currentTimeMillis() - startTime;
		if (dt >= time) {
		spriteModel.getPosition().setXY(to.getX(), to.getY());
		if (moveFinishedReceiver != null) {
			spriteModel.setPositionModifier(null);
			if (ctx.getTaskExecutor() != null)
				ctx.getTaskExecutor().addTask(moveFinishedReceiver, GameEvent.moveModifierFinishedEvent, 0L);
			// Clearing the receiver means later calls only snap to the target again and queue no
			// second event.
			moveFinishedReceiver = null;
		}
			return;
		}

		float newX = startingPos.getX() + directionX * dt;
		float newY = startingPos.getY() + directionY * dt;
		// A zero velocity takes the else branch, where the start already equals the target, so
		// nothing is clamped.
		if (directionX > 0.0f) {
			if (newX > to.getX()) {
				newX = to.getX();
				L.d("WARN1");
			}
		} else {
			if (newX < to.getX()) {
				newX = to.getX();
				L.d("WARN1");
			}
		}
		if (directionY > 0.0f) {
			if (newY > to.getY()) {
				newY = to.getY();
				L.d("WARN1");
			}
		} else {
			if (newY < to.getY()) {
				newY = to.getY();
				L.d("WARN1");
			}
		}
		spriteModel.getPosition().setXY(newX, newY);
	}

	@Override
	public void setSpriteModel(SpriteModel spriteModel) {
		this.spriteModel = spriteModel;
		V2f diff = new V2f(to);
		startingPos.setXY(spriteModel.getPosition());
		diff.sub(spriteModel.getPosition());
		// For example, going from (0,0) to (100,50) with a time of 500 gives 0.2 and 0.1 units per
		// millisecond.
		directionX = diff.getX() / time;
		directionY = diff.getY() / time;
		startTime = System.currentTimeMillis();
	}
}
