package com.solsadex.game.map2d.impl;

import com.solsadex.game.GameContext;
import com.solsadex.game.event.FoundPathEvent;
import com.solsadex.game.map2d.Mover;
import com.solsadex.game.model.EventReceiver;
import com.solsadex.game.task.TaskExecutor;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.List;

/**AI path find thread*/
public class FindPathThread extends Thread
{
	/**off duty flag*/
	private boolean end;
	/**number of tasks to be achieved in waiting list*/
	private int waitingTask;
	/**list of tasks*/
	private final List<FindPathTask> tasks;
	/**maximum tasks to be queued*/
	private static final int MAX_TASKS = 30;

	private TaskExecutor taskExecutor;


	/**
	 * Fills all MAX_TASKS slots once, all sharing one path finder; after that, slots are only
	 * refilled and cleared, never replaced.
	 */
	public FindPathThread(GameContext ctx, final AStarPathFinder pathFinder)
	{
		tasks = new ArrayList<FindPathTask>();
		waitingTask = 0;

		taskExecutor = ctx.getTaskExecutor();

		//each thread has a list of tasks to complete.  This list is instantiated
		//here and all tasks are recycled on the same objects.  This way
		//no need to instantiate objects in main loop
		for (int i=0; i<MAX_TASKS; i++) {
			tasks.add(new FindPathTask(pathFinder, taskExecutor));
		}
	}


	public void run()
	{
		while (!end)
		{
			// Sleeps only while no slot is filled; findPath wakes it when the count goes from 0 to
			// 1.
			synchronized(this) {
				if (waitingTask == 0) {
					try {
						wait();
						if (end)
							break;
					} catch (InterruptedException e) { e.printStackTrace(); }
				}
			}

			// The lock is held only to read or clear a slot, so execute runs unlocked and findPath
			// can fill other slots meanwhile.
			for (int i=0 ; i<MAX_TASKS; i++)
			{
				FindPathTask task = null;
				synchronized(this) {
					task = tasks.get(i);

					if (task.isEmpty()) task = null;
				}

				if (task != null)
				{
					try {
						task.execute();
					} catch(NullPointerException e) {
						taskExecutor.addTask((EventReceiver) task.getMover(), new FoundPathEvent(null), 0l);
					}

					// Clearing the slot and lowering the count happen together under the lock, so
					// findPath never sees a free slot that is still counted.
					synchronized(this) {
						waitingTask--;
						task.setEmpty();
					}
				}
			}
		}

		tasks.clear();
	}


	/**releases all the thread*/
	public void release()
	{
		// Set before taking the lock; run checks it right after waking.
		end = true;

		synchronized(this) {
			if (waitingTask == 0)
				notifyAll();
		}
	}


	/**
	 * create a path finding task.
	 * */
	public void findPath(final Mover mover, final V2d from, final V2d to)
	{
		synchronized(this) {
			if (end) return;

			// With all 30 slots taken, the mover still gets a FoundPathEvent, carrying a null
			// path.
			if (waitingTask != MAX_TASKS) {

				for (int i=0 ; i<MAX_TASKS ; i++)
				{
					if (tasks.get(i).isEmpty()) {
						tasks.get(i).setTask(mover, from, to);
						waitingTask++;

						if (waitingTask == 1)
							notifyAll();

						return;
					}
				}
			} else {
				//queue is full: returns empty path
				taskExecutor.addTask((EventReceiver) mover, new FoundPathEvent(null), 0l);
			}
		}
	}
}
