package com.solsadex.game.model;

import com.solsadex.game.event.Event;
import com.solsadex.game.model.ui.Icon;

/**
 * A piece of an entity's behaviour: told its events, its next step and when to show its
 * controls under the selection icon.
 */
public interface EventHandler {

    boolean onEvent(Event event);

    void doNext();

    void showControls(Icon selectionIcon);
}
