package com.solsadex.game.event;

import com.fenrivo.mmo.common.util.V2d;

/**
 * The screen got a new size (type 7); miniMapOnly asks to lay out the minimap alone.
 */
public class ScreenResizeEvent extends Event
{
    private final V2d size;
    private final boolean miniMapOnly;

    public ScreenResizeEvent(V2d size, boolean miniMapOnly)
    {
        super(7);
        this.size = size;
        this.miniMapOnly = miniMapOnly;
    }

    public V2d getSize()
    {
        return size;
    }

    public boolean isMiniMapOnly()
    {
        return miniMapOnly;
    }
}
