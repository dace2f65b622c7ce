/*
 * Plays sounds and music and vibrates through libGDX. The volumes and the vibration switch are
 * read from the settings at construction and changed later by the setters. Sounds load on first
 * use into a cache keyed by name. Music holds one track at a time, and each finished track
 * disposes itself and loads the next one in the list. A zero volume skips sounds, and keeps music
 * loaded but silent until setMusic raises the volume.
 */
package com.fenrivo.mmo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.fenrivo.mmo.client.effects.EffectsManager;
import com.fenrivo.mmo.common.util.FilesManager;
import com.fenrivo.mmo.common.util.L;

import java.util.HashMap;
import java.util.List;

/**
 * Sounds, music and vibration through libGDX, at the volumes saved in the settings (0 to 1).
 * Sounds are the assets gamesounds/<name>.mp3, loaded once; music plays the tracks of a list one
 * after another, from the first again after the last.
 */
public class GdxEffectsManager implements EffectsManager {
    private final HashMap<String, Sound> sounds = new HashMap<>();
    private float soundsVolume;
    private float musicVolume;
    private boolean vibrate;
    private Music music;

    public GdxEffectsManager(FilesManager filesManager) {
        // The settings hold strings, so a stored value that is not a number makes parseFloat throw
        // here.
        soundsVolume = Float.parseFloat(filesManager.readSetting(CoreGS.PREFERENCE_SOUNDS_VOLUME, CoreGS.DEFAULT_SOUNDS_VOLUME));
        musicVolume = Float.parseFloat(filesManager.readSetting(CoreGS.PREFERENCE_MUSIC_VOLUME, CoreGS.DEFAULT_MUSIC_VOLUME));
        vibrate = Boolean.parseBoolean(filesManager.readSetting(CoreGS.PREFERENCE_VIBRATE, CoreGS.DEFAULT_VIBRATE));
    }

    @Override
    public void playSound(String name) {
        if (soundsVolume > 0) {
            try {
                if (!sounds.containsKey(name)) {
                    // If loading throws, nothing is put, so the catch below logs the error and the
                    // next call tries to load the sound again.
                    sounds.put(name, Gdx.audio.newSound(Gdx.files.internal(CoreGS.SOUNDS_DIR + name + CoreGS.SOUND_TYPE)));
                }
                sounds.get(name).play(soundsVolume);
            } catch (RuntimeException e) {
                L.error("Exception while loading sound " + name, e);
            }
        }
    }

    @Override
    public void playMusic(List<String> musicTracks) {
        // Only one music plays at a time, so the previous one is disposed before the new list
        // starts.
        if (music != null) {
            music.dispose();
            music = null;
        }
        if (musicTracks != null && !musicTracks.isEmpty()) {
            playTrack(musicTracks, 0);
        }
    }

    private void playTrack(List<String> tracks, int index) {
        try {
            music = Gdx.audio.newMusic(Gdx.files.internal(CoreGS.SOUNDS_DIR + tracks.get(index) + CoreGS.SOUND_TYPE));
            music.setVolume(musicVolume);
            // With three tracks, index 2 finishing gives (2 + 1) % 3 = 0, so the first track
            // starts again.
            music.setOnCompletionListener(finished -> {
                finished.dispose();
                playTrack(tracks, (index + 1) % tracks.size());
            });
            // At volume 0 the track is loaded but not started, and setMusic starts it once the
            // volume rises above 0.
            if (musicVolume > 0) {
                music.play();
            }
        } catch (RuntimeException e) {
            L.error("Exception while loading music " + tracks.get(index), e);
        }
    }

    @Override
    public void vibrate(int millis) {
        if (vibrate) {
            Gdx.input.vibrate(millis);
        }
    }

    public void setMusic(float volume) {
        musicVolume = volume;
        if (music != null) {
            music.setVolume(volume);
            if (volume > 0 && !music.isPlaying()) {
                music.play();
            }
        }
    }

    public void setSounds(float volume) {
        soundsVolume = volume;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }
}
