/*
 * Wraps a proto Entity in a mutable Entity.Builder and caches a built copy in modelEntity, which
 * getEntity returns. The constructor fills default values, sends action intents through
 * UriMapping.convert, and resolves the content type and template from either their enum or numeric
 * fields. It also builds child Models for the provider, attachments, channels and sub entities,
 * recursively. Most setters that change the builder rebuild modelEntity, while getters read the
 * builder directly. Parceling writes the entity bytes and then the LocalSceneInfo; CREATOR reads
 * them back in that order and runs the full constructor again.
 */
package com.brarofen.ripple_framework.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.squareup.wire.Wire;
import com.brarofen.api.proto.Action;
import com.brarofen.api.proto.AppAuth;
import com.brarofen.api.proto.AppDetail;
import com.brarofen.api.proto.AppDetail.AppPlatform;
import com.brarofen.api.proto.ArticleDetail;
import com.brarofen.api.proto.Author;
import com.brarofen.api.proto.ContentPlatformEnum.ContentPlatform;
import com.brarofen.api.proto.ContentTypeEnum.ContentType;
import com.brarofen.api.proto.Detail;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.FavoriteSummary;
import com.brarofen.api.proto.GiftDetail;
import com.brarofen.api.proto.Image;
import com.brarofen.api.proto.MediaPressDetail;
import com.brarofen.api.proto.Music;
import com.brarofen.api.proto.MusicDetail;
import com.brarofen.api.proto.PreloadInfo;
import com.brarofen.api.proto.PublisherBundleDetail;
import com.brarofen.api.proto.PublisherDetail;
import com.brarofen.api.proto.PublisherTimeDetail;
import com.brarofen.api.proto.SceneDetail;
import com.brarofen.api.proto.ShareSummary;
import com.brarofen.api.proto.SuggestionDetail;
import com.brarofen.api.proto.Tag;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.api.proto.TodayDetail;
import com.brarofen.api.proto.Video;
import com.brarofen.api.proto.VideoDetail;
import com.brarofen.base.utils.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wrapper of proto Entity.
 *
 */
public final class Model implements Parcelable {

  /**
   * Gates the intent rewriting in the constructor; while true, action, action_positive and tag
   * action intents are converted.
   */
  private static final boolean HACK_ACTION = true;

  /**
   * Shared, field-less detail instances returned by the detail getters when the entity lacks that
   * detail, so callers never get null from those getters; one instance serves every Model.
   */
  private static final AppDetail EMPTY_APP_DETAIL = new AppDetail.Builder().build();
  private static final GiftDetail EMPTY_GIFT_DETAIL = new GiftDetail.Builder().build();
  private static final MediaPressDetail EMPTY_MEDIA_PRESS_DETAIL = new MediaPressDetail.Builder().build();
  private static final ArticleDetail EMPTY_ARTICLE_DETAIL = new ArticleDetail.Builder().build();
  private static final MusicDetail EMPTY_MUSIC_DETAIL = new MusicDetail.Builder().build();
  private static final VideoDetail EMPTY_VIDEO_DETAIL = new VideoDetail.Builder().build();
  private static final TodayDetail EMPTY_TODAY_DETAIL = new TodayDetail.Builder().build();
  private static final PublisherDetail EMPTY_PUBLISHER_DETAIL = new PublisherDetail.Builder().build();
  private static final PublisherTimeDetail EMPTY_TIME_DETAIL = new PublisherTimeDetail.Builder().build();
  private static final PublisherBundleDetail EMPTY_PUBLISHER_BUNDEL_DETAIL =
      new PublisherBundleDetail.Builder().build();

