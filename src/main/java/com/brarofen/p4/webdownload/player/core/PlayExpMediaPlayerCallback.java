/*
 * Adds page-level events to the playback callbacks: a found video source, page start and finish,
 * and a received title.
 */
package com.brarofen.p4.webdownload.player.core;

import com.brarofen.p4.webdownload.player.model.PlayExpMediaInfo;

public interface PlayExpMediaPlayerCallback extends MediaPlayerCallback {

  void onVideoSourceFound(PlayExpMediaInfo playExpMedia);

  void onPageStarted(String url);

  void onPageFinished(String url);

  void onReceiveTitle(String title);

}
