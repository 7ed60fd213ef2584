/*
 * Declares the playback events a player reports: start, pause, completion, readiness with a
 * duration, state transitions, errors, position updates in milliseconds and buffering percent,
 * each tagged with the media info and the Media it concerns.
 */
package com.brarofen.p4.webdownload.player.core;

import com.brarofen.p4.webdownload.player.model.MediaPlayerErrorType;
import com.brarofen.p4.webdownload.player.model.MediaPlayerState;
import com.brarofen.p4.webdownload.player.model.PlayExpMediaInfo;
import com.brarofen.p4.webdownload.player.model.PlayExpMediaInfo.Media;

import java.util.Map;

public interface MediaPlayerCallback {

  void onPlay(PlayExpMediaInfo playExpMediaInfo, Media media);

  void onPause(PlayExpMediaInfo playExpMediaInfo, Media media);

  void onPlayOver(PlayExpMediaInfo playExpMediaInfo, Media media);

  void onPrepared(PlayExpMediaInfo playExpMediaInfo, Media media, int duration);

  void onStateChange(PlayExpMediaInfo playExpMediaInfo, Media media, MediaPlayerState newState,
      MediaPlayerState oldState, boolean internalTrigger, Map<String, String> extra);

  void onError(PlayExpMediaInfo playExpMediaInfo, Media media, MediaPlayerErrorType errorType,
      String errorMsg, String errorExtra);

  /**
   * The polling runnable in MediaPlayerMessageTransfer also calls this, passing null for both
   * playExpMediaInfo and media.
   */
  void onProgress(PlayExpMediaInfo playExpMediaInfo, Media media, int milliseconds);

  void onBufferingProgress(PlayExpMediaInfo playExpMediaInfo, Media media, int percent);

}
