/*
 * Lists the three life bar modes: show, hide, show after click.
 */
package com.pelnonor.logic;

public enum ShowLifeBar {
	SHOW,
	HIDE,
	SHOW_AFTER_CLICK;
}
