package com.solsadex.android.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;

import com.solsadex.game.effects.EffectsManager;
import com.solsadex.game.util.L;

/**
 * Pauses the game's audio while another app holds audio focus and resumes it when focus comes
 * back. Focus is requested once, in the constructor, and handed back by release().
 */
@SuppressLint("NewApi")
public class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
	
	   private Context context;
	   private EffectsManager effectsManager;

	   public AudioFocusHandler(Context context, EffectsManager effectsManager) {
	      this.effectsManager = effectsManager;
	      this.context = context;
	      //request audio focus. if focus is lost, we will pause the music, if available again, continue
	      AudioManager audioManager = (AudioManager)  context.getSystemService(Context.AUDIO_SERVICE);
  		   // Playback does not wait for the returned grant result.
  		   audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	   }
	   
	   /**
	    * This is called when system wants to give audio focus to other applications or game itself. This calls
	    * mediaPlayer access methods, so be very careful on multithreading !!!
	    */
	   @Override
	   public void onAudioFocusChange(int focusChange) {
		   L.d(this, "onAudioFocusChange");
	      switch (focusChange) {
	      case AudioManager.AUDIOFOCUS_GAIN: {
	    	  L.d(this, "AUDIOFOCUS_GAIN");
	    	  effectsManager.pause(false);
	    	  break;
	      }
	      case AudioManager.AUDIOFOCUS_LOSS: {
	    	  L.d(this, "AUDIOFOCUS_LOSS");
	    	  effectsManager.pause(true);
	    	  break;
	      } 
	      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
	    	  L.d(this, "AUDIOFOCUS_LOSS_TRANSIENT");
	    	  effectsManager.pause(true);
	    	  break;
	      }
	      // A duck request changes nothing here: audio keeps playing at full volume.
	      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
	    	  L.d(this, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
	         break;
	      } 
	      }
	   }

	   /**
	    * Finally free up audio focus to give it back to other applications
	    */
	   public void release() {
		   // This uses this handler's own context reference, so it still works after
		   // EffectsManagerImpl clears its context.
		   AudioManager audioManager = (AudioManager)  context.getSystemService(Context.AUDIO_SERVICE);
		   audioManager.abandonAudioFocus(this);
	   }
	}
