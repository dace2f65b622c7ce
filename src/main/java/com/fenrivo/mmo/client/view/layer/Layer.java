package com.fenrivo.mmo.client.view.layer;

import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.common.event.Event;

import java.util.ArrayList;

/**
 * An ordered set of playables drawn in list order, so the last one is on top. A touch is offered
 * from the top down until one playable takes it.
 */
public class Layer extends Playable {

    public Layer(GameContext ctx) {
        super(ctx);
    }

    /**
     * A playable already in the layer stays where it is.
     */
    public void addPlayable(Playable playable) {
        if (!playables.contains(playable)) {
            playables.add(playable);
        }
    }

    public void remove(Playable playable) {
        playables.remove(playable);
    }

    public void clear() {
        playables.clear();
    }

    /**
     * A layer shows while it holds anything.
     */
    public boolean isVisible() {
        return !playables.isEmpty();
    }

    @Override
    public boolean onEvent(Event event) {
        // A copy, since a click may open or close things in this layer.
        ArrayList<Playable> contained = new ArrayList<>(getContainedPlayables());
        for (int i = contained.size() - 1; i >= 0; i--) {
            if (contained.get(i).onEvent(event)) {
                return true;
            }
        }
        return false;
    }
}
