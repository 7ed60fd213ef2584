/*
 * Declares only a VerifyType enum, separate from DownloadConstants.VerifyType.
 */
package com.brarofen.download.rpc;

public class InnerDownloadRequest {
  public enum VerifyType {
    MD5, PF5;
  }
}
