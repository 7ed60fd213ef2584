/*
 * Immutable Wire message for one server item, with 48 optional fields that range from ids and
 * texts to nested Image, Action, Author and Detail messages and lists of further Entity values.
 * Entities nest: provider is a single Entity, and sub_entity, attachment and channel are Entity
 * lists, so equals and hashCode recurse through the whole nested tree. The Builder collects
 * values, build() hands it to the private constructor that fixes them into final fields, and
 * Builder(message) copies a message back for editing. All 48 fields must stay in step across the
 * constructor, equals, hashCode, the builder fields, its copy constructor and its setters.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * One item the server sends (app, feed, container, tab, share...); ripple_framework Model wraps it.
 */
public final class Entity extends Message {

  /**
   * Proto defaults per field. The constructor assigns builder values as they are, so a field never
   * set reads as null, not as these values.
   */
  public static final Long DEFAULT_ID = 0L;
  public static final String DEFAULT_ID_STRING = "";
  public static final Integer DEFAULT_TYPE = 0;
  /**
   * The proto default for content_type is NOT_SUPPORT, wire value -1.
   */
  public static final ContentTypeEnum.ContentType DEFAULT_CONTENT_TYPE = ContentTypeEnum.ContentType.NOT_SUPPORT;
  public static final Integer DEFAULT_TEMPLATE = 0;
  public static final TemplateTypeEnum.TemplateType DEFAULT_TEMPLATE_TYPE = TemplateTypeEnum.TemplateType.NOT_SUPPORT;
  public static final String DEFAULT_TITLE = "";
  public static final String DEFAULT_SUB_TITLE = "";
  public static final String DEFAULT_SUMMARY = "";
  public static final String DEFAULT_DESCRIPTION = "";
  public static final String DEFAULT_SNIPPET = "";
  public static final String DEFAULT_ICON = "";
  /**
   * Each list default is Collections.emptyList(), a shared immutable list, so adding to it throws
   * UnsupportedOperationException.
   */
  public static final List<Image> DEFAULT_IMAGE = Collections.emptyList();
  public static final Integer DEFAULT_IMAGE_TOTAL_COUNT = 0;
  public static final List<Image> DEFAULT_COVER = Collections.emptyList();
  public static final Integer DEFAULT_COVER_TOTAL_COUNT = 0;
  public static final List<Video> DEFAULT_VIDEO = Collections.emptyList();
  public static final List<Music> DEFAULT_MUSIC = Collections.emptyList();
  public static final List<Tag> DEFAULT_TAG = Collections.emptyList();
  public static final List<Entity> DEFAULT_SUB_ENTITY = Collections.emptyList();
  public static final List<Entity> DEFAULT_ATTACHMENT = Collections.emptyList();
  public static final List<Entity> DEFAULT_CHANNEL = Collections.emptyList();
  public static final String DEFAULT_DETAIL_URL = "";
  public static final Long DEFAULT_DATEPUBLISHED = 0L;
  public static final String DEFAULT_RECOMMEND_REASON = "";
  public static final Long DEFAULT_FOLLOW_COUNT = 0L;
  /**
   * Boolean defaults are false, but the fields are boxed, so an unset flag is null. Null and false
   * hash differently, adding 0 versus 1237.
   */
  public static final Boolean DEFAULT_SUBSCRIBED = false;
  public static final Boolean DEFAULT_SUPPORT_RIPPLE = false;
  public static final ContentPlatformEnum.ContentPlatform DEFAULT_CONTENT_PLATFORM = ContentPlatformEnum.ContentPlatform.WEBVIEW;
  public static final String DEFAULT_STRATEGY_NAME = "";
  public static final Boolean DEFAULT_CLOSED_GUESS = false;
  public static final Integer DEFAULT_BADGE = 0;
  public static final Boolean DEFAULT_ALLOW_SAVE_IMAGE = false;
  public static final Boolean DEFAULT_ALLOW_SHARE_IMAGE = false;
  public static final Boolean DEFAULT_NEED_FILTER = false;
  public static final Integer DEFAULT_SECTION_AUTO_GRID_ROWS = 0;
  public static final String DEFAULT_VERTICAL = "";
  public static final String DEFAULT_SYMBOL = "";

