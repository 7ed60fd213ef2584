/*
 * Builds and launches the app's screen Intents. Callers pass a Context and a Model, Action, URL or
 * id, and each method fills extras under fixed keys before starting the target activity. Large
 * lists and models do not go into the Intent directly: the ObjectHolder found under "holder" in
 * CommonDataContext puts them into a Bundle, which is then attached as extras. When the Context
 * may not be an Activity, most launchers add FLAG_ACTIVITY_NEW_TASK, because Android requires it
 * for starts made outside an Activity. A second group checks, through the "app" service, whether
 * the package in WANDOUJIA_PACKAGE_NAME is installed, launches it, or offers to download it
 * through the "download" service.
 */
package com.brarofen.ripple.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.brarofen.R;
import com.brarofen.account.AccountParams;
import com.brarofen.account.activities.AccountActivity;
import com.brarofen.account.helper.AccountHelper;
import com.brarofen.api.proto.Action;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.api.proto.ShareContentTypeEnum;
import com.brarofen.api.proto.ShareTypeEnum;
import com.brarofen.appmanager.AppManager;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.download2.DownloadRequestParam;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.activity.FavoriteActivity;
import com.brarofen.ripple.activity.FeedbackActivity;
import com.brarofen.ripple.activity.FontActivity;
import com.brarofen.ripple.activity.GalleryActivity;
import com.brarofen.ripple.activity.HomeActivity;
import com.brarofen.ripple.activity.LoginActivity;
import com.brarofen.ripple.activity.NewAppsListActivity;
import com.brarofen.ripple.activity.NpsActivity;
import com.brarofen.ripple.activity.OfflineActivity;
import com.brarofen.ripple.activity.OnboardActivity;
import com.brarofen.ripple.activity.RedirectActivity;
import com.brarofen.ripple.activity.SearchActivity;
import com.brarofen.ripple.activity.SectionDetailActivity;
import com.brarofen.ripple.activity.SettingsActivity;
import com.brarofen.ripple.activity.TabListActivity;
import com.brarofen.ripple.activity.ThirdPartyAuthActivity;
import com.brarofen.ripple.activity.UserProfileActivity;
import com.brarofen.ripple.activity.VideoPlayActivity;
import com.brarofen.ripple.campaign.CampaignActivity;
import com.brarofen.ripple.fragment.EditorChoiceFragment;
import com.brarofen.ripple.fragment.FeedbackFragment;
import com.brarofen.ripple.fragment.ListFragment;
import com.brarofen.ripple.model.SimpleLocalDataList;
import com.brarofen.ripple.search.activity.SearchResultActivity;
import com.brarofen.ripple.util.HttpUtil;
import com.brarofen.ripple.wxapi.ShareActivity;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.download.DownloadManager;
import com.brarofen.ripple_framework.download.DownloadRequest;
import com.brarofen.ripple_framework.http.Urls;
import com.brarofen.ripple_framework.model.DetailInfo;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleDataFetcher;
import com.brarofen.ripple_framework.navigation.BaseNavigationManager;
import com.brarofen.ripple_framework.navigation.ObjectHolder;
import com.brarofen.ripple_framework.navigation.PageNavigation;
import com.brarofen.ripple_framework.ripple.activity.DetailActivity;
import com.brarofen.ripple_framework.view.Anchor;
import com.brarofen.ripple_framework.view.dialog.PhoenixAlertDialog;

import io.intercom.android.sdk.Intercom;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面导航，提供方法将参数传递到相应的目标页面.
 */
public class NavigationManager extends BaseNavigationManager implements PageNavigation {

  public final String                    SCHEMA                 = "ripple";
  public final String                    WANDOUJIA_PACKAGE_NAME = "com.brarofen.phoenix2";
  /**
   * Download address that the install button in showDownloadFiveDialog hands to the
   * DownloadManager.
   */
  public final String                    FIVE_DOWNLOAD_URL      = "https://downloads.example/files/jupiter/latest/client-ripple.apk";

