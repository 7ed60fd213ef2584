/*
 * Callback for batched progress updates and single-task state changes.
 */
package com.brarofen.download2;

import java.util.List;

public interface IDownloadListener {
  public void onTaskProgress(List<DownloadInfo2> infos);  
  public void onTaskStateChange(DownloadInfo2 info);
}
