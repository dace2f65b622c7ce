/*
 * Plain holder for two public integer lists, with nothing tying their lengths together.
 */
package com.pelnonor.logic;

import java.util.ArrayList;

public class ItemsAndPrices {
	public ArrayList<Integer> items;
	public ArrayList<Integer> prices;
}
