package com.solsadex.game.model;

import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;

/**
 * Told what happens to the entities of a map.
 */
public interface EntitiesListener {

    void onEntityCreated(Entity entity);

    void onEntityRemoved(Entity entity);

    void onEntityPositionChanged(Entity entity, V2d previousPosition);

    void onEntitySelected(ArrayList<Entity> selectedEntities);

    void onEntityAction(EntityAction action, Entity entity);
}
