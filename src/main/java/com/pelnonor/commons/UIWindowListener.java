/*
 * Callback contract through which a window reports opening and closing to its owner and asks the
 * owner for a margin value.
 */
package com.pelnonor.commons;

public interface UIWindowListener {

	public void onWindowClosed();
	public void onWindowOpened();
	
	public int getMargin();
}
