/*
 * Wraps the single text field that Gson fills from page messages, logs and stage reports.
 */
package com.brarofen.p4.webdownload.download.video;

import java.io.Serializable;

public class PlayExpMessage implements Serializable {

  private static final long serialVersionUID = -3184761168484454498L;
  public String msg;

}
