package com.brarofen.walkman.core;

import android.media.AudioManager;
import android.media.RemoteControlClient;

/**
 * Shows the player's song and controls on the lock screen and other remote controls.
 */
public class MediaButtonRegistrar {

  public static void register(AudioManager audioManager, RemoteControlClient client) {
    audioManager.registerRemoteControlClient(client);
  }

  public static void unregister(AudioManager audioManager, RemoteControlClient client) {
    audioManager.unregisterRemoteControlClient(client);
  }
}
