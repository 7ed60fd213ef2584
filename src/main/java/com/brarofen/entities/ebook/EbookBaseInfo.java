/*
 * Serializable summary of one ebook: identity, authors, cover URLs, categories, chapter count,
 * subscription and latest-episode data, provider open options and read statistics. Most members
 * are plain accessors, but a few derive values. getUpdatedDate turns the millisecond long into a
 * Date, canSubscribe checks for a subscribe URL, and getStatus parses the status string into
 * EbookStatus. isFinish and getStatusString both build on getStatus, and getStatusString turns its
 * result into a localized label.
 */
package com.brarofen.entities.ebook;

import android.text.TextUtils;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.entities.R;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class EbookBaseInfo implements Serializable {

  public enum EbookStatus {
    ON_PROGRESS,
    FINISH,
    STOP,
  }

  /**
   * Small and large cover URLs are kept in the fields s and l; these getters and setters are the
   * only named access to them.
   */
  public static class CoverUrls implements Serializable {
    private String s, l;

    public String getSmallCoverUrl() {
      return s;
    }

    public String getLargeCoverUrl() {
      return l;
    }

    public void setSmallCoverUrl(String smallCoverUrl) {
      this.s = smallCoverUrl;
    }

    public void setLargeCoverUrl(String largeCoverUrl) {
      this.l = largeCoverUrl;
    }
  }

  private long id;
  private String title;
  private List<String> authors;
  private long words;
  private CoverUrls cover;
  private String description;
  private EbookCategory category;
  private EbookCategory subCategory;
  private long updatedDate;
  private int totalChaptersNum;
  private List<String> providerNames;
  private String subscribeUrl;
  private long latestEpisodeId;
  private String latestEpisodeTitle;
  private String status;
  private String sourceChapterListUrl;

  private List<EbookProviderOpenInfo> providerOpenInfos;
  private String publishType;
  private int rating;
  private int totalReadCount;
  private int weeklyReadCount;
  private int monthlyReadCount;
  private boolean onlyProviderOpen;

  private String source;

  public long getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public List<String> getAuthors() {
    return authors;
  }

  public long getWords() {
    return words;
  }

  public CoverUrls getCover() {
    return cover;
  }

  public String getDescription() {
    return description;
  }

  public EbookCategory getCategory() {
    return category;
  }

  public EbookCategory getSubCategory() {
    return subCategory;
  }

  public Date getUpdatedDate() {
    // Zero or negative means no date, so 0 yields null while 1500000000000 yields a Date; callers
    // must handle null.
    return updatedDate > 0 ? new Date(updatedDate) : null;
  }

  public int getTotalChaptersNum() {
    return totalChaptersNum;
  }

  public List<String> getProviderNames() {
    return providerNames;
  }

  public String getSubscribeUri() {
    return subscribeUrl;
  }

  public boolean canSubscribe() {
    // True only for a non-null, non-empty string, because TextUtils.isEmpty treats null and the
    // empty string alike.
    return !TextUtils.isEmpty(subscribeUrl);
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setAuthors(List<String> authors) {
    this.authors = authors;
  }

  public void setCover(CoverUrls cover) {
    this.cover = cover;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setSubscribeUri(String subscribeUri) {
    this.subscribeUrl = subscribeUri;
  }

  public void setCategory(EbookCategory category) {
    this.category = category;
  }

  /**
   * Takes raw milliseconds, which getUpdatedDate later wraps in a Date.
   */
  public void setUpdateDate(long updateDate) {
    this.updatedDate = updateDate;
  }

  public void setLatestEpisodeId(long latestEpisodeId) {
    this.latestEpisodeId = latestEpisodeId;
  }

  public long getLatestEpisodeId() {
    return latestEpisodeId;
  }

  public String getLatestEpisodeTitle() {
    return latestEpisodeTitle;
  }

  public void setLatestEpisodeTitle(String latestEpisodeTitle) {
    this.latestEpisodeTitle = latestEpisodeTitle;
  }

  public boolean isFinish() {
    // Because getStatus falls back to FINISH, a missing or unrecognized status string also counts
    // as finished here.
    return getStatus() == EbookStatus.FINISH;
  }

  public String getSourceChapterListUrl() {
    return sourceChapterListUrl;
  }

  public List<EbookProviderOpenInfo> getProviderOpenInfos() {
    return providerOpenInfos;
  }

  public String getPublishType() { return publishType; }

  public int getRating() { return rating; }

  public int getTotalReadCount() { return totalReadCount; }

  public int getWeeklyReadCount() { return weeklyReadCount; }

  public int getMonthlyReadCount() { return monthlyReadCount; }

  public boolean isOnlyProviderOpen() { return onlyProviderOpen; }

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public EbookStatus getStatus() {
    // Matches the exact constant name, so "ON_PROGRESS" maps to ON_PROGRESS, while null, empty,
    // lowercase or unknown text such as "finished" falls through to FINISH. valueOf throws
    // IllegalArgumentException for names it does not know, and catching that exception keeps bad
    // text from propagating.
    EbookStatus s = null;
    try {
      if (!TextUtils.isEmpty(status)) {
        s = EbookStatus.valueOf(status);
      }
    } catch (IllegalArgumentException e) {
      // ignore
    }
    if (s == null) {
      s = EbookStatus.FINISH;
    }
    return s;
  }

  public String getStatusString() {
    // STOP and ON_PROGRESS get their own labels, and FINISH, which also covers unparseable status,
    // takes the default branch. The label is read through the context returned by
    // GlobalConfig.getAppContext, so it follows that context's resources.
    int res;
    switch (getStatus()) {
      case STOP:
        res = R.string.ebook_state_stop;
        break;
      case ON_PROGRESS:
        res = R.string.ebook_state_updating;
        break;
      default:
        res = R.string.ebook_state_finish;
    }
    return GlobalConfig.getAppContext().getString(res);
  }
}
