package com.solsadex.game.view.model;

/**
 * Whether a texture is on the graphics card: RELOAD asks the engine to build it again.
 */
public enum TextureState {
    LOADED, UNLOADED, RELOAD
}
