/*
 * Read-only serializable description of one chapter: its own id, the ebook it belongs to, title,
 * episode number, item status and update time. It also lists two kinds of reading options.
 * OnlineSource entries give a provider name, word count and URL. ProviderOpenInfo entries describe
 * an open target by action, component, package, URI, URL and parameters, together with a title,
 * icon, open type, promotion type, download URL and weight. Neither class has setters, so every
 * value is filled in outside these classes.
 */
package com.brarofen.entities.ebook;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ChapterDetail implements Serializable {

  public static class OnlineSource implements Serializable {
    private long words;
    private String providerName;
    private String chapterUrl;

    public long getWords() {
      return words;
    }

    public String getProviderName() {
      return providerName;
    }

    /**
     * Returns the chapterUrl field; the accessor name differs from the field name.
     */
    public String getUrl() {
      return chapterUrl;
    }
  }

  private long id;
  private long ebookId;
  private String title;
  private int episodeNum;
  private List<OnlineSource> onlineReadUrls;
  private ProviderOpenInfo[] providerOpenInfos;
  /**
   * Kept as a raw integer with no decoding here, unlike the string status that EbookBaseInfo
   * parses.
   */
  private int itemStatus;
  private long updatedDate;

  public long getId() {
    return id;
  }

  public long getEbookId() {
    return ebookId;
  }

  public String getTitle() {
    return title;
  }

  public int getEpisodeNum() {
    return episodeNum;
  }

  public List<OnlineSource> getOnlineReadUrls() {
    return onlineReadUrls;
  }

  public ProviderOpenInfo[] getProviderOpenInfos() {
    return providerOpenInfos;
  }

  public int getItemStatus() {
    return itemStatus;
  }

  public long getUpdatedDate() {
    return updatedDate;
  }

  private static class ProviderOpenInfo implements Serializable{
    private String action;
    private String componentName;
    private String extra;
    private String iconUrl;
    private int openType;
    private String packageName;
    private String title;
    private String uri;
    private String url;
    /**
     * Raw Map with no type parameters, so keys and values come back as Object and need casts.
     */
    private Map params;
    private int promotionType;
    private String appDownloadUrl;
    private int weight;

    public String getAction() {
        return action;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getExtra() {
        return extra;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getOpenType() {
        return openType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public String getUrl() {
        return url;
    }

    public Map getParams() {
        return params;
    }

    public int getPromotionType() {
        return promotionType;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public int getWeight() {
        return weight;
    }
}
}
