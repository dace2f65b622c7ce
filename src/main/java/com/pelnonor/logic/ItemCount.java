package com.pelnonor.logic;

/**
 * How many of an item a quest needs.
 */
public class ItemCount {
	public Integer id;
	public int count;

	public ItemCount(Integer id, int count) {
		this.id = id;
		this.count = count;
	}
}
