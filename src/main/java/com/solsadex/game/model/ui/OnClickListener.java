package com.solsadex.game.model.ui;

/**
 * Told when its button is clicked (or long clicked); returns true when it used the click.
 */
public interface OnClickListener {
	boolean onClick();
}