  /**
   * Tags 1 to 48 are what the encoded bytes carry; changing or reusing a tag breaks reading of
   * data written with the old numbers.
   */
  @ProtoField(tag = 1, type = INT64)
  public final Long id;

  /**
   * id_string is separate from the numeric id, and nothing here keeps the two in agreement.
   */
  @ProtoField(tag = 2, type = STRING)
  public final String id_string;

  /**
   * The integer type and the enum content_type are independent fields; either can be set or left
   * null on its own.
   */
  @ProtoField(tag = 3, type = INT32)
  public final Integer type;

  @ProtoField(tag = 4, type = ENUM)
  public final ContentTypeEnum.ContentType content_type;

  /**
   * template (INT32) and template_type (ENUM) form the same kind of pair, and the builder lets
   * them disagree.
   */
  @ProtoField(tag = 5, type = INT32)
  public final Integer template;

  @ProtoField(tag = 6, type = ENUM)
  public final TemplateTypeEnum.TemplateType template_type;

  @ProtoField(tag = 7, type = STRING)
  public final String title;

  @ProtoField(tag = 8, type = STRING)
  public final String sub_title;

  @ProtoField(tag = 9, type = STRING)
  public final String summary;

  @ProtoField(tag = 10, type = STRING)
  public final String description;

  @ProtoField(tag = 11, type = STRING)
  public final String snippet;

  @ProtoField(tag = 12, type = STRING)
  public final String icon;

  /**
   * icon is a string while icon_image is a nested Image message; both may be set at once.
   */
  @ProtoField(tag = 13)
  public final Image icon_image;

  /**
   * image_total_count is stored apart from the image list and not derived from it, so it can
   * differ from image.size().
   */
  @ProtoField(tag = 14, label = REPEATED)
  public final List<Image> image;

  @ProtoField(tag = 15, type = INT32)
  public final Integer image_total_count;

  /**
   * cover and cover_total_count are independent in the same way as image and its count.
   */
  @ProtoField(tag = 16, label = REPEATED)
  public final List<Image> cover;

  @ProtoField(tag = 17, type = INT32)
  public final Integer cover_total_count;

  /**
   * video and music are lists of nested messages; like every list here they are stored through
   * immutableCopyOf and add 1 to the hash when null.
   */
  @ProtoField(tag = 18, label = REPEATED)
  public final List<Video> video;

  @ProtoField(tag = 19, label = REPEATED)
  public final List<Music> music;

  /**
   * action, action_positive and action_negative are three independent optional Action messages;
   * setting one leaves the others untouched.
   */
  @ProtoField(tag = 20)
  public final Action action;

  @ProtoField(tag = 21)
  public final Action action_positive;

  @ProtoField(tag = 22)
  public final Action action_negative;

  @ProtoField(tag = 23, label = REPEATED)
  public final List<Tag> tag;

  @ProtoField(tag = 24)
  public final Author author;

  /**
   * provider is itself an Entity. It must already be built when this one is constructed and fields
   * are final, so a chain of providers always ends and equals and hashCode over it terminate.
   */
  @ProtoField(tag = 25)
  public final Entity provider;

  /**
   * These Entity lists let items nest. equals and hashCode walk into every sub_entity, attachment
   * and channel element, so their cost grows with the whole tree, though each Entity caches its
   * own non-zero hash.
   */
  @ProtoField(tag = 26, label = REPEATED)
  public final List<Entity> sub_entity;

  @ProtoField(tag = 27, label = REPEATED)
  public final List<Entity> attachment;

  @ProtoField(tag = 28, label = REPEATED)
  public final List<Entity> channel;

  /**
   * detail groups the typed sub-details in one nested Detail message, whose twelve fields are all
   * optional.
   */
  @ProtoField(tag = 29)
  public final Detail detail;

  @ProtoField(tag = 30, type = STRING)
  public final String detail_url;

