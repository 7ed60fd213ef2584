/*
 * Wraps the shared LogManager and turns app-level calls into log packages. It works in three ways.
 * Direct calls such as logClick, logConsumption and the logTask overloads send events at once.
 * Bind methods store tags on Views, which later click and card-show logging reads. Private
 * converters turn a Model into card, content, feed and resource packages. Bind methods return this
 * so calls can be chained, and every method uses the one manager obtained in the constructor.
 */
package com.brarofen.ripple_framework.log;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.brarofen.api.proto.AppDetail;
import com.brarofen.base.utils.UrlExtractor;
import com.brarofen.logv3.LogConfiguration;
import com.brarofen.logv3.model.packages.AppStatusPackage;
import com.brarofen.logv3.model.packages.CardPackage;
import com.brarofen.logv3.model.packages.ConsumptionEvent;
import com.brarofen.logv3.model.packages.ContentPackage;
import com.brarofen.logv3.model.packages.DownloadPackage;
import com.brarofen.logv3.model.packages.ExtraPackage;
import com.brarofen.logv3.model.packages.FeedPackage;
import com.brarofen.logv3.model.packages.ResourcePackage;
import com.brarofen.logv3.model.packages.TaskEvent;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.logv3.toolkit.LogManager;
import com.brarofen.logv3.toolkit.UriSegment;
import com.brarofen.ripple_framework.model.Model;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public class Logger {
  /**
   * Single delegate for every logging and tagging call in this class.
   */
  private LogManager logger;

  public Logger(Context context, LogConfiguration configuration) {
    // The configuration is handed to LogManager.init before getLogger is read, so the stored
    // manager is the one set up by this call.
    LogManager.init(context, configuration);
    this.logger = LogManager.getLogger();
  }

  public void logPageShow(Context context) {
    logger.logPageShow(context);
  }

  public void logPageShow(View pageView) {
    logger.logPageShow(pageView);
  }

  public void updateCurrentPage(View view) {
    logger.updateCurrentPage(view);
  }

  public void logClick(View view) {
    logger.logClick(view);
  }

  /**
   * 点击日志
   * @param pageView
   * @param clickView
   */
  public void logClick(View pageView, View clickView) {
    logger.logClick(pageView, clickView);
  }

  /**
   * 消费日志
   * @param consumptionEvent
   * @param contentPackage
   * @param appStatusPackage
   */
  public void logConsumption(ConsumptionEvent consumptionEvent, ContentPackage contentPackage,
      AppStatusPackage appStatusPackage) {
    // Builders are built from the given event and packages because logConsumptionEvent takes
    // builders, not finished packages; null content or status packages are passed on unchanged.
    ConsumptionEvent.Builder consumptionBuilder = new ConsumptionEvent.Builder(consumptionEvent);

    ExtraPackage.Builder extraPackageBuilder = new ExtraPackage.Builder().content_package(
        contentPackage).app_status_package(appStatusPackage);

    logger.logConsumptionEvent(consumptionBuilder, extraPackageBuilder);
  }

  /**
   * 消费日志（提供view的类型）
   * @param consumptionEvent
   * @param contentPackage
   * @param appStatusPackage
   * @param viewLogPackage
   */
  public void logConsumption(ConsumptionEvent consumptionEvent, ContentPackage contentPackage,
                             AppStatusPackage appStatusPackage, ViewLogPackage viewLogPackage) {
    ConsumptionEvent.Builder consumptionBuilder = new ConsumptionEvent.Builder(consumptionEvent);

    ExtraPackage.Builder extraPackageBuilder = new ExtraPackage.Builder().content_package(
        contentPackage).app_status_package(appStatusPackage);

    // Same as the three-argument overload, but the caller's view package travels as a third
    // argument so the event records the view type.
    logger.logConsumptionEvent(consumptionBuilder, extraPackageBuilder, viewLogPackage);
  }

  public void logViewTask(@NonNull Module module, @NonNull ViewLogPackage.Action action,
      @Nullable String itemName, @Nullable Long value, @Nullable String resultInfo) {
    ViewLogPackage.Builder viewLogPackageBuilder;
    viewLogPackageBuilder = new ViewLogPackage.Builder();
    // The module is logged by its lowercased constant name, so Module.ME_APPS becomes "me_apps".
    viewLogPackageBuilder.module(module.name().toLowerCase()).action(action).name(itemName)
        .value(value);

    TaskEvent.Builder taskEventBuilder = new TaskEvent.Builder();
    taskEventBuilder.action(TaskEvent.Action.VIEW_EVENT)
        .view_log_package(viewLogPackageBuilder.build()).result_info(resultInfo);
    // Passing no model means the task goes out with an empty ExtraPackage builder.
    logTask(taskEventBuilder, null);
  }

  public void logViewTask(@NonNull Module module, @NonNull ViewLogPackage.Action action, @Nullable String itemName, @Nullable Long value) {
    // Delegates with a null result info.
    logViewTask(module, action,  itemName,  value, null);
  }

  public void logTask(@NonNull Module module, @NonNull TaskEvent.Action action, @Nullable TaskEvent.Status status,
      @Nullable TaskEvent.Result result, @Nullable String resultInfo, @Nullable Long effectNum) {
    // Delegates with a null model, so no content package is attached.
    logTask(module, action, status, result, resultInfo, effectNum, null);
  }

  /**
   * 任务日志
   * @param module
   *            模块
   * @param action
   *            事件动作
   * @param status
   *            事件状态
   * @param result
   *            事件结果
   * @param resultInfo
   *            事件附加信息
   * @param effectNum
   *            事件影响到的个数
   * @param model
   *            业务model
   */
  public void logTask(@NonNull Module module, @NonNull TaskEvent.Action action, @Nullable TaskEvent.Status status,
      @Nullable TaskEvent.Result result, @Nullable String resultInfo, @Nullable Long effectNum, @Nullable Model model) {
    // Null status, result, result info or effect count are passed to the builder as given.
    TaskEvent.Builder taskEventBuilder = new TaskEvent.Builder().action(action)
        .status(status).result(result).result_info(resultInfo).effect_num(effectNum);

    // If module is null anyway, the event carries no view log package at all rather than one with
    // an empty module.
    if (null != module) {
      ViewLogPackage.Builder viewLogPackageBuilder;
      viewLogPackageBuilder = new ViewLogPackage.Builder();
      viewLogPackageBuilder.module(module.name().toLowerCase());
      taskEventBuilder.view_log_package(viewLogPackageBuilder.build());
    }

    logTask(taskEventBuilder, model);
  }

  public void logTask(TaskEvent.Builder taskEventBuilder, Model model) {
    // A fresh extra builder is made on each call; it gets a content package only when a model is
    // given.
    ExtraPackage.Builder extraPackageBuilder = new ExtraPackage.Builder();
    if (model != null) {
      ContentPackage content = convertToContentPackage(model);
      extraPackageBuilder.content_package(content);
    }

    logger.logTaskEvent(taskEventBuilder, extraPackageBuilder);
  }

  public void logTask(TaskEvent.Builder taskEventBuilder, ExtraPackage.Builder extraPackageBuilder, Model model) {
    // Unlike the two-argument overload, this uses the caller's extra builder; the model is
    // converted only when both are non-null, and a null builder is forwarded as null.
    if (model != null && extraPackageBuilder != null) {
      ContentPackage content = convertToContentPackage(model);
      extraPackageBuilder.content_package(content);
    }
    logger.logTaskEvent(taskEventBuilder, extraPackageBuilder);
  }

  public void logRawTask(TaskEvent.Builder taskEventBuilder, ExtraPackage.Builder extraPackageBuilder) {
    // Sends the builders as given, with no module or model handling.
    logger.logTaskEvent(taskEventBuilder, extraPackageBuilder);
  }

  public void logCardShow(View pageView) {
    logger.logCardShow(pageView);
  }

  public void logCardShow(View pageView, View viewTree) {
    logger.logCardShow(pageView, viewTree);
  }

  public void pushPopupWindow(View view) {
    logger.pushPopupWindow(view);
  }

  public void popPopupWindow() {
    logger.popPopupWindow();
  }

  public ViewLogPackage buildPageViewLogPackage(View pageView) {
    return logger.buildPageViewLogPackage(pageView);
  }

  // ==================== Bind ====================

  public Logger bindToPage(@NonNull Activity page, @NonNull String pageTag) {
    // The window's decor view is used as the page root so the tag covers the whole activity.
    View pageView = page.getWindow().getDecorView();
    return bindToPage(pageView, pageTag);
  }

  public Logger bindToPage(@NonNull View pageView, @NonNull String pageTag) {
    try {
      Uri uri = Uri.parse(pageTag);
      List<PageParameter> params = null;
      Set<String> keys = UrlExtractor.getQueryParameterNames(uri);
      // With no query keys params stays null, and the three-argument overload then sets no
      // parameter tag.
      if (keys != null && !keys.isEmpty()) {
        params = new ArrayList<>(keys.size());
        for (String key : keys) {
          String value = uri.getQueryParameter(key);
          // keys is a Set, so each name appears once, and getQueryParameter returns only its first
          // value; repeated parameters keep just the first.
          if (value != null) {
            params.add(new PageParameter(key, value));
          }
        }
      }

      return bindToPage(pageView, uri.buildUpon().query(null).toString(), params);
    } catch (Exception e) {}

    // Reached only when parsing or key extraction throws; the unmodified tag is bound with no
    // parameters.
    return bindToPage(pageView, pageTag, null);
  }

  public Logger bindToPage(@NonNull View pageView, @NonNull String pageTag, @Nullable List<PageParameter> params) {
    // The URI tag is always set; the parameter tag is set only for a non-null list, and an empty
    // list still sets an empty tag.
    logger.setPageUriTag(pageView, new UriSegment(pageTag));
    if (params != null) {
      List<BasicNameValuePair> pageParam = new ArrayList<>();
      for (PageParameter param : params) {
        pageParam.add(new BasicNameValuePair(param.key, param.value));
      }
      logger.setPageUriParamsTag(pageView, pageParam);
    }
    return this;
  }

  public Logger bindViewTagTo(@NonNull View view, @NonNull Module module,
      @NonNull ViewLogPackage.Element element, @NonNull ViewLogPackage.Action action, @Nullable String itemName, @Nullable Long value) {
    // Module declares no toString, so this gives the same lowercased name as name() elsewhere; the
    // null argument leaves that slot of the view package unset.
    logger.setModuleTag(view, module.toString().toLowerCase()).setViewPackageTag(view, element,
        action, null, itemName, value);

    // Views tagged as CARD or LIST_ITEM are also enabled for card-show logging, so logCardShow can
    // report them.
    if (ViewLogPackage.Element.CARD == element || ViewLogPackage.Element.LIST_ITEM == element) {
      logger.setViewEnableCardShow(view);
    }
    return this;
  }

  public Logger bindViewTagTo(@NonNull View view,
      @NonNull ViewLogPackage.Element element, @Nullable ViewLogPackage.Action action, @Nullable String itemName, @Nullable Long value) {
    // Same as the overload above but sets no module tag, and the action may be null.
    logger.setViewPackageTag(view, element, action, null, itemName, value);

    if (ViewLogPackage.Element.CARD == element || ViewLogPackage.Element.LIST_ITEM == element) {
      logger.setViewEnableCardShow(view);
    }
    return this;
  }

  public Logger bindModelTo(@NonNull View view, @Nullable Model model) {
    // A null model binds nothing; otherwise the card, content and feed tags are always set, and
    // the resource tag only when a provider with app detail yields a package.
    if (model != null) {
      logger.setCardPackageTag(view, convertToCardPackage(model)).setContentPackageTag(view,
          convertToContentPackage(model));

      logger.setFeedPackageTag(view, convertToFeedPackage(model));

      ResourcePackage rp = convertToResourcePackage(model);
      if (rp != null) {
        logger.setResroucePackageTag(view, rp);
      }
    }
    return this;
  }

  public Logger bindAppContentPackage(@NonNull View view, @NonNull String name, @NonNull String pkg) {
    ContentPackage.Builder packageBuilder = new ContentPackage.Builder().title(name).type(
        ContentPackage.Type.APP).identity(pkg);
    logger.setContentPackageTag(view, packageBuilder.build());
    return this;
  }

  public Logger bindDownloadPackage(@NonNull View view, @NonNull DownloadPackage.Status status) {
    DownloadPackage.Builder downloadPackageBuilder = new DownloadPackage.Builder().status(status);
    logger.setDownloadPackageTag(view, downloadPackageBuilder.build());
    return this;
  }

  public Logger setIndex(View listItem, int index) {
    // Stores the item's position on the view for later card-show and click logs.
    logger.setIndex(listItem, index);
    return this;
  }

  public Logger setAsParentCard(View card) {
    // Marks the card so its sub-cards are reported by card-show logging.
    logger.setViewEnableSubCardShow(card);
    return this;
  }

  // ==================== Convert ====================

  private CardPackage convertToCardPackage(Model model) {
    // Identity is the model id and type is the template name; sub_type is added only when the
    // list-view template differs from the template.
    CardPackage.Builder cardPackageBuilder = new CardPackage.Builder().identity(
        model.getIdString()).type(model.getTemplate().name());
    if (model.getTemplate() != model.getListViewTemplate()) {
      cardPackageBuilder.sub_type(model.getListViewTemplate().name());
    }

    if (model.getParent() != null) {
      cardPackageBuilder.parent_id(model.getParent().getIdString());
    }

    // An empty sub-model list leaves num unset instead of writing zero.
    if (!model.getSubModels().isEmpty()) {
      cardPackageBuilder.num(model.getSubModels().size());
    }

    if (model.getBadge() != null) {
      // The badge is stored as its decimal string, so badge 33 gives status "33".
      cardPackageBuilder.status(String.valueOf(model.getBadge()));
    }

    if (model.getAppDetail() != null) {
      // sub_status carries the app detail's impr_url rather than a status value.
      cardPackageBuilder.sub_status(model.getAppDetail().impr_url);
    }

    cardPackageBuilder.tag(model.getTag());

    return cardPackageBuilder.build();
  }

  private ContentPackage convertToContentPackage(Model model) {
    // 根据model，封装ContentPackage对象
    ContentPackage.Builder contentPackageBuilder = new ContentPackage.Builder().title(
        model.getTitle()).sub_type(model.getType().name());

    // Apps are identified by package name, everything else by model id.
    if (model.hasAppDetail()) {
      contentPackageBuilder.identity(model.getAppDetail().package_name);
    } else {
      contentPackageBuilder.identity(model.getIdString());
    }

    // Only APP, GAME, VIDEO, SUGGESTION and FEED set a type, with FEED mapped to IAS; other types
    // leave type unset, while sub_type always holds the raw type name.
    switch (model.getType()) {
      case APP:
        contentPackageBuilder.type(ContentPackage.Type.APP);
        break;
      case GAME:
        contentPackageBuilder.type(ContentPackage.Type.GAME);
        break;
      case VIDEO:
        contentPackageBuilder.type(ContentPackage.Type.VIDEO);
        break;
      case SUGGESTION:
        contentPackageBuilder.type(ContentPackage.Type.SUGGESTION);
        break;
      case FEED:
        contentPackageBuilder.type(ContentPackage.Type.IAS);
        break;
      default:
        break;
    }

    // badge bit 0x20 marks content that is not free
    if (model.getBadge() != null && (model.getBadge().intValue() & 0x20) == 0x20) {
      // is_free is only ever set to false: badge 0x21 has the bit and lands here, while badge 0x01
      // leaves is_free unset rather than true.
      contentPackageBuilder.is_free(false);
    }

    return contentPackageBuilder.build();
  }

  private FeedPackage convertToFeedPackage(Model model) {
    // 根据model，封装FeedPackage对象
    FeedPackage.Builder feedPackageBuilder = new FeedPackage.Builder().identity(model.getIdString());
    if (!TextUtils.isEmpty(model.getStrategy())) {
      feedPackageBuilder.template(model.getStrategy());
    }
    if (!TextUtils.isEmpty(model.getRecommendReason())) {
      feedPackageBuilder.detail(model.getRecommendReason());
    }
    return feedPackageBuilder.build();
  }

  private ResourcePackage convertToResourcePackage(Model model) {
    // Returns null unless the provider exists and has app detail, and bindModelTo then skips the
    // resource tag.
    Model provider = model.getProvider();
    if (provider != null && provider.getAppDetail() != null) {
      AppDetail app = provider.getAppDetail();
      ResourcePackage.Builder resourcePackageBuilder = new ResourcePackage.Builder()
          .identity(app.package_name).provider_name(app.title).sub_type(provider.getType().name());

      // can_download is set only for a non-empty apk list; otherwise it stays unset.
      if (app.apk != null && !app.apk.isEmpty()) {
        resourcePackageBuilder.can_download(true);
      }
      // Only an IOS platform gives PARTNER_PRIVATE; a null or any other platform falls to
      // WDJ_HOSTED.
      if (app.app_platform != null && app.app_platform == AppDetail.AppPlatform.IOS) {
        resourcePackageBuilder.type(ResourcePackage.Type.PARTNER_PRIVATE);
      } else {
        resourcePackageBuilder.type(ResourcePackage.Type.WDJ_HOSTED);
      }

      return resourcePackageBuilder.build();
    }
    return null;
  }





  // ==================== Helper Classes ====================

  public enum Module {
    /**
     * Constants are logged as lowercased names, for example SELF_UPGRADE as "self_upgrade", so
     * renaming one changes the logged module string.
     */
    BOX, APPS, VIDEOS, FOLLOW, COMMENTS, SEARCH, DOWNLOAD, SETTINGS, ACCOUNT, ATTACHMENT, FEEDBACK, UI, ITEM, WELCOME, GALLERY, SELF_UPGRADE, NOTIFICATION, ME_APPS, GAME_DETAIL, LOCKSCREEN, GLANCE, NOTINSTALL_APPS, APP_LAUNCHER
  }
  
  /**
   * Query parameter pair for bindToPage; key and value are written and read in the same order, so
   * the Parcel constructor and writeToParcel must change together.
   */
  public static class PageParameter implements Parcelable {
    public String key;
    public String value;

    public PageParameter(String key, String value) {
      this.key = key;
      this.value = value;
    }

    protected PageParameter(Parcel in) {
      key = in.readString();
      value = in.readString();
    }

    @Override
    public int describeContents() {
      // Zero tells the platform the parcel holds no file descriptors.
      return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(key);
      parcel.writeString(value);
    }

    public static final Creator<PageParameter> CREATOR = new Creator<PageParameter>() {
      @Override
      public PageParameter createFromParcel(Parcel in) {
        return new PageParameter(in);
      }

      @Override
      public PageParameter[] newArray(int size) {
        return new PageParameter[size];
      }
    };
  }
}