  /**
   * Reads in the order writeToParcel writes: entity bytes, then LocalSceneInfo. The parsed Entity
   * goes through the constructor, so defaults and child Models are rebuilt. If Wire parsing throws
   * IOException, the trace is printed and null is returned.
   */
  public static final Creator<Model> CREATOR = new Creator<Model>() {
    @Override
    public Model createFromParcel(Parcel parcel) {
      Model model = null;
      try {
        byte[] bytes = parcel.createByteArray();
        Entity entity = new Wire().parseFrom(bytes, Entity.class);
        model = new Model(entity);
        model.localSceneInfo = (LocalSceneInfo) parcel.readParcelable(LocalSceneInfo.class.getClassLoader());
      } catch (IOException e) {
        e.printStackTrace();
      }
      return model;
    }

    @Override
    public Model[] newArray(int size) {
      return new Model[size];
    }
  };

  /**
   * Working copy that holds the normalized fields; getters read it directly.
   */
  private final Entity.Builder entity;
  /**
   * Built snapshot of the builder, refreshed by setTitle, setImages, setVideos, setOfflineImage
   * and setProvider.
   */
  private Entity modelEntity;
  private ContentType type;
  private TemplateType template;
  /**
   * Starts equal to template; setListViewTemplate can override it, and isSticky and toString read
   * this value.
   */
  private TemplateType listViewTemplate;
  private List<Model> subModels;
  /**
   * Filled once in the constructor, images first then covers; later image or cover setters leave
   * it as it was.
   */
  private List<Image> imagesAndCovers;
  private List<Model> attachments;
  /**
   * Subset of attachments whose resolved type is APP, in the same order.
   */
  private List<Model> appAttachments;
  private List<Model> channels;
  /**
   * Either built from entity.provider or, for a FEED sub model under an APP parent, set to that
   * parent.
   */
  private Model provider;
  private boolean divided;
  private boolean choosable = true;
  private CharSequence richContent;

  /** Sub model's parent. */
  private Model parent;

  /**
   * Holds per-model values under caller-chosen int ids; append on an existing id replaces its
   * value.
   */
  private final SparseArray extras = new SparseArray();

  private String tag;
  private int position;
  private GuessInfo guessInfo;
  /**
   * Carried through the parcel; getLocalSceneInfo creates it on first access if it is still null.
   */
  private LocalSceneInfo localSceneInfo;