  /**
   * INT64 held as a boxed Long; the shown code fixes no unit for it.
   */
  @ProtoField(tag = 31, type = INT64)
  public final Long datePublished;

  @ProtoField(tag = 32)
  public final ShareSummary share_summary;

  @ProtoField(tag = 33)
  public final FavoriteSummary favorite_summary;

  @ProtoField(tag = 34, type = STRING)
  public final String recommend_reason;

  /**
   * follow_count is kept apart from the subscribed flag, and nothing here updates one when the
   * other changes.
   */
  @ProtoField(tag = 35, type = INT64)
  public final Long follow_count;

  /**
   * Boxed Booleans have three states: true, false, or null when unset.
   */
  @ProtoField(tag = 36, type = BOOL)
  public final Boolean subscribed;

  @ProtoField(tag = 37, type = BOOL)
  public final Boolean support_ripple;

  /**
   * ENUM fields encode each constant's getValue() number; the content_platform default is WEBVIEW,
   * value 1.
   */
  @ProtoField(tag = 38, type = ENUM)
  public final ContentPlatformEnum.ContentPlatform content_platform;

  @ProtoField(tag = 39, type = STRING)
  public final String strategy_name;

  @ProtoField(tag = 40, type = BOOL)
  public final Boolean closed_guess;

  @ProtoField(tag = 41)
  public final PreloadInfo preload_info;

  /**
   * badge and section_auto_grid_rows are plain INT32 values with no range check here, so zero,
   * negative and large numbers all pass through the builder.
   */
  @ProtoField(tag = 42, type = INT32)
  public final Integer badge;

  @ProtoField(tag = 43, type = BOOL)
  public final Boolean allow_save_image;

  @ProtoField(tag = 44, type = BOOL)
  public final Boolean allow_share_image;

  @ProtoField(tag = 45, type = BOOL)
  public final Boolean need_filter;

  @ProtoField(tag = 46, type = INT32)
  public final Integer section_auto_grid_rows;

  @ProtoField(tag = 47, type = STRING)
  public final String vertical;

  @ProtoField(tag = 48, type = STRING)
  public final String symbol;

  /**
   * The eight list fields go through immutableCopyOf. The other 40 are assigned by reference, so
   * nested messages such as detail and provider are the same objects the builder held.
   */
  private Entity(Builder builder) {
    super(builder);
    this.id = builder.id;
    this.id_string = builder.id_string;
    this.type = builder.type;
    this.content_type = builder.content_type;
    this.template = builder.template;
    this.template_type = builder.template_type;
    this.title = builder.title;
    this.sub_title = builder.sub_title;
    this.summary = builder.summary;
    this.description = builder.description;
    this.snippet = builder.snippet;
    this.icon = builder.icon;
    this.icon_image = builder.icon_image;
    this.image = immutableCopyOf(builder.image);
    this.image_total_count = builder.image_total_count;
    this.cover = immutableCopyOf(builder.cover);
    this.cover_total_count = builder.cover_total_count;
    this.video = immutableCopyOf(builder.video);
    this.music = immutableCopyOf(builder.music);
    this.action = builder.action;
    this.action_positive = builder.action_positive;
    this.action_negative = builder.action_negative;
    this.tag = immutableCopyOf(builder.tag);
    this.author = builder.author;
    this.provider = builder.provider;
    this.sub_entity = immutableCopyOf(builder.sub_entity);
    this.attachment = immutableCopyOf(builder.attachment);
    this.channel = immutableCopyOf(builder.channel);
    this.detail = builder.detail;
    this.detail_url = builder.detail_url;
    this.datePublished = builder.datePublished;
    this.share_summary = builder.share_summary;
    this.favorite_summary = builder.favorite_summary;
    this.recommend_reason = builder.recommend_reason;
    this.follow_count = builder.follow_count;
    this.subscribed = builder.subscribed;
    this.support_ripple = builder.support_ripple;
    this.content_platform = builder.content_platform;
    this.strategy_name = builder.strategy_name;
    this.closed_guess = builder.closed_guess;
    this.preload_info = builder.preload_info;
    this.badge = builder.badge;
    this.allow_save_image = builder.allow_save_image;
    this.allow_share_image = builder.allow_share_image;
    this.need_filter = builder.need_filter;
    this.section_auto_grid_rows = builder.section_auto_grid_rows;
    this.vertical = builder.vertical;
    this.symbol = builder.symbol;
  }

