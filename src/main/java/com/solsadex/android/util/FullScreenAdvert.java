package com.solsadex.android.util;

import com.solsadex.game.model.Playable;
import com.solsadex.game.task.Executable;

/**
 * A full-screen advert shown between games. When it has closed (or could not load) the game gets
 * Event 20 through the registered executable.
 */
public interface FullScreenAdvert {

    void show();

    /**
     * True when the advert took the back key.
     */
    boolean onBackPressed();

    void registerExecutable(Executable executable);

    void registerPlayable(Playable playable);
}
