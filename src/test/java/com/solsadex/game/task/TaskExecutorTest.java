/*
 * Feeds events through TaskExecutor and records the type of each event delivered, to check when
 * and how often tasks run.
 */
package com.solsadex.game.task;

import static org.junit.Assert.assertEquals;

import com.solsadex.game.event.Event;
import com.solsadex.game.model.EventReceiver;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class TaskExecutorTest {

	private final ArrayList<Integer> told = new ArrayList<Integer>();
	private final EventReceiver receiver = new EventReceiver() {
		public boolean onEvent(Event event) {
			told.add(event.getEventType());
			return true;
		}
	};

	@Test
	public void runsDueTasksInOrderOnce() {
		TaskExecutor executor = new TaskExecutor();
		Event later = new Event(3);
		// Delays of 0 and −1 are both due at the first execute, and they run in the order they
		// were added.
		executor.addTask(receiver, new Event(1), 0);
		executor.addTask(receiver, later, 60000);
		executor.addTask(receiver, new Event(2), -1);
		executor.execute();
		// The second execute adds nothing, so a task runs only once.
		executor.execute();
		assertEquals(Arrays.asList(1, 2), told);

		executor.removeTask(receiver, later);
		// Speed 0 turns the 60000 ms delay into zero, so event 4 runs at the next execute.
		executor.setSpeed(0);
		executor.addTask(receiver, new Event(4), 60000);
		executor.execute();
		assertEquals(Arrays.asList(1, 2, 4), told);

		// After release, new tasks are never delivered.
		executor.release();
		executor.addTask(receiver, new Event(5), -1);
		executor.execute();
		assertEquals(3, told.size());
	}

	@Test
	public void growsPastItsPool() {
		TaskExecutor executor = new TaskExecutor();
		// 150 tasks, all due at once, still run in one execute.
		for (int i = 0; i < 150; i++) {
			executor.addTask(receiver, new Event(i), 0);
		}
		executor.execute();
		assertEquals(150, told.size());
	}
}
