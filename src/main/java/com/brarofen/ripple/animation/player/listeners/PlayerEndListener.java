package com.brarofen.ripple.animation.player.listeners;

/**
 * Called once a player has finished playing.
 */
public interface PlayerEndListener {
  void onEnd();
}