  /**
   * Equality is structural across all 48 fields, not by id, so two entities with the same id but a
   * different title or flag are unequal.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Entity)) return false;
    Entity o = (Entity) other;
    // Fields are compared in tag order and the method returns false at the first mismatch, so
    // cheap scalar ids are checked before the nested lists and messages.
    return equals(id, o.id)
        && equals(id_string, o.id_string)
        && equals(type, o.type)
        && equals(content_type, o.content_type)
        && equals(template, o.template)
        && equals(template_type, o.template_type)
        && equals(title, o.title)
        && equals(sub_title, o.sub_title)
        && equals(summary, o.summary)
        && equals(description, o.description)
        && equals(snippet, o.snippet)
        && equals(icon, o.icon)
        && equals(icon_image, o.icon_image)
        && equals(image, o.image)
        && equals(image_total_count, o.image_total_count)
        && equals(cover, o.cover)
        && equals(cover_total_count, o.cover_total_count)
        && equals(video, o.video)
        && equals(music, o.music)
        && equals(action, o.action)
        && equals(action_positive, o.action_positive)
        && equals(action_negative, o.action_negative)
        && equals(tag, o.tag)
        && equals(author, o.author)
        && equals(provider, o.provider)
        && equals(sub_entity, o.sub_entity)
        && equals(attachment, o.attachment)
        && equals(channel, o.channel)
        && equals(detail, o.detail)
        && equals(detail_url, o.detail_url)
        && equals(datePublished, o.datePublished)
        && equals(share_summary, o.share_summary)
        && equals(favorite_summary, o.favorite_summary)
        && equals(recommend_reason, o.recommend_reason)
        && equals(follow_count, o.follow_count)
        && equals(subscribed, o.subscribed)
        && equals(support_ripple, o.support_ripple)
        && equals(content_platform, o.content_platform)
        && equals(strategy_name, o.strategy_name)
        && equals(closed_guess, o.closed_guess)
        && equals(preload_info, o.preload_info)
        && equals(badge, o.badge)
        && equals(allow_save_image, o.allow_save_image)
        && equals(allow_share_image, o.allow_share_image)
        && equals(need_filter, o.need_filter)
        && equals(section_auto_grid_rows, o.section_auto_grid_rows)
        && equals(vertical, o.vertical)
        && equals(symbol, o.symbol);
  }

  @Override
  public int hashCode() {
    // The result is cached in the inherited hashCode field once non-zero; the eight list fields
    // add 1 when null and all other fields add 0.
    int result = hashCode;
    if (result == 0) {
      // With every field null, id through icon_image leave the result at 0 and image then adds 1.
      // Each of the 34 later steps multiplies by 37, with cover, video, music, tag, sub_entity,
      // attachment and channel also adding 1, and the int wraps on overflow.
      result = id != null ? id.hashCode() : 0;
      result = result * 37 + (id_string != null ? id_string.hashCode() : 0);
      result = result * 37 + (type != null ? type.hashCode() : 0);
      result = result * 37 + (content_type != null ? content_type.hashCode() : 0);
      result = result * 37 + (template != null ? template.hashCode() : 0);
      result = result * 37 + (template_type != null ? template_type.hashCode() : 0);
      result = result * 37 + (title != null ? title.hashCode() : 0);
      result = result * 37 + (sub_title != null ? sub_title.hashCode() : 0);
      result = result * 37 + (summary != null ? summary.hashCode() : 0);
      result = result * 37 + (description != null ? description.hashCode() : 0);
      result = result * 37 + (snippet != null ? snippet.hashCode() : 0);
      result = result * 37 + (icon != null ? icon.hashCode() : 0);
      result = result * 37 + (icon_image != null ? icon_image.hashCode() : 0);
      result = result * 37 + (image != null ? image.hashCode() : 1);
      result = result * 37 + (image_total_count != null ? image_total_count.hashCode() : 0);
      result = result * 37 + (cover != null ? cover.hashCode() : 1);
      result = result * 37 + (cover_total_count != null ? cover_total_count.hashCode() : 0);
      result = result * 37 + (video != null ? video.hashCode() : 1);
      result = result * 37 + (music != null ? music.hashCode() : 1);
      result = result * 37 + (action != null ? action.hashCode() : 0);
      result = result * 37 + (action_positive != null ? action_positive.hashCode() : 0);
      result = result * 37 + (action_negative != null ? action_negative.hashCode() : 0);
      result = result * 37 + (tag != null ? tag.hashCode() : 1);
      result = result * 37 + (author != null ? author.hashCode() : 0);
      // provider's hash recurses into the nested Entity, which runs this same method and caches
      // its own non-zero result.
      result = result * 37 + (provider != null ? provider.hashCode() : 0);
      result = result * 37 + (sub_entity != null ? sub_entity.hashCode() : 1);
      result = result * 37 + (attachment != null ? attachment.hashCode() : 1);
      result = result * 37 + (channel != null ? channel.hashCode() : 1);
      result = result * 37 + (detail != null ? detail.hashCode() : 0);
      result = result * 37 + (detail_url != null ? detail_url.hashCode() : 0);
      result = result * 37 + (datePublished != null ? datePublished.hashCode() : 0);
      result = result * 37 + (share_summary != null ? share_summary.hashCode() : 0);
      result = result * 37 + (favorite_summary != null ? favorite_summary.hashCode() : 0);
      result = result * 37 + (recommend_reason != null ? recommend_reason.hashCode() : 0);
      result = result * 37 + (follow_count != null ? follow_count.hashCode() : 0);
      // A set Boolean adds 1231 for true or 1237 for false, while null adds 0, so the three states
      // hash apart.
      result = result * 37 + (subscribed != null ? subscribed.hashCode() : 0);
      result = result * 37 + (support_ripple != null ? support_ripple.hashCode() : 0);
      result = result * 37 + (content_platform != null ? content_platform.hashCode() : 0);
      result = result * 37 + (strategy_name != null ? strategy_name.hashCode() : 0);
      result = result * 37 + (closed_guess != null ? closed_guess.hashCode() : 0);
      result = result * 37 + (preload_info != null ? preload_info.hashCode() : 0);
      result = result * 37 + (badge != null ? badge.hashCode() : 0);
      result = result * 37 + (allow_save_image != null ? allow_save_image.hashCode() : 0);
      result = result * 37 + (allow_share_image != null ? allow_share_image.hashCode() : 0);
      result = result * 37 + (need_filter != null ? need_filter.hashCode() : 0);
      result = result * 37 + (section_auto_grid_rows != null ? section_auto_grid_rows.hashCode() : 0);
      result = result * 37 + (vertical != null ? vertical.hashCode() : 0);
      result = result * 37 + (symbol != null ? symbol.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Mutable builder with 48 public fields. Assigning them directly skips the checkForNulls call
   * that the eight list setters make.
   */
  public static final class Builder extends Message.Builder<Entity> {

