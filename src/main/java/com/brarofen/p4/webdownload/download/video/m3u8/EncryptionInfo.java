/*
 * Pairs an encryption method name with a URI for an Element.
 */
package com.brarofen.p4.webdownload.download.video.m3u8;

import java.net.URI;

public interface EncryptionInfo {

  public String getMethod();  
  public URI getURI();
}
