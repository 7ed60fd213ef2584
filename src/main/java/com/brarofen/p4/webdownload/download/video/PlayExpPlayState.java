/*
 * Holds the played, buffered and duration values that the bridge helper serializes to JSON for the
 * page's player handlers.
 */
package com.brarofen.p4.webdownload.download.video;

import java.io.Serializable;

public class PlayExpPlayState implements Serializable{

  private static final long serialVersionUID = 3136769801598046037L;

  int played;
  int buffered;
  int duration;

  public PlayExpPlayState(int played, int buffered, int duration) {
    this.played = played;
    this.buffered = buffered;
    this.duration = duration;
  }

}
