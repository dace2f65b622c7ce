package com.solsadex.game.model;

/**
 * Keeps the entities of a map and tells its listeners about them.
 */
public interface EntityManager {
    void addEntitiesListener(EntitiesListener listener);
}
