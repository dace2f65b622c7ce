package com.fenrivo.mmo.client.view.layer;

import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.common.tiles.SortPlayable;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The units layer: after setNeedSorting, the playables are put in depth order when next read, the
 * highest on the map first, so the ones lower on the screen are drawn over them and touched first.
 */
public class IsometricLayer extends Layer {
    private static final Comparator<Playable> DEPTH = Comparator.comparingDouble(IsometricLayer::getYPos).reversed();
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
            playables.sort(DEPTH);
        }
        return playables;
    }

    private static double getYPos(Playable playable) {
        if (playable instanceof SortPlayable) {
            return ((SortPlayable) playable).getYPos();
        }
        return playable.getSpriteModel().getPosition().getY();
    }
}
