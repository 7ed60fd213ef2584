package com.brarofen.p4.webdownload.player.model;

/**
 * States of the video player, passed with each change to PlayExpMediaPlayerCallback.onStateChange.
 */
public enum MediaPlayerState {

  IDLE, PREPARING, PREPARED, PLAYING, SEEKING, PAUSE, STOPPED, COMPLETED,;

}
