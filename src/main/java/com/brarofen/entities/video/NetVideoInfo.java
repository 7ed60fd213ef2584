/*
 * Describes one network video as public fields: titles and people, counts, dates, provider ratings
 * and comments, cover and picture sets, categories, and lists of full and preview episodes. Nested
 * MarketComment, Comment, MarketRating and PreviewEpisodeInfo types carry the per-provider and
 * per-preview pieces. Each deprecated getter or setter reads or writes the matching field with no
 * other effect, except setTitle, which strips HTML from the title. The class and its nested types
 * declare fixed serialVersionUIDs, so instances written earlier still read back while the fields
 * stay compatible.
 */
package com.brarofen.entities.video;

import android.text.Html;
import android.text.TextUtils;

import com.brarofen.entities.app.UseInfo;

import java.io.Serializable;
import java.util.List;

public class NetVideoInfo implements Serializable {
  /**
   * Changing this value makes previously serialized NetVideoInfo objects fail to deserialize with
   * InvalidClassException.
   */
  private static final long serialVersionUID = -3375523871004911246L;

  public long id;

  public List<String> sectionKeys;

  /**
   * These flags are stored independently of the episode lists. No code here derives them from
   * videoEpisodes, so each stays false unless assigned.
   */
  public boolean noPlayInfos;
  public boolean noDownloadUrls;
  public boolean noPrivateDownloadUrls;
  public boolean noPlayExpDownloadUrls;

  public List<String> providerNames;
  public String subscribeUrl;

  public UseInfo useInfo;
  public List<MarketComment> marketComments;

  public List<MarketRating> marketRatings;

  public long totalSize;
  public String title;
  public String description;
  public String subType;
  /**
   * The snake-case name also shapes its getter, getSection_recommend. Renaming it drops the value
   * when reading earlier serialized objects, because the field no longer matches.
   */
  public String section_recommend;
  public String recommend;
  public List<String> screenwriters;

  public List<String> directors;
  public List<String> presenters;
  public List<String> actors;
  public List<String> tags;

  public int seasonNum;
  public int latestEpisodeNum;
  public long latestEpisodeDate;
  public int totalEpisodesNum;
  public float rating;
  public String type;
  /**
   * This field is a VideoCover, a separate type from VideoEpisodeInfo.Cover used by episodes, and
   * the two are not interchangeable.
   */
  public VideoCover cover;
  public VideoPictures pictures;
  public List<VideoCategory> categories;
  public String region;

  public long createdDate;
  public long updatedDate;
  public long releaseDate;
  public long downloadCount;

  /**
   * This field is null until assigned, so code reaching extras.anime must check both levels.
   */
  public NetVideoExtras extras;


  /**
   * Lists default to null rather than empty. Getters return the same reference, so changing a
   * returned list changes this object.
   */
  public List<VideoEpisodeInfo> videoEpisodes;

  public List<PreviewEpisodeInfo> previewEpisodes;

  /**
   * getComments has no deprecation, unlike the accessors of the sibling nested types.
   */
  public static class MarketComment implements Serializable {

    private static final long serialVersionUID = -5101512528030416853L;
    public List<Comment> comments;

    public List<Comment> getComments() {
      return comments;
    }
  }

  public static class Comment implements Serializable {

    private static final long serialVersionUID = 2646680996924998759L;
    public String author;
    public String comment;
    public long date;

    @Deprecated
    public String getAuthor() {
      return author;
    }

    @Deprecated
    public String getComment() {
      return comment;
    }

    @Deprecated
    public long getDate() {
      return date;
    }

  }

  /**
   * Each provider's rating is kept separately. The top-level rating field is not computed from
   * these entries.
   */
  public static class MarketRating implements Serializable {

    private static final long serialVersionUID = 6268056785306171569L;

    public String providerName;
    public String providerAlias;
    public float rating;

    @Deprecated
    public String getProviderName() {
      return providerName;
    }

    @Deprecated
    public String getProviderAlias() {
      return providerAlias;
    }

    @Deprecated
    public float getRating() {
      return rating;
    }

  }

  /**
   * videoId is a plain value. Nothing here checks that it equals the enclosing NetVideoInfo id.
   */
  public static class PreviewEpisodeInfo implements Serializable {

    private static final long serialVersionUID = -828864240398008661L;

    public long episodeId;
    public VideoCover cover;
    public long videoId;

    @Deprecated
    public long getEpisodeId() {
      return episodeId;
    }

    @Deprecated
    public VideoCover getCover() {
      return cover;
    }

    @Deprecated
    public long getVideoId() {
      return videoId;
    }

  }

