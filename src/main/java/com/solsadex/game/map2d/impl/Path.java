package com.solsadex.game.map2d.impl;

import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A path determined by some path finding algorithm. A series of steps from
 * the starting location to the target location.
 *
 */
public class Path
{

	private ArrayList<V2d> steps;


	public Path()
	{
		steps = new ArrayList<V2d>();
	}

	/**
	 * Add a step to the start of the path
	 *
	 */
	public void prependStep(int x, int y)
	{
		// Inserts at index 0, so the step prepended last is the first one taken.
		steps.add(0, new V2d(x, y));
	}

	/**
	 * Remove and return the first step of the path.
	 *
	 * @return The first step
	 */
	public V2d takeStep()
	{
		// Throws IndexOutOfBoundsException on an empty path.
		return steps.remove(0);
	}


	public boolean isEmpty()
	{
		return steps.isEmpty();
	}

	public ArrayList<V2d> getSteps()
	{
		// Returns the live list, so changes to it alter this path.
		return steps;
	}

	public V2d getDestination()
	{
		// Throws IndexOutOfBoundsException on an empty path.
		return steps.get(steps.size()-1);
	}


	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		for (Iterator<V2d> it = steps.iterator(); it.hasNext();) {
			V2d step = it.next();
			sb.append(step);
			sb.append(",");
		}
		
		if (sb.length() > 0) {
			// Drops the trailing comma.
			sb.deleteCharAt(sb.length() - 1);
		}

		return super.toString() + "( " + sb.toString() +" )";
	}
}
