/*
 * Describes one playlist entry; M3u8Parser reads its URI and, for nested playlists, the
 * PlaylistInfo bandwidth.
 */
package com.brarofen.p4.webdownload.download.video.m3u8;

import java.net.URI;

public interface Element {

  public URI getURI();
  public String getTitle();
  public int getDuration();
  public long getMediaSequence();
  public long getProgramDate();
  public EncryptionInfo getEncryptionInfo();
  public boolean isEncrypted();
  public PlaylistInfo getPlayListInfo();
  public boolean isMedia();
  public boolean isPlayList();
}
