/*
 * Callbacks for an entity's context menu: a check of whether a position is near the hero, building
 * the menu, and running a chosen action.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.common.util.V2d;

public interface ContextMenuListener {
    boolean isNearHero(V2d itemPosition);

    void getContextMenu(EntityView entity);

    void execute(EntityView entity, int menuAction);
}
