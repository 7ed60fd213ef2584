package com.brarofen.ripple.animation.player.listeners;

/**
 * Called when a player begins playing.
 */
public interface PlayerStartListener {
  void onStart();
}
