/*
 * Serializable timing record for one request; each duration stays -1 until its milestone is
 * recorded.
 */
package com.brarofen.net;

import java.io.Serializable;

public class TrackInfo implements Serializable {
  public String url;

  public String ip;
  public long ipResolveDuration = -1;
  public long connectDuration = -1;
  public long headerReceiveDuration = -1;
  public long bodyReceiveDuration = -1;
}
