/*
 * Lets a playable entity delegate per-tick work, control display and event handling to
 * EventHandler objects kept in registration order. doNext runs the entity's own step before each
 * handler's. onEvent offers an event to the handlers first and falls back to the entity only if
 * none consumes it. Death empties the list, so the handlers receive nothing more.
 */
package com.solsadex.game;

import com.solsadex.game.event.Event;
import com.solsadex.game.model.EventHandler;
import com.solsadex.game.model.ui.Icon;

import java.util.ArrayList;

public abstract class HandlersPlayableEntity extends PlayableEntity {
	protected ArrayList<EventHandler> eventHandlers;

	public HandlersPlayableEntity(GameContext ctx) {
		super(ctx);
		eventHandlers = new ArrayList<EventHandler>();
	}

	public void registerEventHandler(EventHandler eventHandler) {
		// Duplicates are not checked, so a handler registered twice runs twice per tick.
		eventHandlers.add(eventHandler);
	}
	
	public void unregisterEventHandler(EventHandler eventHandler) {
		// Only the first matching occurrence is removed.
		eventHandlers.remove(eventHandler);
	}

	@Override
	protected void doNext() {
		super.doNext();
		for (int i = 0; i < eventHandlers.size(); i++) {
			eventHandlers.get(i).doNext();
		}
	}
	
	protected void showControls(Icon selectionIcon) {
		for (int i = 0; i < eventHandlers.size(); i++) {
			eventHandlers.get(i).showControls(selectionIcon);
		}
	}

	@Override
	protected void onDeath() {
		eventHandlers.clear();
	}
	
	@Override
	public boolean onEvent(Event event) {
		// Handlers are consulted only while the entity is alive and not removed; the first one
		// returning true consumes the event, and the entity's own handling is skipped.
		if (getLife() > 0 && !removed) {
			for (int i = 0; i < eventHandlers.size(); i++) {
				if (eventHandlers.get(i).onEvent(event)) {
					return true;
				}
			}
		}
		return super.onEvent(event);
	}
}
