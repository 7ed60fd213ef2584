/*
 * Carries an error code and message. It serves as the bridge's reply (0, "") and as the decoded
 * form of page error reports.
 */
package com.brarofen.p4.webdownload.download.video;

import java.io.Serializable;

public class PlayExpJsCallbackDate implements Serializable {
  private static final long serialVersionUID = -8266638472622327401L;

  public int error;//0表示成功 >0表示失败
  public String msg;

  public PlayExpJsCallbackDate(int error, String msg) {
    this.error = error;
    this.msg = msg;
  }
}
