/*
 * Orders SortPlayable objects by descending Y position. Any argument that is not a SortPlayable
 * throws a ClassCastException.
 */
package com.fenrivo.mmo.common.tiles;

import java.util.Comparator;

public class TilesComparator implements Comparator<Object> {
	@Override
	public int compare(Object o1, Object o2) {
		return Float.compare(((SortPlayable)o2).getYPos(), ((SortPlayable)o1).getYPos());
	}
}
