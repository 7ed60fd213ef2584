/*
 * Describes one episode: identity, dates, status, its own Cover, availability flags, play entries
 * and two lists of download sources. Each DownloadUrlInfo gives a provider, size and promotion
 * type, and maps keys to SharpnessDownloadInfo entries holding url, accelerated url, runtime and
 * size. Fields are private and mostly read-only; downloadUrls is the only field with a setter.
 */
package com.brarofen.entities.video;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * With no serialVersionUID declared here, the runtime computes one from the class structure, so
 * adding or removing fields stops earlier serialized episodes from loading.
 */
public class VideoEpisodeInfo implements Serializable {
  private long           id;
  /**
   * This snake-case field is read through getVideoId.
   */
  private long           video_id;
  private String         title;
  private String         description;
  private int            episodeNum;
  private long           episodeDate;
  private Cover          cover;
  private long           updatedDate;
  private int            month;
  private int            year;
  private int            itemStatus;
  private boolean        noPrivateDownloadUrls;
  private boolean        noPlayInfos;
  private boolean        noDownloadUrls;

  private List<PlayInfo> playInfo;

  private List<DownloadUrlInfo> downloadUrls;
  private List<DownloadUrlInfo> privateDownloadUrls;
  private boolean        noPlayExpDownloadUrls;

  public boolean isNoPlayExpDownloadUrls() {
    return noPlayExpDownloadUrls;
  }

  public List<DownloadUrlInfo> getPrivateDownloadUrls() {
    return privateDownloadUrls;
  }

  public boolean isNoPrivateDownloadUrls() {
    return noPrivateDownloadUrls;
  }

  public boolean isNoDownloadUrls() {
    return noDownloadUrls;
  }

  public boolean isNoPlayInfos() {
    return noPlayInfos;
  }

  /**
   * The identity is derived only from id, so id 1024 yields "1024". An unset id gives "0", and two
   * episodes sharing an id share an identity.
   */
  public String getDownloadIdentity() {
    return String.valueOf(id);
  }


  public static class SharpnessDownloadInfo implements Serializable {
    public String accelUrl;
    public String url;
    public String sharpnessName;
    public long runtime;
    public long size;
  }

  /**
   * The map and the list entries may be null. These fields have no setters outside the package.
   */
  public static class DownloadUrlInfo implements Serializable {
    int promotType;
    long size;
    Map<String, SharpnessDownloadInfo> sharpness;
    String providerName;

    public int getPromotType() {
      return promotType;
    }

    public long getSize() {
      return size;
    }

    public String getProviderName() {
      return providerName;
    }

    public Map<String, SharpnessDownloadInfo> getSharpness() {
      return sharpness;
    }
  }

  /**
   * Replaces only the list reference and leaves privateDownloadUrls untouched.
   */
  public void setDownloadUrls(List<DownloadUrlInfo> downloadUrls) {
    this.downloadUrls = downloadUrls;
  }

  public List<PlayInfo> getPlayInfo() {
    return playInfo;
  }

  public List<DownloadUrlInfo> getDownloadUrls() {
    return downloadUrls;
  }

  public long getId() {
    return id;
  }

  public long getVideoId() {
    return video_id;
  }

  public String getTitle() {
    return title;
  }

  public int getEpisodeNum() {
    return episodeNum;
  }

  public long getEpisodeDate() {
    return episodeDate;
  }

  public String getDescription() {
    return description;
  }

  public int getYear() {
    return year;
  }

  public int getMonth() {
    return month;
  }

  public Cover getCover() {
    return cover;
  }

  public int getItemStatus() {
    return itemStatus;
  }

  public long getUpdatedDate() {
    return updatedDate;
  }

  /**
   * This class is distinct from VideoCover. The no-argument form leaves both fields null, so new
   * Cover() prints "Cover [s=null, l=null]", while new Cover("a", "b") prints "Cover [s=a, l=b]".
   */
  public static class Cover implements Serializable {
    private static final long serialVersionUID = -4485255451222696810L;
    private String            s;
    private String            l;

    public Cover() {

    }

    public Cover(String s, String l) {
      this.s = s;
      this.l = l;
    }

    public String getS() {
      return s;
    }

    public String getL() {
      return l;
    }

    @Override
    public String toString() {
      return "Cover [s=" + s + ", l=" + l + "]";
    }
  }

}
