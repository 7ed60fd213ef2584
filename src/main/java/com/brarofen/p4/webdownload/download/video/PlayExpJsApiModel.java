/*
 * Holds the rules model that Gson decodes from the server response and that is cached as JSON on
 * disk. Non-empty rules and version make the cached script usable.
 */
package com.brarofen.p4.webdownload.download.video;

import java.io.Serializable;

public class PlayExpJsApiModel implements Serializable {
  private static final long serialVersionUID = -8902075689228969617L;
  public String version;
  public long   modification;
  public String rules;
  public String type;
  public String platform;
  public String source;
  public String v;
  public long   id;
  public boolean online ;
}
