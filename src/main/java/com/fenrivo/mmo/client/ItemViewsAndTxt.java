/*
 * Pairs a list of item views with a text, in public fields.
 */
package com.fenrivo.mmo.client;

import java.util.ArrayList;

public class ItemViewsAndTxt {
    public ArrayList<ItemView> itemViews;
    public String txt;
}