    public Long id;
    public String id_string;
    public Integer type;
    public ContentTypeEnum.ContentType content_type;
    public Integer template;
    public TemplateTypeEnum.TemplateType template_type;
    public String title;
    public String sub_title;
    public String summary;
    public String description;
    public String snippet;
    public String icon;
    public Image icon_image;
    public List<Image> image;
    public Integer image_total_count;
    public List<Image> cover;
    public Integer cover_total_count;
    public List<Video> video;
    public List<Music> music;
    public Action action;
    public Action action_positive;
    public Action action_negative;
    public List<Tag> tag;
    public Author author;
    public Entity provider;
    public List<Entity> sub_entity;
    public List<Entity> attachment;
    public List<Entity> channel;
    public Detail detail;
    public String detail_url;
    public Long datePublished;
    public ShareSummary share_summary;
    public FavoriteSummary favorite_summary;
    public String recommend_reason;
    public Long follow_count;
    public Boolean subscribed;
    public Boolean support_ripple;
    public ContentPlatformEnum.ContentPlatform content_platform;
    public String strategy_name;
    public Boolean closed_guess;
    public PreloadInfo preload_info;
    public Integer badge;
    public Boolean allow_save_image;
    public Boolean allow_share_image;
    public Boolean need_filter;
    public Integer section_auto_grid_rows;
    public String vertical;
    public String symbol;

