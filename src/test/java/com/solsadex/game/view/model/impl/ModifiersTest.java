/*
 * Checks the animation and position modifiers of SpriteModel against a TaskExecutor whose speed
 * scales the waits. Every test shares the executor through the context, and speed 1 gives real
 * time. The receiver records the type of each event it gets.
 */
package com.solsadex.game.view.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.GameContext;
import com.solsadex.game.GameListenerStub;
import com.solsadex.game.TexturePack;
import com.solsadex.game.event.Event;
import com.solsadex.game.model.Playable;
import com.solsadex.game.task.TaskExecutor;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextureInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class ModifiersTest {

	private final ArrayList<Integer> told = new ArrayList<Integer>();
	private final GameContext ctx = new GameContext(null, new GameListenerStub());
	private final TaskExecutor executor = new TaskExecutor();
	private final Playable receiver = new Playable(ctx) {
		@Override
		public boolean onEvent(Event event) {
			return told.add(event.getEventType());
		}
	};

	{
		ctx.setTaskExecutor(executor);
		// Speed 0 makes every wait zero, so each update is one step.
		executor.setSpeed(0);
	}

	@Test
	public void animationRunsItsFrameActionAndHoldsTheLastFrame() {
		// The texture info covers frames 0 to 4 of a 32 px test texture.
		SpriteModel sprite = new SpriteModel(new TextureInfo(TexturePack.getTexture("test", V2d.V32), 0, 4), new V2d());
		final ArrayList<Integer> frames = new ArrayList<Integer>();
		// The false makes the animation play once without looping.
		final AnimationModifier animation = new AnimationModifier(ctx, 100, false);
		sprite.setAnimateModifier(animation);
		animation.setFrameAction(2, new Runnable() {
			public void run() {
				frames.add(sprite.getTextureNumber());
			}
		});
		// After six updates the frame action for 2 has run once, and the sprite stays on frame 3.
		for (int i = 0; i < 6; i++) {
			sprite.updateAnimation();
		}
		assertEquals(Arrays.asList(2), frames);
		assertEquals(3, sprite.getTextureNumber());

		animation.setLoop(true);
		animation.setFrameAction(4, new Runnable() {
			public void run() {
				frames.add(sprite.getTextureNumber());
			}
		});
		// With looping on, eight more updates add two readings, both of frame 0.
		for (int i = 0; i < 8; i++) {
			sprite.updateAnimation();
		}
		assertEquals(Arrays.asList(2, 0, 0), frames);
	}

	@Test
	public void positionModifiersArriveAndTellTheReceiver() throws InterruptedException {
		// Speed 1 makes the missile's travel take real time, so it must wait.
		executor.setSpeed(1);
		SpriteModel missile = new SpriteModel(new V2d(0, 0));
		missile.setPositionModifier(new PositionModifier(ctx, new V2d(90, -40), 26, receiver));
		// The first update does not move the missile away from its start.
		missile.updatePosition();
		assertEquals(new V2d(0, 0), missile.getPosition());
		// 98 pixels at 26 per 85 ms take 322 ms; later than that it stops on the target.
		Thread.sleep(400);
		missile.updatePosition();
		assertEquals(new V2d(90, -40), missile.getPosition());
		// The modifier clears itself once the missile arrives.
		assertNull(missile.getPositionModifier());

		SpriteModel unit = new SpriteModel(new V2d(16, 16));
		// At speed 1 the 60000 ms wait is real, so the unit stays put and keeps its modifier.
		unit.setPositionModifier(new PositionModifier3(new V2d(48, 48), 60000, receiver, ctx));
		unit.updatePosition();
		assertEquals(new V2d(16, 16), unit.getPosition());
		assertNotNull(unit.getPositionModifier());
		// At speed 0 the same wait becomes zero, so a new modifier brings the unit to (48, 48) in
		// one update.
		executor.setSpeed(0);
		unit.setPositionModifier(new PositionModifier3(new V2d(48, 48), 60000, receiver, ctx));
		unit.updatePosition();
		assertEquals(new V2d(48, 48), unit.getPosition());
		assertNull(unit.getPositionModifier());

		// This runs the executor's queued tasks; by then the receiver has received two events,
		// both of type 11.
		executor.execute();
		assertEquals(Arrays.asList(11, 11), told);
	}
}
