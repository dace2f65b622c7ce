package com.solsadex.game.map2d.impl;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.event.FoundPathEvent;
import com.solsadex.game.map2d.Mover;
import com.solsadex.game.model.EventReceiver;
import com.solsadex.game.task.TaskExecutor;

/**
 * One slot of FindPathThread's queue: a path search for a mover, whose answer goes back to the
 * mover as a FoundPathEvent on the game thread. A slot with no mover is free.
 */
public class FindPathTask
{
	private final AStarPathFinder pathFinder;
	private final TaskExecutor taskExecutor;
	private Mover mover;
	private V2d from;
	private V2d to;

	public FindPathTask(AStarPathFinder pathFinder, TaskExecutor taskExecutor)
	{
		this.pathFinder = pathFinder;
		this.taskExecutor = taskExecutor;
	}

	public void setTask(Mover mover, V2d from, V2d to)
	{
		this.mover = mover;
		this.from = from;
		this.to = to;
	}

	/**
	 * Searches the path and tells the mover, which must be an EventReceiver.
	 */
	public void execute()
	{
		Path path = pathFinder.findPath(mover, from.getX(), from.getY(), to.getX(), to.getY());
		taskExecutor.addTask((EventReceiver) mover, new FoundPathEvent(path), 0);
	}

	public Mover getMover()
	{
		return mover;
	}

	public boolean isEmpty()
	{
		return mover == null;
	}

	public void setEmpty()
	{
		mover = null;
	}
}
