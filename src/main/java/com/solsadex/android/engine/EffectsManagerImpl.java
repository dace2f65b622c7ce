/*
 * Plays short sound effects and background music through Android MediaPlayer, and drives the
 * vibrator. Each sound is loaded from assets on first use and cached by name with its own
 * MediaPlayer. Music uses one shared player, which either loops a single track or steps through a
 * list through a completion listener. Volumes are given as 0–100 percentages, and a volume of zero
 * skips loading and playback entirely. The paused and musicPaused flags are shared by pause and
 * playSound, and AudioFocusHandler calls pause when audio focus changes. release must come last,
 * because it nulls the shared player and the context.
 */
package com.solsadex.android.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;

import com.solsadex.game.effects.EffectsManager;
import com.solsadex.game.effects.Sound;
import com.solsadex.game.util.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class EffectsManagerImpl implements EffectsManager {
	
	private Context context;
	private List<String> soundtracks;
	private MediaPlayer player;
	private Vibrator vibrator;
	private boolean vibrate = true;
	private float soundsVolume = 1;
	private float musicVolume = 1;
	private final HashMap<String, MediaPlayer> soundPoolMap = new HashMap<String, MediaPlayer>();
	private String currentTrackName = null;
	/**
	 * Index into soundtracks. playNextTrack increments it before use, so with three tracks the
	 * first one played is index 1, then 2, then 0; with a single track it wraps straight back to
	 * 0.
	 */
	private int counter = 0;
	private AudioFocusHandler audioFocusHandler;
	/**
	 * Holds the last value passed to pause. While it is true, playSound still loads and caches a
	 * sound but does not start it.
	 */
	private boolean paused = false;
	/**
	 * Set only when pause(true) actually paused a playing track, so pause(false) resumes music
	 * only if it was playing beforehand.
	 */
	private boolean musicPaused = false;
	
	public EffectsManagerImpl(Context context) {
		this.context = context;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		player = new MediaPlayer();
		// Build.VERSION.SDK is a string, so it is parsed to an int here; the audio focus API needs
		// level 8 or higher.
		if (Integer.valueOf(Build.VERSION.SDK) >= 8) {
			audioFocusHandler = new AudioFocusHandler(context, this);
		}
	}
	
	synchronized public void vibrate(final int time) {
		if (vibrate) {
			vibrator.vibrate(time);
		}
	}
	
	public void setSounds(int sounds) {
		// For example, 70 becomes 0.7. The volume is applied only to sound players created after
		// this call, because cached players keep the volume set when they were loaded.
		soundsVolume = (float) sounds / 100f;
	}
	
	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public void setMusic(int music) {
		// The new volume reaches the shared player only on the next track load in playMusic or
		// playNextTrack.
		this.musicVolume = (float) music / 100f;
	}
	
	synchronized public void release() {
		// Cached sound players are stopped and released only while the music player is still
		// non-null, which is true on the first call.
		if (player != null) {
			player.stop();
			for (MediaPlayer play : soundPoolMap.values()) {
				play.stop();
				play.release();
			}
			player.release();
			player = null;
		}
		vibrator = null;
		soundPoolMap.clear();
		context = null;
		if (audioFocusHandler != null) {
			audioFocusHandler.release();
		}
	}
	
	synchronized public void playSound(Sound sound) {
		playSound(sound.getName());
	}
	
	public void playSound(String name) {
		// A zero volume skips the whole load, so nothing is cached while sounds are muted.
		if (soundsVolume > 0) {
			try {
				if (soundPoolMap.containsKey(name) == false) {
		            // For example, the name "hit" resolves to the asset path "gamesounds/hit.mp3".
		            // prepare() is synchronous and runs on the caller's thread.
		            String path = EngineStatics.SOUNDS_DIR + name + EngineStatics.SOUND_TYPE;
		            AssetFileDescriptor afd = context.getAssets().openFd(path);
		            MediaPlayer player = new MediaPlayer();
		            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		            afd.close();
		            player.prepare();
		            player.setVolume(soundsVolume, soundsVolume);
		            soundPoolMap.put(name, player);
		        }
				if (!paused) {
					soundPoolMap.get(name).start();
				}
			} catch (IOException e) {
				// A failed load leaves no cache entry, so the next call with the same name tries
				// again.
				L.error(this, "Exception while loading sound " + name, e);
			}
		}
	}
	
	synchronized public void playMusic() {
		if (musicVolume > 0 && player != null) {
			player.start();
		}
	}
	
	public void playMusic(String name) {
		if (musicVolume > 0 && player != null) {
			try {
				// The track is reloaded only when none is set, a different one is requested, or
				// the player has stopped; asking for the track that is already playing leaves it
				// running.
				if (currentTrackName == null 
						|| currentTrackName.equals(name) == false
						|| player.isPlaying() == false) {
					if (player.isPlaying()) {
						player.stop();
					}
					// reset returns the player to its idle state so that setDataSource can be
					// called again.
					player.reset();
					AssetFileDescriptor afd = context.getAssets().openFd(EngineStatics.SOUNDS_DIR + name + EngineStatics.SOUND_TYPE);
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
					player.prepare();
					player.setVolume(musicVolume, musicVolume);
					player.setLooping(true);
					player.start();
					currentTrackName = name;
				}
			} catch (Exception exception) {
				L.error(this, "Exception while loading music " + EngineStatics.SOUNDS_DIR + name + EngineStatics.SOUND_TYPE, exception);
			}
		}
	}
	
	/**
	 * Advances counter cyclically, then loads the chosen track from the gamesoundtrack folder on
	 * external storage if that file exists, otherwise from assets.
	 */
	private void playNextTrack() {
		try {
			counter++;
			if (counter >= soundtracks.size()) {
				counter = 0;
			}
			currentTrackName = soundtracks.get(counter);
			//reset should reset the player to it's uninitialised state.
			player.reset();
			boolean resourceLoaded = false;
			String state = Environment.getExternalStorageState();
			// Tracks on external storage are used only on SDK level 4 or higher and only while
			// storage is mounted.
			if (Integer.valueOf(Build.VERSION.SDK) > 3 && Environment.MEDIA_MOUNTED.equals(state)) {
				File extDir = Environment.getExternalStorageDirectory();
				File musicFile = new File(extDir.getAbsolutePath() + "/gamesoundtrack/" + currentTrackName + EngineStatics.SOUND_TYPE);
				L.d(this, "load music file=" + musicFile.getAbsolutePath());
				if (musicFile.exists()) {
					player.setDataSource(musicFile.getAbsolutePath());
					resourceLoaded = true;
				}
			} 
				
			if (!resourceLoaded) {
				AssetFileDescriptor afd = context.getAssets().openFd(EngineStatics.SOUNDS_DIR + currentTrackName + EngineStatics.SOUND_TYPE);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			}
			// Looping is off so that the completion listener fires and moves on to the next track.
			player.setLooping(false);

			player.prepare();
			player.setVolume(musicVolume, musicVolume);	
		    
			player.start();
		} catch (FileNotFoundException exception) {
			L.error(this, "Exception while loading music.mp3", exception);
			// A missing file moves on to the next track in the list.
			playNextTrack();
		} catch (Exception exception) {
			L.error(this, "Exception while loading music.mp3", exception);
		} 
	}
	
	public void playMusic(List<String> soundtracks) {
		// The list is stored even when music is muted or released, because playNextTrack reads it
		// later.
		this.soundtracks = soundtracks;
		if (musicVolume > 0 && player != null) {
			try {
				if (currentTrackName == null 
						|| soundtracks.contains(currentTrackName) == false
						|| player.isPlaying() == false) {
					if (player.isPlaying()) {
						player.stop();
					}
					playNextTrack();
				}
				// Replaces any earlier listener, so each finished track starts the next one.
				player.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
				    public void onCompletion(MediaPlayer mediaPlayer) {
				            playNextTrack();
					}
				});
			} catch (Exception exception) {
				L.error(this, "Exception while loading music.mp3", exception);
			}
		}
	}

	/**
	 * Example: with music playing, pause(true) pauses the player and sets musicPaused and paused;
	 * a second pause(true) changes nothing; pause(false) restarts the player if the music volume
	 * is above zero, then clears both flags.
	 */
	public void pause(boolean pause) {
		if (player != null) {
			if (pause) {
				if (!paused && player.isPlaying()) {
					player.pause();
					musicPaused = true;
				}
			} else {
				if (paused && musicPaused && musicVolume > 0) {
					player.start();
				}
				musicPaused = false;
			}
		
		}
		// paused is updated even when the player has already been released.
		paused = pause;
	}
}
