/*
 * Holds QualityInfo, a serializable record of one download's length, network, final URL and
 * duration, kept in public mutable fields.
 */
package com.brarofen.download.rpc;

import java.io.Serializable;

public class DownloadQualityFeedbackController {

  static class QualityInfo implements Serializable {
    public long length;
    public String network;
    public String finalUrl;
    public long duration;
  }

}