  /**
   * Reads resolution inputs (type, template, attachments, sub entities) from the raw entity
   * argument, while defaults and rewritten actions go into the builder copy.
   */
  public Model(Entity entity) {
    this.entity = new Entity.Builder(entity);

    // fall back to the first sub entity's publish date
    if (this.entity.datePublished == null && !CollectionUtils.isEmpty(entity.sub_entity)) {
      this.entity.datePublished(entity.sub_entity.get(0).datePublished);
    }

    // Ensures getPublishDate never returns null once construction ends, even when no sub entity
    // supplies a date.
    if (this.entity.datePublished == null) {
      this.entity.datePublished = 0L;
    }

    // Zero-count summaries let getShareCount and getFavoriteCount skip the null summary case for
    // constructed models.
    if (this.entity.share_summary == null) {
      this.entity.share_summary = new ShareSummary.Builder().total_count(0L).build();
    }

    if (this.entity.favorite_summary == null) {
      this.entity.favorite_summary = new FavoriteSummary.Builder().total_count(0).build();
    }

    // Wire messages are immutable, so each converted intent needs a rebuilt Action;
    // action_negative is left as received.
    if (HACK_ACTION) {
      if (entity.action != null) {
        this.entity.action(new Action.Builder(entity.action).intent(UriMapping.convert(entity.action.intent)).build());
      }
      if (entity.action_positive != null) {
        this.entity.action_positive(
            new Action.Builder(entity.action_positive).intent(UriMapping.convert(entity.action_positive.intent)).build());
      }

      // Keeps tag order; a tag without an action or intent is reused as is, and any other tag is
      // rebuilt with its converted intent.
      if (entity.tag != null && !entity.tag.isEmpty()) {
        List<Tag> newTags = new ArrayList<Tag>(entity.tag.size());
        for (Tag tag : entity.tag) {
          if (tag.action == null || tag.action.intent == null) {
            newTags.add(tag);
          } else {
            newTags.add(new Tag.Builder(tag).action(new Action.Builder(tag.action).intent(
                UriMapping.convert(tag.action.intent)).build()).build());
          }
        }
        this.entity.tag(newTags);
      }
    }

    // content_type wins when present; otherwise the numeric type is matched against each enum
    // value, falling back to NOT_SUPPORT. Example: type set to a number no ContentType has gives
    // NOT_SUPPORT, while both fields null gives APP.
    if (entity.type == null && entity.content_type == null) {
      type = ContentType.APP;
    } else {
      if (entity.content_type == null){
        for (final ContentType t : ContentType.values()) {
          if (entity.type == t.getValue()) {
            type = t;
            break;
          }
        }
        if (type == null) {
          type = ContentType.NOT_SUPPORT;
        }
      } else {
        type = entity.content_type;
      }
    }

    // Same order as type resolution, but when both fields are null the result is NOT_SUPPORT
    // rather than a concrete template.
    if (entity.template == null && entity.template_type == null) {
      template = TemplateType.NOT_SUPPORT;
    } else {
      if (entity.template_type == null) {
        for (final TemplateType t : TemplateType.values()) {
          if (t.getValue() == entity.template) {
            template = t;
            break;
          }
        }
        if (template == null) {
          template = TemplateType.NOT_SUPPORT;
        }
      } else {
        template = entity.template_type;
      }
    }

    listViewTemplate = template;
    imagesAndCovers = new ArrayList<Image>();
    imagesAndCovers.addAll(entity.image);
    imagesAndCovers.addAll(entity.cover);

    if (entity.provider != null) {
      provider = new Model(entity.provider);
    }

    // With no attachments, both lists are shared immutable empty lists; otherwise every attachment
    // is wrapped first and the APP ones are then filtered out.
    if (CollectionUtils.isEmpty(entity.attachment)) {
      attachments = Collections.<Model>emptyList();
      appAttachments = Collections.<Model>emptyList();
    } else {
      attachments = new ArrayList<Model>(entity.attachment.size());
      appAttachments = new ArrayList<Model>();
      for (final Entity e : entity.attachment) {
        attachments.add(new Model(e));
      }
      for (final Model model : attachments) {
        if (model.getType() == ContentType.APP) {
          appAttachments.add(model);
        }
      }
    }

    // Channel models get this model as parent; attachments and provider do not.
    if (CollectionUtils.isEmpty(entity.channel)) {
      channels = Collections.<Model>emptyList();
    } else {
      channels = new ArrayList<Model>(entity.channel.size());
      for (final Entity e : entity.channel) {
        final Model model = new Model(e);
        model.setParent(this);
        channels.add(model);
      }
    }

    divided = false;
    guessInfo = new GuessInfo();

    // Built before sub models because setProvider(this) below reads this.getEntity(), which must
    // already be non-null.
    modelEntity = this.entity.build();

    // Sub models get this as parent; a FEED sub model with no provider under an APP parent takes
    // this model as provider, which also writes this entity into the sub model's builder.
    if (CollectionUtils.isEmpty(entity.sub_entity)) {
      subModels = Collections.<Model>emptyList();
    } else {
      subModels = new ArrayList<Model>(entity.sub_entity.size());
      for (Entity sub : entity.sub_entity) {
        Model subModel = new Model(sub);
        subModel.setParent(this);
        // for feed provider
        if (subModel.getProvider() == null
            && subModel.getType() == ContentType.FEED
            && this.getType() == ContentType.APP) {
          subModel.setProvider(this);
        }
        subModels.add(subModel);
      }
    }
    // Constructed sub model lists are read-only; setSubModels later stores whatever list it is
    // given without wrapping it.
    subModels = Collections.unmodifiableList(subModels);
  }

  /**
   * Set the three media lists.
   *
   * @param covers Cover image list
   * @param images Image list
   * @param videos Video list
   */
  public void setOfflineImage(
      final List<Image> covers,
      final List<Image> images,
      final List<Video> videos) {
    // Replaces all three media lists in one step, then rebuilds the snapshot.
    entity.cover(covers).image(images).video(videos);
    modelEntity = entity.build();
  }

