package internal;

import com.brarofen.download.rpc.DownloadConstants;
import com.brarofen.download2.DownloadRequestParam;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.download.DownloadManager;
import com.brarofen.ripple_framework.download.DownloadRequest;

/**
 * Downloads a web video page: the app's download manager has the page's video segments found and
 * fetches them one after another (a {@link DownloadConstants.ResourceType#VIDEO_PLAY_EXP} download).
 */
public class WebVideoDownloader {

  public void download(String pageUrl) {
    DownloadManager downloadManager =
        (DownloadManager) CommonDataContext.getInstance().getServiceManager("download");
    downloadManager.start(new DownloadRequest.Builder()
        .setDownloadType(DownloadRequestParam.Type.COMMON).setUrl(pageUrl)
        .setExtraType(DownloadConstants.ResourceType.VIDEO_PLAY_EXP.name()).build());
  }
}
