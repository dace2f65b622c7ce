package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.view.model.Playable;

/**
 * The hero's unspent level points and the upgrade buttons shown while some are left.
 */
public interface LevelPoints {
    int getLevelPoints();

    void spendLevelPoint(int factor, int points);

    void add(Playable playable);

    void remove(Playable playable);
}