  /**
   * Prefers a non-empty id_string; otherwise converts the numeric id with String.valueOf.
   */
  public String getIdString() {
    return TextUtils.isEmpty(entity.id_string) ? String.valueOf(entity.id) : entity.id_string;
  }

  public Entity getEntity() {
    return modelEntity;
  }

  /**
   * Stores the provider's built entity in the builder and keeps the Model itself, then rebuilds
   * the snapshot.
   */
  public void setProvider(Model model){
    // TODO should entity & provider be consistent (set when constructing) ?
    entity.provider(model.getEntity());
    provider = model;
    modelEntity = entity.build();
  }

  /**
   * Marks each model's parent before storing the list as given.
   */
  public void setSubModels(List<Model> models){
    for (Model model : models){
      model.setParent(this);
    }
    subModels = models;
  }

  public void setParent(Model parent) {
    this.parent = parent;
  }

  public Model getParent() {
    return parent;
  }

  public Object getExtra(int id) {
    return extras.get(id);
  }

  public void putExtra(int id, Object extra) {
    extras.append(id, extra);
  }

  public void removeExtra(int id) {
    extras.remove(id);
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  /**
   * A missing id reads as 0.
   */
  public long getId() {
    return entity.id == null ? 0 : entity.id;
  }

  public ContentType getType() {
    return type;
  }

  public TemplateType getTemplate() {
    return template;
  }

  public TemplateType getListViewTemplate() {
    return listViewTemplate;
  }

  public void setListViewTemplate(TemplateType listViewType) {
    this.listViewTemplate = listViewType;
  }

  /**
   * The icon_image URL takes precedence; the plain icon string is used only when icon_image is
   * null.
   */
  public String getIcon() {
    return entity.icon_image != null ? entity.icon_image.url : entity.icon;
  }

  /**
   * Uses the first APK entry only. Example: no APKs or a null version_code gives -1; a first APK
   * with version_code 42 gives 42.
   */
  public int getVersionCode() {
    return getAppDetail() == null ? -1
        : CollectionUtils.isEmpty(getAppDetail().apk) ? -1
        : getAppDetail().apk.get(0).version_code == null ? -1
        : getAppDetail().apk.get(0).version_code;
  }

  public Image getIconImage() {
    return entity.icon_image;
  }

  public String getRecommendReason() {
    return entity.recommend_reason;
  }

  public long getFollowCount() {
    return entity.follow_count == null ? 0 : entity.follow_count;
  }

  public Model getProvider() {
    return provider;
  }

  public boolean isSubscribed() {
    return entity.subscribed == null ? false : entity.subscribed;
  }

  public String getTitle() {
    return entity.title;
  }

  public void setTitle(String title) {
    entity.title(title);
    modelEntity = entity.build();
  }

  public String getSubTitle() {
    return entity.sub_title;
  }

  public String getSummary() {
    return entity.summary;
  }

  public String getDescription() {
    return entity.description;
  }

  public String getSnippet() {
    return entity.snippet;
  }

  public Author getAuthor() {
    return entity.author;
  }

  public Action getAction() {
    return entity.action;
  }

  public Action getActionPositive() {
    return entity.action_positive;
  }

  public Action getActionNegative() {
    return entity.action_negative;
  }

  /**
   * Either a missing summary or a missing count reads as 0.
   */
  public int getFavoriteCount() {
    return entity.favorite_summary == null || entity.favorite_summary.total_count == null ?
        0 : entity.favorite_summary.total_count;
  }

  public long getShareCount() {
    return entity.share_summary == null || entity.share_summary.total_count == null ?
        0 : entity.share_summary.total_count;
  }

  public Long getPublishDate() {
    return entity.datePublished;
  }

  /**
   * Writes the builder field without rebuilding modelEntity; getPublishDate sees the new value at
   * once, and getEntity sees it after the next rebuilding setter.
   */
  public void setPublishDate(long date) {
    entity.datePublished = date;
  }

  public List<Image> getImages() {
    return entity.image == null ? Collections.<Image>emptyList() : entity.image;
  }

  public List<Image> getCovers() {
    return entity.cover == null ? Collections.<Image>emptyList() : entity.cover;
  }

  /**
   * True only when at least one cover exists and the first cover's url is non-empty.
   */
  public boolean hasCover() {
    return !CollectionUtils.isEmpty(getCovers())
        && !TextUtils.isEmpty(getCovers().get(0).url);
  }

  public List<Image> getGalleryImages() {
    return getImagesOrCovers();
  }

  public void setImages(List<Image> images) {
    entity.image(images);
    modelEntity = entity.build();
  }

  public void setVideos(List<Video> videos) {
    entity.video = videos;
    modelEntity = entity.build();
  }

  /**
   * Falls back to covers only when there are no images; getCoversOrImages below applies the
   * reverse order.
   */
  public List<Image> getImagesOrCovers() {
    return getImages().isEmpty() ? getCovers() : getImages();
  }

  public List<Image> getCoversOrImages() {
    return getCovers().isEmpty() ? getImages() : getCovers();
  }

  public List<Image> getImagesAndCovers() {
    return imagesAndCovers;
  }

  public int getImageTotalCount() {
    return entity.image_total_count == null ? 0 : entity.image_total_count;
  }

  public int getCoverTotalCount() {
    return entity.cover_total_count == null ? 0 : entity.cover_total_count;
  }

  public List<Video> getVideos() {
    return entity.video == null ? Collections.<Video>emptyList() : entity.video;
  }

  public List<Music> getMusics() {
    return entity.music == null ? Collections.<Music>emptyList() : entity.music;
  }

  public List<Model> getAppAttachments() {
    return appAttachments;
  }

  public List<Model> getAttachments() {
    return attachments;
  }

  public List<Model> getSubModels() {
    return subModels;
  }

  public List<Model> getChannels() {
    return channels;
  }

  public FavoriteSummary getFavoriteSummary() {
    return entity.favorite_summary;
  }

  public Detail getDetail() {
    return entity.detail;
  }

  /**
   * Requires a package name, so an app detail without one counts as absent.
   */
  public boolean hasAppDetail() {
    // TODO: check all fields
    return entity.detail != null
        && entity.detail.app_detail != null
        && entity.detail.app_detail.package_name != null;
  }

  /**
   * The remaining detail getters follow this pattern: the entity's detail when present, else the
   * shared empty instance.
   */
  public GiftDetail getGiftDetail() {
      return entity.detail == null
          || entity.detail.gift_detail == null
          ? EMPTY_GIFT_DETAIL : entity.detail.gift_detail;
  }

  public AppDetail getAppDetail() {
    return entity.detail == null
      || entity.detail.app_detail == null
      ? EMPTY_APP_DETAIL : entity.detail.app_detail;
  }

  /**
   * Returns an empty string when no app detail exists, but returns package_name as stored when one
   * does.
   */
  public String getPackageName() {
    return entity.detail == null || entity.detail.app_detail == null ? ""
        : entity.detail.app_detail.package_name;
  }

  public MediaPressDetail getMediaPressDetail() {
    return entity.detail == null
      || entity.detail.media_press_detail == null
      ? EMPTY_MEDIA_PRESS_DETAIL : entity.detail.media_press_detail;
  }

  public VideoDetail getVideoDetail() {
    return entity.detail == null
      || entity.detail.video_detail == null
      ? EMPTY_VIDEO_DETAIL : entity.detail.video_detail;
  }

  public String getDetailUrl() {
    return entity.detail_url;
  }

  public PublisherDetail getPublisherDetail() {
    return entity.detail == null
      || entity.detail.publisher_detail == null
      ? EMPTY_PUBLISHER_DETAIL : entity.detail.publisher_detail;
  }

  public PublisherTimeDetail getPublisherTimeDetail() {
    return entity.detail == null
      || entity.detail.publisher_time_detail == null
      ? EMPTY_TIME_DETAIL : entity.detail.publisher_time_detail;
  }

  public TodayDetail getTodayDetail() {
    return entity.detail == null
      || entity.detail.today_detail == null
      ? EMPTY_TODAY_DETAIL : entity.detail.today_detail;
  }

  public ArticleDetail getArticleDetail() {
    return entity.detail == null
      || entity.detail.article_detail == null
      ? EMPTY_ARTICLE_DETAIL : entity.detail.article_detail;
  }

  public PublisherBundleDetail getPublisherBundleDetail() {
    return entity.detail == null
        || entity.detail.publisher_bundle_detail == null
        ? EMPTY_PUBLISHER_BUNDEL_DETAIL : entity.detail.publisher_bundle_detail;
  }

  /**
   * Unlike the getters above, the scene and suggestion getters return null when the detail is
   * missing.
   */
  public SceneDetail getSceneDetail() {
    return entity.detail == null ? null : entity.detail.scene_detail;
  }

  public SuggestionDetail getSuggestionDetail() {
    return entity.detail == null ? null : entity.detail.suggestion_detail;
  }

  public boolean supportRipple() {
    return entity.support_ripple == null ? false : entity.support_ripple;
  }

  public boolean isChoosable() {
    return choosable;
  }

  public void setChoosable(boolean choosable) {
    this.choosable = choosable;
  }

  public AppAuth getAppAuth() {
    return entity.detail == null
        || entity.detail.app_detail == null
        ? null : entity.detail.app_detail.app_auth;
  }

  public ContentPlatform getContentPlatform() {
    return entity.content_platform;
  }

  /**
   * Goes through getAppDetail, so a missing detail yields the empty instance's platform instead of
   * failing.
   */
  public AppPlatform getAppPlatform() {
    return getAppDetail().app_platform;
  }

  public String getStrategy() {
    return entity.strategy_name;
  }

  /**
   * Sticky when the list view template, not the original template, is LIST_LANDSCAPE or
   * FEED_PROVIDER.
   */
  public boolean isSticky() {
    return getListViewTemplate() == TemplateType.LIST_LANDSCAPE ||
        getListViewTemplate() == TemplateType.FEED_PROVIDER;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Serializes the builder, so values not yet copied into modelEntity are written too; CREATOR
    // expects this field order.
    parcel.writeByteArray(entity.build().toByteArray());
    parcel.writeParcelable(localSceneInfo, flags);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public boolean isDivided() {
    return divided;
  }

  public void setDivided(boolean divided) {
    this.divided = divided;
  }

  public boolean isClosedGuess() {
    return entity.closed_guess == null ? false : entity.closed_guess;
  }

  public GuessInfo getGuessInfo() {
    return guessInfo;
  }

  public PreloadInfo getPreloadInfo() {
    return entity.preload_info;
  }

  public LocalSceneInfo getLocalSceneInfo() {
    // Created on first access so callers can modify the result without a null check.
    if (this.localSceneInfo == null) {
      this.localSceneInfo = new LocalSceneInfo();
    }
    return localSceneInfo;
  }

  public void setLocalSceneInfo(LocalSceneInfo localSceneInfo) {
    this.localSceneInfo = localSceneInfo;
  }

  public Integer getBadge() {
    return entity.badge;
  }

  public boolean allowSaveImage() {
    return entity.allow_save_image == null ? false : entity.allow_save_image;
  }

  public boolean allowShareImage() {
    return entity.allow_share_image == null ? false : entity.allow_share_image;
  }

  public CharSequence getRichContent() {
    return richContent;
  }

  public void setRichContent(CharSequence richContent) {
    this.richContent = richContent;
  }

  public boolean getNeedFilter() {
    return entity.need_filter == null ? false : entity.need_filter;
  }

  /**
   * A missing row count reads as 1.
   */
  public int getSectionAutoGridRows() {
    return entity.section_auto_grid_rows == null ? 1 : entity.section_auto_grid_rows;
  }

  @Override
  public String toString() {
    // Uses the list view template, which reflects any override made through setListViewTemplate.
    return "id=" + getId() + " title=" + getTitle() + " template=" + getListViewTemplate().toString();
  }

}