    public Builder() {
    }

    /**
     * Copies all 48 fields, with the eight lists going through copyOf and everything else shared
     * by reference, nested messages and Entity values included. A null message leaves the builder
     * empty after the base constructor.
     */
    public Builder(Entity message) {
      super(message);
      if (message == null) return;
      this.id = message.id;
      this.id_string = message.id_string;
      this.type = message.type;
      this.content_type = message.content_type;
      this.template = message.template;
      this.template_type = message.template_type;
      this.title = message.title;
      this.sub_title = message.sub_title;
      this.summary = message.summary;
      this.description = message.description;
      this.snippet = message.snippet;
      this.icon = message.icon;
      this.icon_image = message.icon_image;
      this.image = copyOf(message.image);
      this.image_total_count = message.image_total_count;
      this.cover = copyOf(message.cover);
      this.cover_total_count = message.cover_total_count;
      this.video = copyOf(message.video);
      this.music = copyOf(message.music);
      this.action = message.action;
      this.action_positive = message.action_positive;
      this.action_negative = message.action_negative;
      this.tag = copyOf(message.tag);
      this.author = message.author;
      this.provider = message.provider;
      this.sub_entity = copyOf(message.sub_entity);
      this.attachment = copyOf(message.attachment);
      this.channel = copyOf(message.channel);
      this.detail = message.detail;
      this.detail_url = message.detail_url;
      this.datePublished = message.datePublished;
      this.share_summary = message.share_summary;
      this.favorite_summary = message.favorite_summary;
      this.recommend_reason = message.recommend_reason;
      this.follow_count = message.follow_count;
      this.subscribed = message.subscribed;
      this.support_ripple = message.support_ripple;
      this.content_platform = message.content_platform;
      this.strategy_name = message.strategy_name;
      this.closed_guess = message.closed_guess;
      this.preload_info = message.preload_info;
      this.badge = message.badge;
      this.allow_save_image = message.allow_save_image;
      this.allow_share_image = message.allow_share_image;
      this.need_filter = message.need_filter;
      this.section_auto_grid_rows = message.section_auto_grid_rows;
      this.vertical = message.vertical;
      this.symbol = message.symbol;
    }

    /**
     * Scalar setters store the value as given, null included, and return this for chaining.
     */
    public Builder id(Long id) {
      this.id = id;
      return this;
    }

    public Builder id_string(String id_string) {
      this.id_string = id_string;
      return this;
    }

    public Builder type(Integer type) {
      this.type = type;
      return this;
    }

    public Builder content_type(ContentTypeEnum.ContentType content_type) {
      this.content_type = content_type;
      return this;
    }

    public Builder template(Integer template) {
      this.template = template;
      return this;
    }

