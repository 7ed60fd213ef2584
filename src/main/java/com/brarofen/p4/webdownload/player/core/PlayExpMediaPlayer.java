/*
 * Lists the commands a player accepts: loading the page for a media info, playing a chosen Media,
 * attaching a surface, seeking, pausing, resuming and releasing, plus queries for playing state,
 * position, duration and its WebView.
 */
package com.brarofen.p4.webdownload.player.core;

import android.view.SurfaceHolder;
import android.webkit.WebView;

import com.brarofen.p4.webdownload.player.model.PlayExpMediaInfo;
import com.brarofen.p4.webdownload.player.model.PlayExpMediaInfo.Media;

public interface PlayExpMediaPlayer {

  void playExpLoadMediaPage(PlayExpMediaInfo playExpMediaInfo);

  void play(Media media);

  void setSurfaceHolder(SurfaceHolder surfaceHolder);

  void seekTo(int milliseconds);

  void pause();

  void resume();

  boolean isPlaying();

  int getProgress();

  int getDuration();

  void release();

  WebView getWebView();

}
