/*
 * Immutable Wire message grouping twelve optional sub-detail messages under tags 1 to 12, each
 * held by reference. The nested Builder collects them, build() passes the builder to the private
 * constructor, and Builder(message) goes the other way to start an edited copy. equals and
 * hashCode visit the twelve fields in tag order, so adding a field means updating the constructor,
 * both methods, the builder fields and its copy constructor together.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * The typed details of an Entity; Model reads each one.
 */
public final class Detail extends Message {

  /**
   * Every field here is a nested message with no type attribute. Nothing in this class limits how
   * many are set at once, so any mix from none to all twelve can occur.
   */
  @ProtoField(tag = 1)
  public final AppDetail app_detail;

  @ProtoField(tag = 2)
  public final GiftDetail gift_detail;

  @ProtoField(tag = 3)
  public final MediaPressDetail media_press_detail;

  @ProtoField(tag = 4)
  public final VideoDetail video_detail;

  @ProtoField(tag = 5)
  public final PublisherDetail publisher_detail;

  @ProtoField(tag = 6)
  public final PublisherTimeDetail publisher_time_detail;

  @ProtoField(tag = 7)
  public final TodayDetail today_detail;

  @ProtoField(tag = 8)
  public final ArticleDetail article_detail;

  @ProtoField(tag = 9)
  public final PublisherBundleDetail publisher_bundle_detail;

  @ProtoField(tag = 10)
  public final SceneDetail scene_detail;

  @ProtoField(tag = 11)
  public final SuggestionDetail suggestion_detail;

  @ProtoField(tag = 12)
  public final ShareDetail share_detail;