  /**
   * Null and empty titles are stored unchanged, because Html.fromHtml is only called when there is
   * text. Otherwise tags are stripped and entities decoded, so "<b>A&amp;B</b>" is stored as
   * "A&B". Only this setter parses the title; assigning the public field directly keeps the raw
   * markup.
   */
  @Deprecated
  public void setTitle(String title) {
    // 标题里可能带有 HTML 标签，解析一下
    this.title = !TextUtils.isEmpty(title) ? Html.fromHtml(title).toString() : title;
  }

  /**
   * Each deprecated accessor only mirrors a public field, so reading the field directly gives the
   * same value without a deprecation warning.
   */
  @Deprecated
  public List<String> getSectionKeys() {
    return sectionKeys;
  }

  @Deprecated
  public boolean isNoPrivateDownloadUrls() {
    return noPrivateDownloadUrls;
  }

  @Deprecated
  public List<PreviewEpisodeInfo> getPreviewEpisodes() {
    return previewEpisodes;
  }

  @Deprecated
  public long getTotalSize() {
    return totalSize;
  }

  @Deprecated
  public String getSection_recommend() {
    return section_recommend;
  }

  @Deprecated
  public long getReleaseDate() {
    return releaseDate;
  }

  @Deprecated
  public long getCreatedDate() {
    return createdDate;
  }

  @Deprecated
  public long getDownloadCount() {
    return downloadCount;
  }

  @Deprecated
  public boolean getNoDownloadUrls() {
    return noDownloadUrls;
  }

  @Deprecated
  public boolean getNoPlayInfos() {
    return noPlayInfos;
  }

  @Deprecated
  public List<String> getProviderNames() {
    return providerNames;
  }

  @Deprecated
  public String getSubscribeUrl() {
    return subscribeUrl;
  }

  @Deprecated
  public List<MarketComment> getMarketComments() {
    return marketComments;
  }

  @Deprecated
  public List<MarketRating> getMarketRatings() {
    return marketRatings;
  }

  @Deprecated
  public String getDescription() {
    return description;
  }

  @Deprecated
  public List<String> getScreenwriters() {
    return screenwriters;
  }

  /**
   * Unlike setTitle, these setters store the argument unchanged, null included.
   */
  @Deprecated
  public void setSubscribeUrl(String subscribeUrl) {
    this.subscribeUrl = subscribeUrl;
  }

  @Deprecated
  public void setUpdatedDate(long updatedDate) {
    this.updatedDate = updatedDate;
  }

  @Deprecated
  public void setLatestEpisodeDate(long latestEpisodeDate) {
    this.latestEpisodeDate = latestEpisodeDate;
  }

  @Deprecated
  public List<String> getTags() {
    return tags;
  }

  @Deprecated
  public long getId() {
    return id;
  }

  @Deprecated
  public String getTitle() {
    return title;
  }

  @Deprecated
  public List<String> getDirectors() {
    return directors;
  }

  @Deprecated
  public List<String> getActors() {
    return actors;
  }

  @Deprecated
  public List<String> getPresenters() {
    return presenters;
  }

  @Deprecated
  public int getSeasonNum() {
    return seasonNum;
  }

  @Deprecated
  public int getLatestEpisodeNum() {
    return latestEpisodeNum;
  }

  @Deprecated
  public long getLatestEpisodeDate() {
    return latestEpisodeDate;
  }

  @Deprecated
  public int getTotalEpisodesNum() {
    return totalEpisodesNum;
  }

  @Deprecated
  public float getRating() {
    return rating;
  }

  @Deprecated
  public String getType() {
    return type;
  }

  @Deprecated
  public VideoCover getCover() {
    return cover;
  }

  @Deprecated
  public VideoPictures getPictures() {
    return pictures;
  }

  @Deprecated
  public List<VideoCategory> getCategories() {
    return categories;
  }

  @Deprecated
  public String getRegion() {
    return region;
  }

  @Deprecated
  public long getUpdatedDate() {
    return updatedDate;
  }

  @Deprecated
  public List<VideoEpisodeInfo> getVideoEpisodes() {
    return videoEpisodes;
  }

  @Deprecated
  public void setLatestEpisodeNum(int latestEpisodeNum) {
    this.latestEpisodeNum = latestEpisodeNum;
  }

  @Deprecated
  public void setCover(VideoCover cover) {
    this.cover = cover;
  }

  @Deprecated
  public void setId(long id) {
    this.id = id;
  }

  @Deprecated
  public void setType(String type) {
    this.type = type;
  }

  @Deprecated
  public void setVideoEpisodes(List<VideoEpisodeInfo> videoEpisodes) {
    this.videoEpisodes = videoEpisodes;
  }

  @Deprecated
  public void setSeasonNum(int seasonNum) {
    this.seasonNum = seasonNum;
  }

  @Deprecated
  public void setTotalEpisodesNum(int totalEpisodesNum) {
    this.totalEpisodesNum = totalEpisodesNum;
  }

}
