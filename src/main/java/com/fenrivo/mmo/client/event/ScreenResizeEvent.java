/*
 * Carries the new screen size to listeners under the SCREEN_RESIZE event type.
 */
package com.fenrivo.mmo.client.event;

import com.fenrivo.mmo.common.util.V2d;

public class ScreenResizeEvent extends GameEvent {
    private final V2d size;

    public ScreenResizeEvent(V2d size) {
        super(SCREEN_RESIZE);
        this.size = size;
    }

    public V2d getSize() {
        return size;
    }
}
