/*
 * An ItemView for an empty slot, built on an id-0 EMPTY item, with its inherited playables
 * cleared.
 */
package com.pelnonor.commons;

import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemParam;
import com.pelnonor.logic.ItemType;
import com.solsadex.game.GameContext;

import java.util.HashMap;

public class EmptyItem extends ItemView {

	/**
	 * One empty parameter map shared by every instance.
	 */
	private static final HashMap<ItemParam, Integer> params = new HashMap<ItemParam, Integer>();
	
	public EmptyItem(GameContext gameContext) {
		super(gameContext, new Item(0, 0, ItemType.EMPTY, "", params, "", null), true);
		playables.clear();
	}
	
	public ItemType getType() {
		return ItemType.EMPTY;
	}

}
