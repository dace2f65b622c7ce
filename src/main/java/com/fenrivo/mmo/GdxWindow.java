package com.fenrivo.mmo;

/**
 * A window that GameScreen shows over the game on the stage: an editor or the chat window. Only
 * one is open at a time.
 */
public interface GdxWindow {
}
