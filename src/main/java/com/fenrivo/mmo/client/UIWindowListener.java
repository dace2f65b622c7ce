/*
 * Told when a panel opens or closes; getMargin gives the top space panels leave free.
 */
package com.fenrivo.mmo.client;

public interface UIWindowListener {
    void onWindowClosed();

    void onWindowOpened();

    int getMargin();
}
