/*
 * Holds the data a web-page video player needs, read from an Intent's extras: the title, the page
 * URL, the provider name, and the media list that getMediasFromIntent builds for that page URL.
 * The constructor throws IllegalArgumentException when the page URL extra is empty or when the
 * media list is found empty. Subclasses decide where the media come from.
 */
package com.brarofen.p4.webdownload.player.model;

import android.content.Intent;
import android.text.TextUtils;

import com.brarofen.base.utils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * 网页 视频播放 所需要的视频数据信息的封转基类
 *
 */
public class PlayExpMediaInfo implements Serializable {

  public static final String INTENT_EXTRA_PAGE_URL = "pageUrl";
  public static final String INTENT_EXTRA_TITLE = "title";
  public static final String INTENT_EXTRA_PROVIDER_NAME = "providerName";


  private static final long serialVersionUID = 2321679528694583081L;

  public String title;
  public String pageUrl;
  public String providerName;


  public List<Media> medias;


  public PlayExpMediaInfo(Intent intent) throws IllegalArgumentException {
    title = intent.getStringExtra(INTENT_EXTRA_TITLE);
    pageUrl = intent.getStringExtra(INTENT_EXTRA_PAGE_URL);
    if(TextUtils.isEmpty(pageUrl)) {
      throw new IllegalArgumentException("can't get pageUrl from intent");
    }
    providerName = intent.getStringExtra(INTENT_EXTRA_PROVIDER_NAME);

    // The constructor calls getMediasFromIntent, so an override runs before the subclass's own
    // field initializers and constructor body.
    medias = getMediasFromIntent(pageUrl, intent);
    if(CollectionUtils.isEmpty(medias)) {
      throw new IllegalArgumentException("can't get media from intent");
    }
  }



  protected List<Media> getMediasFromIntent(String url, Intent intent) {
    return new ArrayList<>();
  }



  public static class Media  implements Serializable {

    private static final long serialVersionUID = 5275481602493515600L;

    public String url;
    public HashMap<String, Object> extras;

    public Media(String url, HashMap extras) {
      this.url = url;
      this.extras = extras;
    }
  }



}
