/*
 * Declares client hooks for a sound, a music track list, and vibration.
 */
package com.fenrivo.mmo.client.effects;

import java.util.List;

public interface EffectsManager {

    void playSound(String sound);

    void playMusic(List<String> musicTracks);

    void vibrate(int millis);
}
