package com.pelnonor.commons;

/**
 * Told when one of its item views is tapped.
 */
public interface ItemsContainer {

	public void itemClicked(ItemView item);
}
