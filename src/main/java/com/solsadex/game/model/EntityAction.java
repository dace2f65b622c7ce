package com.solsadex.game.model;

/**
 * What an entity does (EntityActionDefinitions lists them).
 */
public interface EntityAction {
}
