package com.solsadex.game.model;

/**
 * A further kind of an entity, kept in PlayableEntity's sub type list.
 */
public interface EntitySubType {
}
