package com.solsadex.game.view.layer;

import com.solsadex.game.GameContext;
import com.solsadex.game.event.Event;
import com.solsadex.game.model.Playable;

/**
 * One level of the screen: a list of playables drawn in the order added, with no sprite of its
 * own. Events go to the topmost playable first.
 */
public class Layer extends Playable {

    public Layer(GameContext ctx) {
        super(ctx);
    }

    public void addPlayable(Playable playable) {
        playables.add(playable);
    }

    public void remove(Playable playable) {
        playables.remove(playable);
    }

    public void clear() {
        playables.clear();
    }

    public void release() {
        clear();
    }

    @Override
    public boolean onEvent(Event event) {
        return tellChildren(event);
    }
}
