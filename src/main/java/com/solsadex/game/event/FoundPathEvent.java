package com.solsadex.game.event;

import com.solsadex.game.map2d.impl.Path;

/**
 * The answer to a path search (type 12); the path is null when none was found or the search
 * queue was full.
 */
public class FoundPathEvent extends Event
{
    private final Path path;

    public FoundPathEvent(Path path)
    {
        super(12);
        this.path = path;
    }

    public Path getPath()
    {
        return path;
    }
}
