package com.solsadex.game.effects;

import java.util.List;

/**
 * Sounds, music and vibration; the engine implements it.
 */
public interface EffectsManager {

    void playSound(Sound sound);

    void playSound(String name);

    /**
     * Plays the tracks one after another, or keeps the current one if it is among them.
     */
    void playMusic(List<String> soundtracks);

    void vibrate(int millis);

    /**
     * Pauses the music (true) or resumes it (false).
     */
    void pause(boolean pause);
}
