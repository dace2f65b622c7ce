package com.fenrivo.mmo.client.event;

/**
 * Ends the game; the message is a text key (or the server's text) shown on the login screen.
 */
public class GameEndEvent extends GameEvent {
    private final String message;

    public GameEndEvent(String message) {
        super(GAME_END);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
