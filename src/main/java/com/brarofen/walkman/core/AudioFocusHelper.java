package com.brarofen.walkman.core;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Registers the receiver of the media buttons while the player holds the audio focus.
 */
public class AudioFocusHelper {

  public static void register(AudioManager audioManager, ComponentName mediaButtonReceiver) {
    audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
  }

  public static void unregister(AudioManager audioManager, ComponentName mediaButtonReceiver) {
    audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
  }
}
