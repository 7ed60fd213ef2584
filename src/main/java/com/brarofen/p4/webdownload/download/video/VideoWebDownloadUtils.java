/*
 * Rebuilds a page's video download info from the web-download cache. It looks up the page row by
 * URL, then turns each media resource row into a Video. It prefers the JSON stored in the row's
 * extra column and falls back to a bare Video carrying only the resource URL. Returns null for an
 * empty URL or an uncached page. videos stays null when the page has no resources.
 */
package com.brarofen.p4.webdownload.download.video;

import android.text.TextUtils;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.p4.webdownload.cache.WebDownloadCacheManager;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper;
import com.brarofen.p4.webdownload.download.bridge.VideoWebDownloadInfo;
import com.brarofen.p4.webdownload.util.WebDownloadUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoWebDownloadUtils {

  private VideoWebDownloadUtils() {
  }

  public static VideoWebDownloadInfo loadPageVideoInfo(String pageUrl) {
    VideoWebDownloadInfo info = null;
    if (!TextUtils.isEmpty(pageUrl)) {
      WebDownloadCacheManager mananger = WebDownloadCacheManager.getInstance(GlobalConfig.getAppContext());
      WebDownloadDatabaseHelper.PageColumns pageColumns = mananger.getPageColumns(pageUrl);
      if (pageColumns != null) {
        info = new VideoWebDownloadInfo();
        info.url = pageColumns.url;
        List<WebDownloadDatabaseHelper.ResourceColumns> resourceColumnsList = mananger.getPageMediaResource(pageColumns);
        if (!CollectionUtils.isEmpty(resourceColumnsList)) {
          info.videos = new ArrayList<VideoWebDownloadInfo.Video>();
          VideoWebDownloadInfo.Video video;
          for (WebDownloadDatabaseHelper.ResourceColumns resourceColumns : resourceColumnsList) {
            // Reset on each pass so that a row with empty extra never reuses the previous row's
            // video.
            video = null;
            if (!TextUtils.isEmpty(resourceColumns.extra)) {
              video = WebDownloadUtil.getGson().fromJson(resourceColumns.extra, VideoWebDownloadInfo.Video.class);
            }
            // Falls back when extra is empty or decodes to null.
            if (video == null) {
              video = new VideoWebDownloadInfo.Video();
              video.url = resourceColumns.url;
            }
            // Overwrites any downloadPath decoded from extra with the resource's cache file under
            // the page's directory.
            video.downloadPath = resourceColumns.getCacheFile(pageColumns.dir).getPath();
            info.videos.add(video);
          }
        }
      }
    }
    return info;
  }
}
