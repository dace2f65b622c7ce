package com.fenrivo.mmo.client.ui;

/**
 * Runs when a widget is clicked (or long-clicked); returns true when the click was handled.
 */
public interface OnClickListener {
    boolean onClick();
}
