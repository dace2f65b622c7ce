package com.fenrivo.mmo.client.windows;

import com.fenrivo.mmo.common.util.V2d;

/**
 * A full-screen window the Scenario keeps open (shop, storage, trade, world map...): it is rebuilt
 * when the screen changes, closed when another takes its place, and given the flings and pinches.
 */
public interface Window {
    void close();

    /**
     * Lays the window out again for the current screen size.
     */
    void refresh();

    /**
     * A fling (speed, then the touch position) or a pinch made while the window is open.
     */
    void fling(V2d speed, V2d position);
}
