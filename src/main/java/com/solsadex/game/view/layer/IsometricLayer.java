package com.solsadex.game.view.layer;

import com.solsadex.game.GameContext;
import com.solsadex.game.model.Playable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A layer of map units drawn back to front: after setNeedSorting, the next walk over its
 * playables sorts them by descending sprite y (y grows up the map), so a nearer unit covers the
 * one behind it and gets taps first.
 */
public class IsometricLayer extends Layer {

    private static final Comparator<Playable> BY_DESCENDING_Y = new Comparator<Playable>() {
        @Override
        public int compare(Playable a, Playable b) {
            return Integer.compare(b.getSpriteModel().getPosition().getY(), a.getSpriteModel().getPosition().getY());
        }
    };

    private boolean needSorting;

    public IsometricLayer(GameContext ctx) {
        super(ctx);
    }

    public void setNeedSorting() {
        needSorting = true;
    }

    @Override
    public ArrayList<Playable> getContainedPlayables() {
        if (needSorting) {
            needSorting = false;
            // A stable sort: units on one row keep the order they were added in.
            Collections.sort(playables, BY_DESCENDING_Y);
        }
        return playables;
    }
}
