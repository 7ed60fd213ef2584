/*
 * Builds the media list from the downloaded-video record stored for the page URL. Each listed
 * video whose download file exists on disk becomes a Media that points at that local path, with an
 * is_ads extra that says whether it is an advertisement.
 */
package com.brarofen.p4.webdownload.player.model;

import android.content.Intent;

import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.p4.webdownload.download.bridge.VideoWebDownloadInfo;
import com.brarofen.p4.webdownload.download.video.VideoWebDownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 网页视频 (非直接url播放，需要从缓存中获取视频真实的url地址)播放的视频数据的传输模型类， 播放视频的相关元数据收集在 medias中，详情见 PlayExpMediaInfo.Media 类定义
 *
 */
public class PlayExpMediaInfoVideo extends PlayExpMediaInfo {

  public static final String EXTRA_KEY_IS_ADS = "is_ads";

  public PlayExpMediaInfoVideo(Intent intent) {
    super(intent);
  }

  @Override protected List<Media> getMediasFromIntent(String url, Intent intent) {
    VideoWebDownloadInfo pageInfo = VideoWebDownloadUtils.loadPageVideoInfo(url);
    List<Media> list;
    if(pageInfo.videos != null && !CollectionUtils.isEmpty(pageInfo.videos)) {
      list = new ArrayList<>();
      for(VideoWebDownloadInfo.Video video : pageInfo.videos) {
        // Videos whose file is missing are skipped. Three listed videos with one file gone give
        // two Media, and if no files remain the list is empty.
        if(new File(video.downloadPath).exists()) {
          HashMap<String, Boolean> extras = new HashMap<>();
          extras.put(EXTRA_KEY_IS_ADS, video.isAdvertisement);
          list.add(new Media(video.downloadPath, extras));
        }
      }
    } else {
      // A record that lists no videos yields null rather than an empty list.
      list = null;
    }
    return list;
  }

}