    public Builder template_type(TemplateTypeEnum.TemplateType template_type) {
      this.template_type = template_type;
      return this;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder sub_title(String sub_title) {
      this.sub_title = sub_title;
      return this;
    }

    public Builder summary(String summary) {
      this.summary = summary;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public Builder snippet(String snippet) {
      this.snippet = snippet;
      return this;
    }

    public Builder icon(String icon) {
      this.icon = icon;
      return this;
    }

    public Builder icon_image(Image icon_image) {
      this.icon_image = icon_image;
      return this;
    }

    /**
     * List setters run the argument through the inherited checkForNulls before storing it.
     */
    public Builder image(List<Image> image) {
      this.image = checkForNulls(image);
      return this;
    }

    public Builder image_total_count(Integer image_total_count) {
      this.image_total_count = image_total_count;
      return this;
    }

    public Builder cover(List<Image> cover) {
      this.cover = checkForNulls(cover);
      return this;
    }

    public Builder cover_total_count(Integer cover_total_count) {
      this.cover_total_count = cover_total_count;
      return this;
    }

    public Builder video(List<Video> video) {
      this.video = checkForNulls(video);
      return this;
    }

    public Builder music(List<Music> music) {
      this.music = checkForNulls(music);
      return this;
    }

    public Builder action(Action action) {
      this.action = action;
      return this;
    }

    public Builder action_positive(Action action_positive) {
      this.action_positive = action_positive;
      return this;
    }

    public Builder action_negative(Action action_negative) {
      this.action_negative = action_negative;
      return this;
    }

    public Builder tag(List<Tag> tag) {
      this.tag = checkForNulls(tag);
      return this;
    }

    public Builder author(Author author) {
      this.author = author;
      return this;
    }

    /**
     * Takes an Entity that is already built. The entity this builder makes does not exist until
     * build(), so an entity is never its own provider.
     */
    public Builder provider(Entity provider) {
      this.provider = provider;
      return this;
    }

    /**
     * sub_entity, attachment and channel each take lists of built entities, so a nested item is
     * assembled bottom-up: build the children first, then pass them here.
     */
    public Builder sub_entity(List<Entity> sub_entity) {
      this.sub_entity = checkForNulls(sub_entity);
      return this;
    }

    public Builder attachment(List<Entity> attachment) {
      this.attachment = checkForNulls(attachment);
      return this;
    }

    public Builder channel(List<Entity> channel) {
      this.channel = checkForNulls(channel);
      return this;
    }

    public Builder detail(Detail detail) {
      this.detail = detail;
      return this;
    }

    public Builder detail_url(String detail_url) {
      this.detail_url = detail_url;
      return this;
    }

    public Builder datePublished(Long datePublished) {
      this.datePublished = datePublished;
      return this;
    }

    public Builder share_summary(ShareSummary share_summary) {
      this.share_summary = share_summary;
      return this;
    }

    public Builder favorite_summary(FavoriteSummary favorite_summary) {
      this.favorite_summary = favorite_summary;
      return this;
    }

    public Builder recommend_reason(String recommend_reason) {
      this.recommend_reason = recommend_reason;
      return this;
    }

    public Builder follow_count(Long follow_count) {
      this.follow_count = follow_count;
      return this;
    }

    public Builder subscribed(Boolean subscribed) {
      this.subscribed = subscribed;
      return this;
    }

    public Builder support_ripple(Boolean support_ripple) {
      this.support_ripple = support_ripple;
      return this;
    }

    public Builder content_platform(ContentPlatformEnum.ContentPlatform content_platform) {
      this.content_platform = content_platform;
      return this;
    }

    public Builder strategy_name(String strategy_name) {
      this.strategy_name = strategy_name;
      return this;
    }

    public Builder closed_guess(Boolean closed_guess) {
      this.closed_guess = closed_guess;
      return this;
    }

    public Builder preload_info(PreloadInfo preload_info) {
      this.preload_info = preload_info;
      return this;
    }

    public Builder badge(Integer badge) {
      this.badge = badge;
      return this;
    }

    /**
     * allow_save_image and allow_share_image are separate flags, and setting one does not imply
     * the other.
     */
    public Builder allow_save_image(Boolean allow_save_image) {
      this.allow_save_image = allow_save_image;
      return this;
    }

    public Builder allow_share_image(Boolean allow_share_image) {
      this.allow_share_image = allow_share_image;
      return this;
    }

    public Builder need_filter(Boolean need_filter) {
      this.need_filter = need_filter;
      return this;
    }

    public Builder section_auto_grid_rows(Integer section_auto_grid_rows) {
      this.section_auto_grid_rows = section_auto_grid_rows;
      return this;
    }

    public Builder vertical(String vertical) {
      this.vertical = vertical;
      return this;
    }

    public Builder symbol(String symbol) {
      this.symbol = symbol;
      return this;
    }

    @Override
    public Entity build() {
      // Creates a new Entity from the current values on each call; the builder keeps them and can
      // be changed and built again.
      return new Entity(this);
    }
  }
}