  /**
   * Request codes come back to the calling Activity's onActivityResult and are also sent to
   * OnboardActivity as the "request_code" extra.
   */
  public static final int                REQUEST_CODE_LOGIN     = 0;
  public static final int                REQUEST_CODE_REGISTER  = 1;
  public static final int                FIVE_START_VC          = 8888;

  @Override
  public void navigateTo(Context context, Action action) {
    // A null action is ignored, so model-based callers never reach the base navigation with
    // nothing to open.
    if (action != null) {
      // The url is normalized through Urls.normalize, and TabListActivity is passed as the
      // activity class to the base class's navigateTo.
      navigateTo(context, action.intent, Urls.normalize(action.url), TabListActivity.class);
    }
  }

  /**
   * Opens the url in the browser; nothing happens when no app takes it.
   */
  public void navigateToBrowser(Context context, String url) {
    // Uri.parse does not check the url; a string no app can handle ends in the
    // ActivityNotFoundException caught below.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // An Activity context keeps the browser in the current task; any other context needs NEW_TASK
    // or startActivity fails.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    // A missing browser only prints the stack trace, so the caller gets no signal that nothing
    // opened.
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * The page a list screen shows: its intent uri and api url, and where the navigation came from.
   */
  public void addExtrasToIntent(Intent intent, String pageIntentUri, String pageApiUrl, String fromTag) {
    intent.putExtra("page_intent_uri", pageIntentUri);
    intent.putExtra("page_api_url", pageApiUrl);
    // A null fromTag leaves the extra unset rather than storing null, so the receiver sees the key
    // as absent.
    if (fromTag != null) {
      intent.putExtra(RedirectActivity.EXTRA_LAUNCH_FROM, fromTag);
    }
  }

  /**
   * Same as the two-argument Action overload, but the fromTag travels on to the base navigateTo so
   * the target screen can see its origin.
   */
  public void navigateTo(Context context, Action action, String fromTag) {
    if (action != null) {
      navigateTo(context, action.intent, Urls.normalize(action.url), fromTag, TabListActivity.class);
    }
  }

  @Override
  public void navigateTo(Context context, Model model, View view) {
    navigateTo(context, model.getAction());
  }

  /**
   * Raw intent and url go through unchanged: unlike the Action overloads, this one does not apply
   * Urls.normalize.
   */
  public void navigateTo(Context context, String intent, String url) {
    navigateTo(context, intent, url, null, TabListActivity.class);
  }

  /**
   * Always reports that the intent string was not handled here.
   */
  @Override
  public boolean navigateTo(String intent) {
    return false;
  }

  @Override
  public void navigateToCampaign(Context context, String url) {
    // Opens the campaign page with a freshly constructed default CampaignConfig.
    navigateToCampaign(context, url, new CampaignActivity.CampaignConfig());
  }

  @Override
  public void navigateToOtherBrowser(Context context, String url) {
    navigateToBrowser(context, url);
  }

  /**
   * The config is put as a Serializable or Parcelable extra under "config", next to the page url
   * under "url".
   */
  public void navigateToCampaign(Context context, String url, CampaignActivity.CampaignConfig config) {
    Intent intent = new Intent(context, CampaignActivity.class);
    intent.putExtra("config", config);
    // The braces are left out here, but only the addFlags line depends on the check.
    if (!(context instanceof Activity))
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("url", url);
    context.startActivity(intent);
  }

  @Override
  public void navigateToSectionDetail(Context context, String intent, String pageApiUrl, Model model) {
    Intent sectionIntent = new Intent(context, SectionDetailActivity.class);
    sectionIntent.putExtra("page_api_url", pageApiUrl);
    sectionIntent.putExtra("page_intent_uri", intent);
    sectionIntent.putExtra("model", model);
    context.startActivity(sectionIntent);
  }

  /**
   * Type 0 is the default search type passed as "extra_search_type".
   */
  public void navigateToSearch(Context context) {
    navigateToSearch(context, 0);
  }

  public void navigateToSearch(Context context, int type) {
    Intent intent = new Intent(context, SearchActivity.class);
    // NO_ANIMATION starts the search screen without the usual window transition.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    intent.putExtra("extra_search_type", type);
    context.startActivity(intent);
  }

  public void navigateToNewApps(Context context) {
    Intent intent = new Intent(context, NewAppsListActivity.class);
    if (!(context instanceof Activity)) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }
  
  public void navigateToSearchResult(Context context, String query) {
    navigateToSearchResult(context, query, null, null);
  }

  public void navigateToSearchResult(Context context, String query, String pageIntentUri, String pageApiUrl) {
    navigateToSearchResult(context, query, pageIntentUri, pageApiUrl, 0);
  }

  /**
   * Records the query in search history before launching, so history is kept even if the start
   * fails.
   */
  public void navigateToSearchResult(Context context, String query, String pageIntentUri, String pageApiUrl, int type) {
    // The query reaches history as given, empty or repeated strings included; any filtering is
    // left to the history manager.
    RippleApplication.getInstance().getSearchHistoryManager().addSearchHistory(query);
    Intent intent = new Intent(context, SearchResultActivity.class);
    if (!(context instanceof Activity)) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    // A non-null api url goes through HttpUtil.removeQuery with the "query" key before it is
    // stored, while a null one stays null; the keyword itself travels in "extra_keyword".
    addExtrasToIntent(intent, pageIntentUri, pageApiUrl != null ? HttpUtil.removeQuery(pageApiUrl, "query") : pageApiUrl,
        null);
    intent.putExtra("extra_keyword", query);
    intent.putExtra("extra_search_type", type);
    context.startActivity(intent);
    // Started from the search screen, that screen is finished after the result screen launches, so
    // Back from results skips it.
    if (context instanceof SearchActivity) {
      SearchActivity searchActivity = (SearchActivity) context;
      searchActivity.finish();
    }
  }

  /**
   * Login and register both open OnboardActivity for a result; only the request code tells them
   * apart.
   */
  public void navigateToLogin(Activity activity) {
    Intent intent = new Intent(activity, OnboardActivity.class);
    intent.putExtra("request_code", REQUEST_CODE_LOGIN);
    activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
  }

  public void navigateToRegister(Activity activity) {
    Intent intent = new Intent(activity, OnboardActivity.class);
    intent.putExtra("request_code", REQUEST_CODE_REGISTER);
    activity.startActivityForResult(intent, REQUEST_CODE_REGISTER);
  }

  public static void navigateToOnboard(Activity activity) {
    Intent intent = new Intent(activity, OnboardActivity.class);
    activity.startActivity(intent);
  }

  /**
   * The login screen, which goes on to the home once the user is logged in.
   */
  public static void navigateToLoginAndHome(Context context) {
    Intent intent = new Intent(context, LoginActivity.class);
    intent.putExtra(LoginActivity.EXTRA_TO_HOME, true);
    if (!(context instanceof Activity)) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  /**
   * Opens HomeActivity so that it ends up at the root of the visible stack, however the caller was
   * reached.
   */
  public void navigateToHomeClearAll(Context context) {
    Intent intent = new Intent(context, HomeActivity.class);
    // Without an Activity, NEW_TASK with CLEAR_TASK clears the whole target task before
    // HomeActivity starts.
    if (!(context instanceof Activity)) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    } else {
      // From an Activity, CLEAR_TOP finishes every activity above an existing HomeActivity in the
      // task instead of stacking a second one.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
    context.startActivity(intent);
  }

  public void navigateToUserProfile(Context context) {
    Intent intent = new Intent(context, UserProfileActivity.class);
    context.startActivity(intent);
  }

  public void navigateToSettings(Context context) {
    Intent intent = new Intent(context, SettingsActivity.class);
    context.startActivity(intent);
  }

  public void navigateToNps(Context context) {
    Intent intent = new Intent(context, NpsActivity.class);
    context.startActivity(intent);
  }

  @Override
  public void navigateToDetail(Context context, View anchorView, Model model, int flags) {
    // Wraps the single model in a one-item DataList via DetailActivity.convertTo, so the
    // list-based overload can handle it.
    DataList<Model> listData = DetailActivity.convertTo(model);
    // Position 0 and the model's own id select that only item in the wrapped list.
    navigateToDetail(context, anchorView, listData, 0, model.getId(), flags);
  }

  /**
   * The list goes into the Bundle through the ObjectHolder; the DetailInfo parcel tells
   * DetailActivity which list ID, position and item id to show, the anchor view and the flags.
   */
  public void navigateToDetail(Context context, View anchorView, DataList<Model> listData, int position, long itemId,
      int flags) {
    Intent intent = new Intent(context, DetailActivity.class);
    Bundle args = new Bundle();
    ((ObjectHolder) CommonDataContext.getInstance().getServiceManager("holder")).putIntoBundle(listData, args);
    // The list ID comes from listData, so the DetailInfo can be matched to the list just put into
    // the Bundle.
    DetailInfo detailInfo = new DetailInfo(listData.getListID(), anchorView, position, itemId, flags);
    args.putParcelable("detail", detailInfo);
    intent.putExtras(args);
    // The custom action "view_list" marks list mode; the Uri overload below uses ACTION_VIEW with
    // data instead.
    intent.setAction("view_list");
    context.startActivity(intent);
  }

  public void navigateToDetail(Context context, Uri uri) {
    Intent intent = new Intent(context, DetailActivity.class);
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(uri);
    context.startActivity(intent);
  }

  public void navigateToFeedDetail(Context context, long itemId) {
    navigateToDetail(context, buildFeedDetailUri(itemId));
  }

  public Uri buildFeedDetailUri(long itemId) {
    return new Uri.Builder().scheme(SCHEMA).authority("items").appendPath(String.valueOf(itemId)).build();
  }

  public Uri buildBoxUri() {
    return new Uri.Builder().scheme(SCHEMA).authority("box").build();
  }

  public Uri buildBoxOfflinedUri() {
    return new Uri.Builder().scheme(SCHEMA).authority("box").appendPath("offlined").build();
  }

  public void navigateToAppDetail(Context context, String name) {
    navigateToDetail(context, buildAppDetailUri(name));
  }

  public Uri buildAppDetailUri(String name) {
    return new Uri.Builder().scheme(SCHEMA).authority("apps").appendPath(name).build();
  }

  /**
   * Only builds the Intent and does not start it; the caller decides when and how RedirectActivity
   * is launched.
   */
  public Intent buildRedirectIntent(Context context, Uri uri, Bundle extrasBundle) {
    Intent intent = new Intent(context, RedirectActivity.class);
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(uri);
    // A null Bundle adds no extras, so the Intent then carries only the action and the Uri.
    if (extrasBundle != null) {
      intent.putExtras(extrasBundle);
    }
    return intent;
  }

  public void navigateToGallery(View view, Context context, Model model, String imageUrl) {
    // Single-model gallery: the model is wrapped in a one-item list and marked Type.ITEM.
    DataList<Model> listData = GalleryActivity.convertTo(model);
    navigateToGallery(view, context, GalleryActivity.Type.ITEM, listData, model.getId(), model.getType(), imageUrl);
  }

  public void navigateToGallery(View view, Context context, DataList<Model> listData, Model model, String imageUrl) {
    // List gallery: the full list is kept and marked Type.LIST, with the model's id and type
    // naming the starting entry.
    navigateToGallery(view, context, GalleryActivity.Type.LIST, listData, model.getId(), model.getType(), imageUrl);
  }

  /**
   * Enum values are stored by name(), so the receiver has to map the strings back with valueOf.
   */
  public void navigateToGallery(View view, Context context, GalleryActivity.Type type, DataList<Model> listData,
      long modelId, ContentTypeEnum.ContentType modelType, String imageUrl) {
    Intent intent = new Intent(context, GalleryActivity.class);
    Bundle args = new Bundle();
    ((ObjectHolder) CommonDataContext.getInstance().getServiceManager("holder")).putIntoBundle(listData, args);
    // type, modelType and imageUrl go in as strings, and modelId as a long, under the keys the
    // gallery reads.
    args.putString("type", type.name());
    args.putLong("modelId", modelId);
    args.putString("modelType", modelType.name());
    args.putString("imageUrl", imageUrl);
    // Anchor is built from the tapped view and passed as a Parcelable for the gallery's opening
    // position.
    args.putParcelable("anchor", new Anchor(view));
    intent.putExtras(args);
    // The scale view is null, so this is a plain startActivity without the scale-up animation.
    showActivityWithScale(context, null, intent);
  }

  public void navigateToVideoPlay(Context context, Model model, String videoUrl) {
    DataList<Model> listData = VideoPlayActivity.convertTo(model);
    navigateToVideoPlay(context, listData, model.getId(), videoUrl);
  }

  /**
   * Same held-list pattern as the gallery, with modelId picking the entry and videoUrl the stream
   * to play.
   */
  public void navigateToVideoPlay(Context context, DataList<Model> listData, long modelId, String videoUrl) {
    Intent intent = new Intent(context, VideoPlayActivity.class);
    Bundle args = new Bundle();
    ((ObjectHolder) CommonDataContext.getInstance().getServiceManager("holder")).putIntoBundle(listData, args);
    args.putLong("modelId", modelId);
    args.putString("videoUrl", videoUrl);
    intent.putExtras(args);
    showActivityWithScale(context, null, intent);
  }

  @Override
  public void navigateToShareItem(Context context, ShareContentTypeEnum.ShareContentType type, Model model,
      String ugcText) {
    // The model travels through the ObjectHolder in the "holder" service; the share type is the
    // ITEM enum stored by name.
    Intent intent = new Intent(context, ShareActivity.class);
    Bundle args = new Bundle();
    ((ObjectHolder) CommonDataContext.getInstance().getServiceManager("holder")).putIntoBundle(model, args);
    intent.putExtras(args);
    intent.putExtra("share_type", ShareTypeEnum.ShareType.ITEM.name());
    // A null content type leaves "share_content_type" absent rather than storing a null name.
    if (type != null) {
      intent.putExtra("share_content_type", type.name());
    }
    // TextUtils.isEmpty skips both null and "", so blank user text is never sent as "ugc".
    if (!TextUtils.isEmpty(ugcText)) {
      intent.putExtra("ugc", ugcText);
    }
    showActivityWithScale(context, null, intent);
  }

  public void navigateToShareRipple(Context context) {
    Intent intent = new Intent(context, ShareActivity.class);
    intent.putExtra("share_type", ShareTypeEnum.ShareType.RIPPLE.name());
    showActivityWithScale(context, null, intent);
  }

  public void navigateToShareImage(Context context, Model model, String imageUrl) {
    Intent intent = new Intent(context, ShareActivity.class);
    Bundle args = new Bundle();
    // Unlike the other share launchers, the model goes into the Bundle through RippleApplication's
    // own ObjectHolder.
    RippleApplication.getInstance().getObjectHolder().putIntoBundle(model, args);
    intent.putExtras(args);
    intent.putExtra("share_type", ShareTypeEnum.ShareType.IMAGE.name());
    intent.putExtra("image_url", imageUrl);
    showActivityWithScale(context, null, intent);
  }

  public void navigateToFeedback(Context context) {
    navigateToFeedback(context, FeedbackFragment.Type.GENERAL, null, null);
  }

  public void navigateToFeedback(Context context, FeedbackFragment.Type type, String tag) {
    navigateToFeedback(context, type, tag, null);
  }

  public void navigateToFeedback(Context context, FeedbackFragment.Type type) {
    navigateToFeedback(context, type, null, null);
  }

  @Override
  public void navigateToFeedback(Context context, long id, String title, String providerTitle) {
    // An id of 0 opens the general Intercom messenger with no context attached.
    if (id == 0) {
      Intercom.client().displayMessenger();
    } else {
      // For a real item, an Intercom event "ripple_item" with docId, title and provider_title is
      // logged before the composer opens.
      Map<String, Object> eventMap = new HashMap<String, Object>();
      eventMap.put("docId", id);
      eventMap.put("title", title);
      eventMap.put("provider_title", providerTitle);
      Intercom.client().logEvent("ripple_item", eventMap);
      // The composer is pre-filled with labelled lines holding the id, title and providerTitle,
      // ending on a label left open for the user's text.
      Intercom.client().displayMessageComposer("[排版报错]\n" + "id:" + id + "\n" + "标题:" + title + "\n" + "内容源:"
          + providerTitle + "\n" + "反馈意见: ");
    }
  }

  /**
   * Every FeedbackFragment-based overload ends here: the feedback page, with the args and the tag
   * (a hint for the comment, as the NPS page passes it) as its arguments.
   */
  public void navigateToFeedback(Context context, FeedbackFragment.Type type, String tag, Bundle args) {
    Intent intent = new Intent(context, FeedbackActivity.class);
    // The caller's args go in first, so the "type" and "extra_hint" put afterwards override any
    // same-named keys in them.
    if (args != null) {
      intent.putExtras(args);
    }
    // type is required: it is dereferenced through name() and stored as a string.
    intent.putExtra("type", type.name());
    if (tag != null) {
      intent.putExtra("extra_hint", tag);
    }
    if (!(context instanceof Activity)) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  public void navigateToFontSetting(Context context) {
    Intent intent = new Intent(context, FontActivity.class);
    if (!(context instanceof Activity)) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  /**
   * Shows items already in memory: they are wrapped in a SimpleLocalDataList keyed by the intent
   * string and handed over through the ObjectHolder.
   */
  public void navigateToLocalList(Context context, String intent, List<Model> items) {
    Intent tabListIntent = new Intent(context, TabListActivity.class);
    Bundle args = new Bundle();
    // The intent string serves as the list's key and, below, also as "page_api_url".
    DataList<Model> listData = new SimpleLocalDataList(intent, items);
    ((ObjectHolder) CommonDataContext.getInstance().getServiceManager("holder")).putIntoBundle(listData, args);
    args.putString("page_api_url", intent);
    // local_list true marks the list as held in the Bundle rather than loaded from page_api_url.
    args.putBoolean("local_list", true);
    tabListIntent.putExtras(args);
    context.startActivity(tabListIntent);
  }

  /**
   * Scans the tabs in order and selects the first whose Action intent equals the given one; for
   * intents [a, b, c] and "b" it selects page 1 and returns true.
   */
  public boolean selectTab(String intent, ViewPager viewPager, DataList<Model> model) {
    for (int i = 0; i < model.getItems().size(); i++) {
      // A null intent matches nothing, so the method then returns false without touching the
      // ViewPager.
      if (intent != null && intent.equals(model.getItem(i).getAction().intent)) {
        viewPager.setCurrentItem(i);
        return true;
      }
    }
    return false;
  }

  /**
   * The scaled launch casts to Activity, so a non-null scaleView requires an Activity context.
   * Below API 16 it falls back to a plain launch.
   */
  private void showActivityWithScale(Context currentContext, View scaleView, Intent intent) {
    // Each call in this class passes a null scaleView, so those launches take this plain start.
    if (scaleView == null) {
      currentContext.startActivity(intent);
    } else {
      if (SystemUtil.aboveApiLevel(Build.VERSION_CODES.JELLY_BEAN)) {
        ActivityOptionsCompat mActivityOptionsCompat;
        // The scale-up starts from the view's own top-left corner (0, 0) at its full width and
        // height.
        mActivityOptionsCompat = ActivityOptionsCompat
            .makeScaleUpAnimation(scaleView, 0, 0, scaleView.getWidth(), scaleView.getHeight());
        // ActivityCompat applies the options bundle; the cast is why a scaleView needs an Activity
        // context.
        ActivityCompat.startActivity((Activity) currentContext, intent, mActivityOptionsCompat.toBundle());
      } else {
        currentContext.startActivity(intent);
      }
    }
  }

  /**
   * Opens the account screen from the application context with SDK-type params, both third-party
   * login options switched off, the default title and no full screen.
   */
  public void navigateToAccount() {
    AccountParams params = new AccountParams("sdk");
    params.setType(AccountParams.Type.SDK);
    params.setShowQQ(false);
    params.setShowSina(false);
    params.setDefaultTitle(true);
    params.setFullScreen(false);
    // Uses the application instance rather than a caller's Context, so no Activity is needed to
    // call it.
    AccountHelper.showAccountActivity(RippleApplication.getInstance(), RippleApplication.getInstance()
        .getWdjAccountManager(), params, AccountActivity.class);
  }

  /**
   * A null context or an empty package name returns without doing anything.
   */
  public void navigateToWandoujiaDetail(Context context, String packageName) {
    if (context == null || TextUtils.isEmpty(packageName)) {
      return;
    }
    String uriString = "";

    if (isFiveInstalled(context)) {
      uriString = "wdj://apps/detail/" + packageName;
    } else {
      uriString = "wdj://detail/app/" + packageName;
    }
    try {
      // URI_INTENT_SCHEME parses the string as a URI-scheme intent; a syntax error only prints the
      // trace, so nothing opens.
      Intent intent = Intent.parseUri(uriString, Intent.URI_INTENT_SCHEME);
      navigateToWandoujia(context, intent);
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }
  }

  public void navigateToWandoujiaLibrary(Context context) {
    if (context == null) {
      return;
    }
    String uriString = "";
    if (isFiveInstalled(context)) {
      uriString = "wdj://me/apps";
    } else {
      uriString = "wdj://manage/APP";
    }
    try {
      Intent intent = Intent.parseUri(uriString, Intent.URI_INTENT_SCHEME);
      navigateToWandoujia(context, intent);
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }
  }

  /**
   * True only when the package is found and its versionCode is at least FIVE_START_VC; for example
   * 8887 gives false and 8888 gives true.
   */
  private boolean isFiveInstalled(Context context) {
    AppManager appManager = (AppManager) CommonDataContext.getInstance().getServiceManager("app");
    PackageInfo packageInfo = appManager.getPackageInfo(context, WANDOUJIA_PACKAGE_NAME, 0);
    // A missing package, reported as null PackageInfo, counts the same as an old version.
    if (packageInfo == null || packageInfo.versionCode < FIVE_START_VC) {
      return false;
    }
    return true;
  }

  /**
   * Launches a prepared intent inside WANDOUJIA_PACKAGE_NAME, or offers the download when that
   * package is absent or cannot take it.
   */
  public void navigateToWandoujia(Context context, Intent intent) {
    if (context == null || intent == null) {
      return;
    }
    AppManager appManager = (AppManager) CommonDataContext.getInstance().getServiceManager("app");
    // This check only asks whether the package is installed; the version test is left to
    // isFiveInstalled.
    boolean installed = appManager.isInstalled(WANDOUJIA_PACKAGE_NAME);
    if (!installed) {
      showDownloadFiveDialog(context);
      return;
    }
    // setPackage limits the intent to that one package, so no other app that claims the wdj scheme
    // can receive it.
    intent.setPackage(WANDOUJIA_PACKAGE_NAME);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // An installed package that has no activity for the URI gets the same download offer as a
      // missing one.
      showDownloadFiveDialog(context);
    }
  }

  /**
   * A cancelable dialog: the positive button starts the package's download, the negative button
   * only dismisses.
   */
  private void showDownloadFiveDialog(final Context context) {
    PhoenixAlertDialog.Builder builder = new PhoenixAlertDialog.Builder(context);
    builder.setTitle(R.string.download_five_dialog_title);
    builder.setMessage(R.string.download_five_dialog_content);
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.install_now, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Request for an APP-type download with the constant package as both identity and package
        // name, titled from the string resource.
        DownloadRequest.Builder builder = new DownloadRequest.Builder();
        builder.setContentType(ContentTypeEnum.ContentType.APP);
        builder.setDownloadType(DownloadRequestParam.Type.APP);
        builder.setIdentity(WANDOUJIA_PACKAGE_NAME);
        builder.setTitle(context.getString(R.string.wandoujia));
        builder.setPackageName(WANDOUJIA_PACKAGE_NAME);
        builder.setUrl(FIVE_DOWNLOAD_URL);
        DownloadManager downloadManager = (DownloadManager) CommonDataContext.getInstance().getServiceManager(
            "download");
        // The download runs through the "download" service, and the dialog closes after it starts.
        downloadManager.start(builder.build());
        dialog.dismiss();
      }
    });
    builder.setNegativeButton(R.string.know, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.show();
  }

  /**
   * Shows the editor-choice list as a fragment in the current screen rather than as a new
   * activity.
   */
  public void navigateToEditorChoice(Context context) {
    EditorChoiceFragment editorChoiceFragment = new EditorChoiceFragment();
    String url = "http://api.example/api/v2/apps/editorChoice.proto";
    // ListFragment.newBundle takes the page intent URI first and the api url second; the title is
    // added to the same Bundle.
    Bundle newBundle = ListFragment.newBundle("ripple://apps/section/new", url);
    newBundle.putString("title", context.getString(R.string.new_included_app));
    editorChoiceFragment.setArguments(newBundle);
    // Only a BaseActivity context gets the fragment; it replaces the content root and goes on the
    // back stack, so Back returns to the previous content.
    if (context instanceof BaseActivity) {
      ((BaseActivity) context).getSupportFragmentManager().beginTransaction()
          .replace(android.R.id.content, editorChoiceFragment).addToBackStack(null).commit();
    }
  }
  
  public static void navigateToOnboardNotLogin(Context context) {
    Intent intent = new Intent(context, OnboardActivity.class);
    context.startActivity(intent);
  }

  /**
   * The model goes in directly as an extra, not through the ObjectHolder, together with the url
   * and whether to go on to the detail view.
   */
  public void navigateToThirdPartyAuth(Context context, Model model, String url, boolean toDetail) {
    Intent intent = new Intent(context, ThirdPartyAuthActivity.class);
    intent.putExtra("model", model);
    intent.putExtra("url", url);
    intent.putExtra("to_detail", toDetail);
    if (!(context instanceof Activity)) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  public void navigateToFavorite(Context context) {
    Intent intent = new Intent(context, FavoriteActivity.class);
    if (!(context instanceof Activity)) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  public void navigateToOffline(Context context) {
    Intent intent = new Intent(context, OfflineActivity.class);
    if (!(context instanceof Activity)) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }
  
  /**
   * Sends the Action's url as a request without opening any screen; a null context, action or url
   * returns at once.
   */
  public void sendRequest(Context context, Action action) {
    if (context == null || action == null || action.url == null) {
      return;
    }
    RippleDataFetcher<HttpResponse> fetcher =
        new RippleDataFetcher<HttpResponse>(Urls.normalize(action.url), HttpResponse.class);
    // Caching is turned off so that each call issues a fresh request.
    fetcher.setEnableCache(false);
    // No callback object is passed to fetch, so the response is not handled here.
    fetcher.fetch(null);
  }

}
