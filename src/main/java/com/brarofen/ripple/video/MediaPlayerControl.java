package com.brarofen.ripple.video;

/**
 * What the video controllers ask of the player they control.
 */
public interface MediaPlayerControl {

  void start();

  void pause();

  int getDuration();

  int getCurrentPosition();

  boolean isPlaying();

  int getBufferPercentage();

  void mute(boolean mute);

  boolean isMuted();
}
