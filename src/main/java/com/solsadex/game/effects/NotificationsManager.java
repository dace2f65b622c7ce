package com.solsadex.game.effects;

/**
 * Texts and messages shown to the player; the engine implements it.
 */
public interface NotificationsManager {

    /**
     * The translated text of that key.
     */
    String getString(String key);

    void showNotification(String message, int duration);

    /**
     * Shows a dialog with the text; false when none could be shown.
     */
    boolean showDialog(String text);

    /**
     * The text of the dialog last shown.
     */
    String getDialogText();
}
