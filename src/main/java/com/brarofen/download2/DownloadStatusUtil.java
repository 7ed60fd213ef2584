/*
 * Translates a download state into the same-named log-package status, one constant for each of the
 * five states.
 */
package com.brarofen.download2;

import com.brarofen.logv3.model.packages.DownloadPackage;

public class DownloadStatusUtil {

  public static DownloadPackage.Status parseToLogStatus(DownloadInfo2.State state) {
    DownloadPackage.Status status = null;
    switch (state) {
      case PENDING:
        status = DownloadPackage.Status.PENDING;
        break;
      case RUNNING:
        status = DownloadPackage.Status.RUNNING;
        break;
      case CANCELED:
        status = DownloadPackage.Status.CANCELED;
        break;
      case SUCCEED:
        status = DownloadPackage.Status.SUCCEED;
        break;
      case FAILED:
        status = DownloadPackage.Status.FAILED;
        break;
    }
    // Stays null only for a state no case names; a null argument throws NullPointerException at
    // the switch.
    return status;
  }

}
