/*
 * Holds one click action: a type string plus the payload that action may need, such as a URL, an
 * intent, an app, an ebook, a video or a song list, and flags for closing a feed after the click.
 * The type stays text and becomes a FeedActionType only when read. Every field has a setter, so an
 * action can be built in code as well as read.
 */
package com.brarofen.entities.startpage;

import com.brarofen.entities.app.AppLiteInfo;
import com.brarofen.entities.ebook.EbookBaseInfo;
import com.brarofen.entities.video.NetVideoInfo;

import java.io.Serializable;

/**
 * StartFeed 卡片上的点击事件
 * 
 */
public class StartFeedActionInfo implements Serializable {

  /**
   * Each constant's stored string equals its own name.
   */
  public static enum FeedActionType {
    VIEW("VIEW"), OPEN_URL("OPEN_URL"), INSTALL("INSTALL"), CLOSE("CLOSE"), PLAY_VIDEO("PLAY_VIDEO"), 
    PICKUP_GIFT("PICKUP_GIFT"), 
    DOWNLOAD_VIDEO("DOWNLOAD_VIDEO"),
    SUBSCRIBE_EBOOK("SUBSCRIBE_EBOOK"), 
    SUBSCRIBE_VIDEO("SUBSCRIBE_VIDEO"),
    READ_EBOOK("READ_EBOOK"),
    SUBSCRIBE_MUSIC("SUBSCRIBE_MUSIC"),
    OPEN_BANNER("OPEN_BANNER"),
    PLAY_SONG_LIST("PLAY_SONG_LIST"),
    ;

    private final String type;

    private FeedActionType(String type) {
      this.type = type;
    }
  }

  /**
   * Stored as text, so an unrecognised action name does not fail when the object is filled;
   * getType does the conversion.
   */
  private String type;

  private String name;
  private String url;
  private FeedIntent intent;
  private AppLiteInfo app;
  private EbookBaseInfo ebook;
  private NetVideoInfo video;
  private SongListInfo songList;

  private String feedName;
  /**
   * Primitive, so it defaults to false when never set.
   */
  private boolean closeAfterClick;
  private String closeFeedName;

  /**
   * Matching is exact and case-sensitive: "PLAY_VIDEO" returns PLAY_VIDEO, while "play_video" or
   * an unknown name makes valueOf throw, which is swallowed, so the result is null, as it is for a
   * null type.
   */
  public FeedActionType getType() {
    if (type == null) {
      return null;
    }
    try {
      return Enum.valueOf(FeedActionType.class, type);
    } catch (IllegalArgumentException ex) {
      // ignore
    }
    return null;
  }

  public String getName() {
    return name;
  }

  public String getUrl() {
    return url;
  }

  public FeedIntent getIntent() {
    return intent;
  }

  public AppLiteInfo getApp() {
    return app;
  }

  public EbookBaseInfo getEbook() {
    return ebook;
  }

  public NetVideoInfo getVideo() {
    return video;
  }

  public String getFeedName() {
    return feedName;
  }

  public boolean isCloseAfterClick() {
    return closeAfterClick;
  }

  public String getCloseFeedName() {
    return closeFeedName;
  }
  
  /**
   * The getter is named getSongListInfo and the setter setSongList; both use the songList field.
   */
  public SongListInfo getSongListInfo() {
    return songList;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setIntent(FeedIntent intent) {
    this.intent = intent;
  }

  public void setApp(AppLiteInfo app) {
    this.app = app;
  }

  public void setEbook(EbookBaseInfo ebook) {
    this.ebook = ebook;
  }

  public void setVideo(NetVideoInfo video) {
    this.video = video;
  }

  public void setFeedName(String feedName) {
    this.feedName = feedName;
  }

  public void setCloseAfterClick(boolean closeAfterClick) {
    this.closeAfterClick = closeAfterClick;
  }

  public void setCloseFeedName(String closeFeedName) {
    this.closeFeedName = closeFeedName;
  }
  
  public void setSongList(SongListInfo songListInfo) {
    this.songList = songListInfo;
  }

}
