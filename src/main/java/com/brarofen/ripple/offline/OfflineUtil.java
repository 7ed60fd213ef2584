/*
 * Helpers for background offline caching: they build the set of image URLs a model needs, decide
 * whether enough of those images sit in the offline cache, append start and success lines to a
 * diagnostic log file, and post throttled notifications. Both push paths pass through
 * enableOfflinePush and record the push time before posting, so a second push is refused until a
 * full day has passed. The worker thread calls getNeedOfflineSet once per model, then polls
 * calcModelOfflined with that set until it returns true.
 */
package com.brarofen.ripple.offline;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.brarofen.R;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.FileUtil;
import com.brarofen.image.ImageUrlBuilder;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple.preference.CommonPref;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.facebook.RippleImagePipelineFactory;
import com.brarofen.ripple_framework.html.Html;
import com.brarofen.ripple_framework.model.Model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OfflineUtil {

  private static final String TAG = "OfflineUtil";

  /**
   * 24*60*60*1000 = 86,400,000 ms, which still fits in int arithmetic before widening to long.
   */
  private static final long OFFLINE_PUSH_INTERVAL = 1 * 24 * 60 * 60 * 1000; // 1 day
  /**
   * Only shown to the user as a format argument in the success text; it is not counted from cached
   * items.
   */
  private static final int OFFLINE_PUSH_NUMBER = 30;
  /**
   * Caps how many cached images a model needs, so a long article with many pictures can still
   * count as offlined.
   */
  private static final int OFFLINED_NUM_THRESHOLD = 20;

  /**
   * True only when more than a day has passed since the last recorded push and both the prefetch
   * and push preferences are on.
   */
  public static boolean enableOfflinePush() {
    CommonPref commonPref = RippleApplication.getInstance().getCommonPref();

    return System.currentTimeMillis() - commonPref.getLastOfflinePushTime() > OFFLINE_PUSH_INTERVAL
        && commonPref.getBoolean("PREFETCH_OFFLINE")
        && commonPref.getBoolean("ENABLE_PUSH");
  }

  public static void updateOfflinePushTime() {
    CommonPref commonPref = RippleApplication.getInstance().getCommonPref();
    commonPref.setLastOfflinePushTime();
  }

  /**
   * A null body leaves the article list empty; only image elements of the parsed HTML count. Every
   * box image or cover, only the first cover of the first video, and the icon are each turned into
   * offline URLs.
   */
  public static OfflineFileSet getNeedOfflineSet(Model model) {
    List<Object> elements = new ArrayList<Object>();

    String html = model.getArticleDetail().content_html;
    if (html != null) {
      elements = Html.fromHtml(html);
    }

    ArrayList<String> articleImages = new ArrayList<String>();
    for (Object elm : elements) {
      if (elm instanceof Html.HtmlImage) {
        Html.HtmlImage image = (Html.HtmlImage)elm;
        String url = image.getUrl();
        articleImages.add(ImageUrlBuilder.buildOfflineUrl(RippleApplication.getInstance(), url));
      }
    }

    ArrayList<String> boxCoverImages = new ArrayList<String>();
    if (!CollectionUtils.isEmpty(model.getImagesAndCovers())) {
      for (int i = 0; i < model.getImagesAndCovers().size(); i++) {
        boxCoverImages.add(ImageUrlBuilder.buildOfflineUrl(
            RippleApplication.getInstance(),
            model.getImagesAndCovers().get(i).url));
      }
    }

    ArrayList<String> videoCoverImages = new ArrayList<String>();
    if (!CollectionUtils.isEmpty(model.getVideos())
        && !CollectionUtils.isEmpty(model.getVideos().get(0).cover)) {
      videoCoverImages.add(ImageUrlBuilder.buildOfflineUrl(
          RippleApplication.getInstance(),
          model.getVideos().get(0).cover.get(0)));
    }

    String icon =
        ImageUrlBuilder.buildOfflineUrl(RippleApplication.getInstance(), model.getIcon());

    return new OfflineFileSet(icon, boxCoverImages, videoCoverImages, articleImages);
  }

  /**
   * A model counts as offlined once the number of cached images reaches the number of needed
   * images, capped at OFFLINED_NUM_THRESHOLD.
   */
  public static boolean calcModelOfflined(OfflineFileSet offlineFileSet) {
    // The HashSet removes URLs shared between lists; the icon is not added, so its caching never
    // affects the result.
    Set<String> imageSet = new HashSet<String>();
    imageSet.addAll(offlineFileSet.getBoxCoverImages());
    imageSet.addAll(offlineFileSet.getVideoCoverImages());
    imageSet.addAll(offlineFileSet.getArticleImages());

    int needCachedTotal = 0;
    int cachedTotal = 0;

    for (String url : imageSet) {
      // Empty URLs count neither as needed nor as cached.
      if (TextUtils.isEmpty(url)) {
        continue;
      }
      needCachedTotal++;
      if (RippleImagePipelineFactory.getInstance().isOfflineImageCached(url)) {
        Log.d(TAG, "image %s cached", url);
        cachedTotal++;
      } else {
        Log.d(TAG, "image %s not cached", url);
      }
    }

    Log.d(TAG, "needCachedTotal %s cachedTotal %s", needCachedTotal, cachedTotal);

    // Example: 35 needed and 20 cached gives min(35, 20) = 20, so true; 5 needed and 4 cached
    // gives false; 0 needed gives 0 >= 0, so true.
    return cachedTotal >= Math.min(needCachedTotal, OFFLINED_NUM_THRESHOLD);

  }

  /**
   * Rebuilds the URL set from the model each call, which reparses the article HTML.
   */
  public static boolean calcModelOfflined(Model model) {
    if (model == null) {
      return false;
    }
    OfflineFileSet offlineFileSet = getNeedOfflineSet(model);
    return calcModelOfflined(offlineFileSet);
  }

  public static void logOfflineItemStart(Model model) {
    // The directory path is joined directly to the file name, and the write appends, so the log
    // grows across runs.
    String fullName = RippleApplication.getInstance()
        .getExternalContentDirectory("diagnosis") + "offline.log";

    String s = String.format("[%s]: start - [%s][%s]\n",
        getCurrentTimeString(),
        model.getId(), model.getTitle());

    FileUtil.write(fullName, s, true);
  }

  public static void logOfflineItemSuccess(Model model) {
    String fullName = RippleApplication.getInstance()
        .getExternalContentDirectory("diagnosis") + "offline.log";

    String s = String.format("[%s]: success - [%s][%s]\n",
        getCurrentTimeString(),
        model.getId(), model.getTitle());

    FileUtil.write(fullName, s, true);
  }

  /**
   * A new formatter per call, using the device's default time zone.
   */
  private static String getCurrentTimeString() {
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    return dateFormat.format(new Date());
  }

  /**
   * The push time is stored before the text is built, so this push blocks further pushes for a
   * day; the provider title is used only when it is present and non-empty.
   */
  public static void pushOfflineSuccessNotification(Model model) {
    if (enableOfflinePush()) {
      updateOfflinePushTime();

      String content;
      if (model.getProvider() != null && !TextUtils.isEmpty(model.getProvider().getTitle())) {
        content = RippleApplication.getInstance().getString(R.string.offline_push_content, model
            .getProvider().getTitle(), OFFLINE_PUSH_NUMBER);
      } else {
        content =
            RippleApplication.getInstance().getString(R.string.offline_push_content_no_title,
                OFFLINE_PUSH_NUMBER);
      }

      doPushOfflineNotification(10003, content);
    }
  }

  public static void pushNoConnectNotification() {
    // Also requires the offline manager to hold at least one offline entity.
    if (canPushNoConnectionNotification()) {
      updateOfflinePushTime();

      doPushOfflineNotification(10004, RippleApplication
          .getInstance().getString(R.string.no_connection_push_content));
    }
  }

  public static boolean canPushNoConnectionNotification() {
    return enableOfflinePush() && RippleApplication.getInstance().getOfflineManager()
        .hasOfflineEntity();
  }

  private static void doPushOfflineNotification(int notificationId, String content) {
    String type = null;
    // Ids 10003 and 10004 both map to the same launch keyword; any other id leaves type null and
    // nothing is posted.
    switch (notificationId) {
      case 10003:
        type = "notification_no_connection";
        break;
      case 10004:
        type = "notification_no_connection";
        break;
    }

    if (type != null) {
      Bundle b = new Bundle();
      // These extras travel with the redirect intent so the opened screen can see it was launched
      // from a push.
      b.putString("launch_from", "notification_push");
      b.putString("launch_keyword", type);

      Intent intent =
          ((NavigationManager) CommonDataContext.getInstance().getServiceManager(
              "navigation"))
              .buildRedirectIntent(
                  RippleApplication.getInstance(),
                  ((NavigationManager) CommonDataContext.getInstance().getServiceManager(
                      "navigation")).buildBoxOfflinedUri(), b);
      // NEW_TASK is needed to start an activity from the application context; CLEAR_TASK makes the
      // offline list the only screen in that task.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

      // Request code 0 with FLAG_UPDATE_CURRENT makes a later call reuse a matching PendingIntent
      // and replace its extras.
      PendingIntent contentIntent =
          PendingIntent.getActivity(RippleApplication.getInstance().getApplicationContext(), 0,
              intent, PendingIntent.FLAG_UPDATE_CURRENT);

      NotificationCompat.Builder mBuilder =
          new NotificationCompat.Builder(RippleApplication.getInstance());
      mBuilder.setAutoCancel(true).setOngoing(false)
          .setContentTitle(RippleApplication.getInstance().getString(R.string.app_name))
          .setContentText(content).setContentIntent(contentIntent)
          .setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon);

      Notification n = mBuilder.build();
      NotificationManager nm =

      (NotificationManager) RippleApplication.getInstance().getSystemService(
          Context.NOTIFICATION_SERVICE);
      // Failures from the notification service are printed and swallowed, so callers on the worker
      // thread continue.
      try {
        nm.notify(notificationId, n);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
