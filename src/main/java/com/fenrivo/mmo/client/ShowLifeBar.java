package com.fenrivo.mmo.client;

/**
 * Whether an entity's life bar is always shown, shown only when not full, or only after a click.
 */
public enum ShowLifeBar {
    SHOW,
    SHOW_NOT_FULL,
    SHOW_AFTER_CLICK
}