  /**
   * All twelve are assigned by reference from the builder; Detail has no repeated fields, so no
   * list handling is needed.
   */
  private Detail(Builder builder) {
    super(builder);
    this.app_detail = builder.app_detail;
    this.gift_detail = builder.gift_detail;
    this.media_press_detail = builder.media_press_detail;
    this.video_detail = builder.video_detail;
    this.publisher_detail = builder.publisher_detail;
    this.publisher_time_detail = builder.publisher_time_detail;
    this.today_detail = builder.today_detail;
    this.article_detail = builder.article_detail;
    this.publisher_bundle_detail = builder.publisher_bundle_detail;
    this.scene_detail = builder.scene_detail;
    this.suggestion_detail = builder.suggestion_detail;
    this.share_detail = builder.share_detail;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Detail)) return false;
    Detail o = (Detail) other;
    // Compares the twelve sub-details in tag order and returns false at the first one that
    // differs.
    return equals(app_detail, o.app_detail)
        && equals(gift_detail, o.gift_detail)
        && equals(media_press_detail, o.media_press_detail)
        && equals(video_detail, o.video_detail)
        && equals(publisher_detail, o.publisher_detail)
        && equals(publisher_time_detail, o.publisher_time_detail)
        && equals(today_detail, o.today_detail)
        && equals(article_detail, o.article_detail)
        && equals(publisher_bundle_detail, o.publisher_bundle_detail)
        && equals(scene_detail, o.scene_detail)
        && equals(suggestion_detail, o.suggestion_detail)
        && equals(share_detail, o.share_detail);
  }

  @Override
  public int hashCode() {
    // A null field adds 0, and the result is cached once non-zero. With only app_detail set and
    // hashing to h, the eleven later steps each multiply by 37, giving h*37^11 with int overflow
    // wrapping.
    int result = hashCode;
    if (result == 0) {
      result = app_detail != null ? app_detail.hashCode() : 0;
      result = result * 37 + (gift_detail != null ? gift_detail.hashCode() : 0);
      result = result * 37 + (media_press_detail != null ? media_press_detail.hashCode() : 0);
      result = result * 37 + (video_detail != null ? video_detail.hashCode() : 0);
      result = result * 37 + (publisher_detail != null ? publisher_detail.hashCode() : 0);
      result = result * 37 + (publisher_time_detail != null ? publisher_time_detail.hashCode() : 0);
      result = result * 37 + (today_detail != null ? today_detail.hashCode() : 0);
      result = result * 37 + (article_detail != null ? article_detail.hashCode() : 0);
      result = result * 37 + (publisher_bundle_detail != null ? publisher_bundle_detail.hashCode() : 0);
      result = result * 37 + (scene_detail != null ? scene_detail.hashCode() : 0);
      result = result * 37 + (suggestion_detail != null ? suggestion_detail.hashCode() : 0);
      result = result * 37 + (share_detail != null ? share_detail.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Public fields can be assigned directly or through the chained setters; neither path checks the
   * value, so any field may be left null.
   */
  public static final class Builder extends Message.Builder<Detail> {

    public AppDetail app_detail;
    public GiftDetail gift_detail;
    public MediaPressDetail media_press_detail;
    public VideoDetail video_detail;
    public PublisherDetail publisher_detail;
    public PublisherTimeDetail publisher_time_detail;
    public TodayDetail today_detail;
    public ArticleDetail article_detail;
    public PublisherBundleDetail publisher_bundle_detail;
    public SceneDetail scene_detail;
    public SuggestionDetail suggestion_detail;
    public ShareDetail share_detail;

    public Builder() {
    }

    /**
     * Copies each of the twelve references from message, sharing the nested messages; a null
     * message leaves all twelve null.
     */
    public Builder(Detail message) {
      super(message);
      if (message == null) return;
      this.app_detail = message.app_detail;
      this.gift_detail = message.gift_detail;
      this.media_press_detail = message.media_press_detail;
      this.video_detail = message.video_detail;
      this.publisher_detail = message.publisher_detail;
      this.publisher_time_detail = message.publisher_time_detail;
      this.today_detail = message.today_detail;
      this.article_detail = message.article_detail;
      this.publisher_bundle_detail = message.publisher_bundle_detail;
      this.scene_detail = message.scene_detail;
      this.suggestion_detail = message.suggestion_detail;
      this.share_detail = message.share_detail;
    }

    /**
     * Like every setter below, stores the reference as given, null included, and returns this for
     * chaining.
     */
    public Builder app_detail(AppDetail app_detail) {
      this.app_detail = app_detail;
      return this;
    }

    public Builder gift_detail(GiftDetail gift_detail) {
      this.gift_detail = gift_detail;
      return this;
    }

    public Builder media_press_detail(MediaPressDetail media_press_detail) {
      this.media_press_detail = media_press_detail;
      return this;
    }

    public Builder video_detail(VideoDetail video_detail) {
      this.video_detail = video_detail;
      return this;
    }

    public Builder publisher_detail(PublisherDetail publisher_detail) {
      this.publisher_detail = publisher_detail;
      return this;
    }

    public Builder publisher_time_detail(PublisherTimeDetail publisher_time_detail) {
      this.publisher_time_detail = publisher_time_detail;
      return this;
    }

    public Builder today_detail(TodayDetail today_detail) {
      this.today_detail = today_detail;
      return this;
    }

    public Builder article_detail(ArticleDetail article_detail) {
      this.article_detail = article_detail;
      return this;
    }

    public Builder publisher_bundle_detail(PublisherBundleDetail publisher_bundle_detail) {
      this.publisher_bundle_detail = publisher_bundle_detail;
      return this;
    }

    public Builder scene_detail(SceneDetail scene_detail) {
      this.scene_detail = scene_detail;
      return this;
    }

    public Builder suggestion_detail(SuggestionDetail suggestion_detail) {
      this.suggestion_detail = suggestion_detail;
      return this;
    }

    public Builder share_detail(ShareDetail share_detail) {
      this.share_detail = share_detail;
      return this;
    }

    @Override
    public Detail build() {
      // A new Detail is created on each call; the builder keeps its values, so it can be altered
      // and built again.
      return new Detail(this);
    }
  }
}
