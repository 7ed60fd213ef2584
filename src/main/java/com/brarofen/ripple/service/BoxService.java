/*
 * Shows one feed item at a time in a notification and refreshes its content at set hours of the
 * day. startRefresh checks the user preference and the stored next show time, then starts the
 * service with the refresh action. onStartCommand schedules the next slot, rebuilds the paged list
 * and loads it, and the load callback displays the item at the loaded position. The notification's
 * next button sends the shown item's id back, so the following item is shown or another page is
 * loaded. Dismissing the notification hides every view and stops the service.
 */
package com.brarofen.ripple.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.api.proto.Image;
import com.brarofen.base.log.Log;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.model.RippleApiDataList;
import com.brarofen.ripple.model.processor.FeedShuffleProcessor;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple.preference.UserPref;
import com.brarofen.ripple.view.RemoteViewHelper;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.html.ImageLoader;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleApiList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The service is its own load listener, so callbacks come from whichever list resetBox registered
 * last.
 */
public class BoxService extends Service implements DataLoadListener<Model> {

  private static final String TAG = "BoxService";
  private static final boolean DEBUG = true;

  public static final String ACTION_REFRESH = "reload";
  public static final String ACTION_SHOW_NEXT = "next";
  public static final String ACTION_CLOSE = "close";
  /**
   * The shown item's id is appended to this prefix in renderViews, and onStartCommand reads it
   * back as the URI's last path segment.
   */
  public static final String URI_NEXT = "ripple://next/";

  /**
   * The current paged list of items. It is null until the first resetBox and is replaced on every
   * refresh.
   */
  private RippleApiList box;
  private List<BoxView> views;

  /**
   * Keeps a second refresh request from resetting the list while a load is running. It is cleared
   * on load success or error.
   */
  private boolean refreshing;

  /**
   * Receives the items to display. onCreate registers one notification-backed implementation.
   */
  public interface BoxView {

    void showLoadingView();

    void hide();

    void show(Model model);

    void cleanup();
  }

  /**
   * Returns without starting the service when the box is switched off or the next show time has
   * not come yet; a time equal to now counts as due. When no time is stored yet, one is generated
   * three hours past the current hour: at 10:xx that gives 13, so the 21:00 slot.
   */
  public static void startRefresh(Context context) {
    UserPref userPref = RippleApplication.getInstance().getUserPref();
    if (!userPref.isNotificationBoxOn()) {
      if (DEBUG) {
        Log.d(TAG, "Not allowed");
      }
      return;
    }
    if (!userPref.containsKey("notification_box_update_time")) {
      generateNextShowTime(3);
    }
    long now = System.currentTimeMillis();
    long next = userPref.getNotificationBoxUpdateTime();
    if (now < next) {
      if (DEBUG) {
        Log.d(TAG, "Up to date.");
      }
      return;
    } else {
      if (DEBUG) {
        Log.d(TAG, "Start reload.");
      }
      Intent intent = new Intent(context, BoxService.class);
      intent.setAction(BoxService.ACTION_REFRESH);
      context.startService(intent);
    }
  }

  @Override
  public void onCreate() {
    // Only one view, the notification, receives items.
    views = new ArrayList<BoxService.BoxView>();
    views.add(new BoxNotification());

    refreshing = false;

    if (DEBUG) {
      Log.d(TAG, "On Create");
    }
  }

  @Override
  public void onDestroy() {
    // Unregistering from the list first means no load callback reaches the views after they are
    // cleaned up.
    clearBox();
    for (BoxView box : views) {
      box.cleanup();
    }

    if (DEBUG) {
      Log.d(TAG, "On Destroy");
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A sticky restart can deliver a null intent. That case does nothing and keeps the service
    // sticky.
    if (intent == null || intent.getAction() == null) {
      return START_STICKY;
    }
    String action = intent.getAction();
    if (DEBUG) {
      Log.d(TAG, "Get the action, " + action);
    }
    if (ACTION_REFRESH.equals(action)) {
      // Stores the next slot counted from the current hour with no offset before loading, so a
      // refresh at 9:xx schedules 12:00.
      generateNextShowTime(0);
      refresh();
    } else if (ACTION_SHOW_NEXT.equals(action)) {
      // start to show next
      showFeedAfterId(Long.parseLong(intent.getData().getLastPathSegment()));
      // Records the tap on next as a refresh view event for the notification module.
      CommonDataContext.getInstance().getLogger()
          .logViewTask(Logger.Module.NOTIFICATION, ViewLogPackage.Action.REFRESH, null, null);
    } else if (ACTION_CLOSE.equals(action)) {
      // Each view cancels its notification; the service then stops, and onDestroy unregisters the
      // listener.
      for (BoxView box : views) {
        box.hide();
      }
      stopSelf();
    }
    return START_STICKY;
  }

  // Picks the next slot among 8:00, 12:00 and 21:00, counted from the current hour plus the offset
  private static void generateNextShowTime(int afterHours) {
    // With an offset of 3 at 19:xx the sum is 22, which falls past 21, so the time moves to 8:00
    // on the next day. At 7:xx with offset 0 the slot is 8:00 today.
    Calendar calendar = Calendar.getInstance();
    int current = calendar.get(Calendar.HOUR_OF_DAY);
    current += afterHours;
    if (current < 8) {
      calendar.set(Calendar.HOUR_OF_DAY, 8);
    } else if (current < 12) {
      calendar.set(Calendar.HOUR_OF_DAY, 12);
    } else if (current < 21) {
      calendar.set(Calendar.HOUR_OF_DAY, 21);
    } else {
      calendar.set(Calendar.HOUR_OF_DAY, 8);
      calendar.add(Calendar.DAY_OF_YEAR, 1);
    }
    // Zeroes the minute part so the slot sits on the hour.
    calendar.clear(Calendar.MINUTE);
    // Persists the computed slot, in milliseconds, through the user preferences.
    RippleApplication.getInstance().getUserPref()
        .setNotificationBoxLastUpdateTime(calendar.getTimeInMillis());
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    // The service is start-only, so binding returns no binder.
    return null;
  }

  /**
   * Builds a fresh list and requests its first page. The result arrives in onLoadingSuccess, which
   * shows the item at the loaded position.
   */
  private void refresh() {
    if (!refreshing) {
      refreshing = true;
      if (DEBUG) {
        Log.d(TAG, "Refresh data list");
      }
      resetBox();
      box.loadMore();
    }
  }

  private void clearBox() {
    if (box != null) {
      box.unregisterDataLoadListener(this);
    }
  }

  /**
   * Logged-in users get a list from one endpoint. Others get a list built from their followed
   * packages joined by commas, asking for 3 feeds per app and at most 20 items. Each list runs its
   * items through the shuffle processor and reports back to this service.
   */
  private void resetBox() {
    clearBox();
    if (AccountConfig.isLogin()) {
      box = new RippleApiDataList("https://api.example/api/v2/apps/ctrbox.proto");
    } else {
      Map<String, String> params = new HashMap<String, String>();
      params.put("pns",
          TextUtils.join(",", RippleApplication.getInstance().getFollowManager().getPackages()));
      params.put("feedCount", "3");
      params.put("max", "20");
      box = new RippleApiDataList("https://api.example/api/v2/apps/multiapp.proto", params);
    }
    FeedShuffleProcessor processor = new FeedShuffleProcessor();
    box.setProcessor(processor);
    box.registerDataLoadListener(this);
  }

  @Override
  public void onLoadingStart(Op op) {
  }

  @Override
  public void onLoadingSuccess(Op op, OpData<Model> result) {
    if (DEBUG) {
      Log.d(TAG, "Data load success, " + op + ", " + result);
    }
    refreshing = false;
    switch (op) {
      case REFRESH:
      case ADD:
        if (!result.intermediate) {
          showFeedAtPos(result.position);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onLoadingError(Op op, Exception e) {
    refreshing = false;
  }

  /**
   * Searches backwards from the end of the list for the given id and shows the item after it. Only
   * the last 512 items are scanned: with 600 items, indexes 599 down to 88. If the id is the last
   * item, pos equals the count, so showFeedAtPos loads another page. An id that isn't found shows
   * the first item, and an empty list shows nothing.
   */
  private void showFeedAfterId(long id) {
    if (box == null) {
      showFeedAtPos(0);
    }
    int start = 0;
    if (box.getCount() > 512) {
      start = box.getCount() - 512;
    }
    for (int i = box.getCount() - 1; i >= start; --i) {
      Model model = box.getItem(i);
      if (model.getId() == id) {
        showFeedAtPos(i + 1);
        return;
      }
    }
    if (box.getCount() > 0) {
      showFeedAtPos(0);
    }
  }

  /**
   * With no list yet, one is built and loaded. A position at or past the end requests another page
   * instead, and the load callback shows the item later.
   */
  private void showFeedAtPos(int pos) {
    if (box == null) {
      resetBox();
      box.loadMore();
    } else if (pos >= box.getCount()) {
      if (DEBUG) {
        Log.d(TAG, "is last load more");
      }
      box.loadMore();
    } else {
      Model feed = box.getItem(pos);
      showFeed(feed);
    }
  }

  private void showFeed(Model model) {
    if (DEBUG) {
      Log.d(TAG, "Start show feed, " + model.getId());
    }
    for (BoxView box : views) {
      box.show(model);
    }
  }

  /**
   * Cancels by the same id, 10001, that BoxNotification posts and hides under.
   */
  public static void clearTodayNotification() {
    NotificationManager manager = (NotificationManager) RippleApplication.getInstance()
        .getSystemService(
            Context.NOTIFICATION_SERVICE);
    manager.cancel(10001);
  }

  /**
   * Holds the current item and its icon and cover bitmaps. After construction, this state changes
   * only in tasks on the serial executor, so model updates, image callbacks and renders don't
   * interleave.
   */
  private static class BoxNotification implements BoxView {

    private Model currentModel;
    private String iconUrl, coverUrl;
    private Bitmap icon, cover;
    private NotificationManager notificationManager;
    private RemoteViewHelper helper;
    private RemoteViews bigViews, smallViews;

    /**
     * AsyncTask's serial executor runs tasks one at a time, in the order they were submitted.
     */
    private static final Executor notifyExecutor = AsyncTask.SERIAL_EXECUTOR;

    public BoxNotification() {
      notificationManager =
          (NotificationManager) RippleApplication.getInstance()
              .getSystemService(Context.NOTIFICATION_SERVICE);
      helper = new RemoteViewHelper();
    }

    @Override
    public void showLoadingView() {
    }

    @Override
    public void hide() {
      notifyExecutor.execute(new Runnable() {
        @Override
        public void run() {
          notificationManager.cancel(10001);
        }
      });
    }

    @Override
    public void show(final Model model) {
      notifyExecutor.execute(new Runnable() {
        @Override
        public void run() {
          updateModel(model);
        }
      });
    }

    @Override
    public void cleanup() {
    }

    /**
     * Returns early for the same model instance. For the icon and then the cover, a changed URL
     * drops the previous bitmap and the thumbnail cache is tried. On a miss, an asynchronous load
     * starts. The views render right away with whatever is available and render again when a load
     * result for this item arrives.
     */
    private void updateModel(Model model) {
      if (currentModel == model) {
        return;
      }
      currentModel = model;

      String iconUrl = getIcon(currentModel);
      if (iconUrl == null || !iconUrl.equals(this.iconUrl)) {
        icon = null;
      }
      this.iconUrl = iconUrl;
      if (iconUrl != null) {
        if (icon == null) {
          icon = ImageLoader.getCacheThumbnailImage(iconUrl);
        }
        if (icon == null || icon.isRecycled()) {
          // The callback carries this item's id and is applied only while that id is still
          // current, so a slow load for an earlier item can't replace a later item's image. The
          // old bitmap is recycled before the new one is stored.
          ImageLoader.loadThumbnailImage(iconUrl, true, new ImageBinder(currentModel.getId()) {
            @Override
            public void onLoadSuccess(final Bitmap loadImage) {
              notifyExecutor.execute(new Runnable() {
                @Override
                public void run() {
                  if (currentModel != null && currentModel.getId() == modelId) {
                    tryToRecycleBitmap(icon);
                    icon = loadImage;
                    renderViews();
                  }
                }
              });
            }
          });
        }
      }

      // The cover follows the same steps as the icon, using the item's first cover or image.
      String coverUrl = getCover(currentModel);
      if (coverUrl == null || !coverUrl.equals(this.coverUrl)) {
        cover = null;
      }
      this.coverUrl = coverUrl;
      if (coverUrl != null) {
        if (cover == null) {
          cover = ImageLoader.getCacheThumbnailImage(coverUrl);
        }
        if (cover == null || cover.isRecycled()) {
          ImageLoader.loadThumbnailImage(coverUrl, true, new ImageBinder(currentModel.getId()) {
            @Override
            public void onLoadSuccess(final Bitmap loadImage) {
              notifyExecutor.execute(new Runnable() {
                @Override
                public void run() {
                  if (currentModel != null
                      && currentModel.getId() == modelId) {
                    tryToRecycleBitmap(cover);
                    cover = loadImage;
                    renderViews();
                  }
                }
              });
            }
          });
        }
      }

      renderViews();
    }

    private void tryToRecycleBitmap(Bitmap bmp) {
      if (bmp != null && !bmp.isRecycled()) {
        bmp.recycle();
      }
    }

    /**
     * Skips rendering while either bitmap has been recycled, because a recycled bitmap can't be
     * drawn into the remote views.
     */
    private void renderViews() {
      if (currentModel == null) {
        return;
      }
      if (icon != null && icon.isRecycled()) {
        return;
      }
      if (cover != null && cover.isRecycled()) {
        return;
      }

      initializeViews();
      Context context = RippleApplication.getInstance().getApplicationContext();

      // Without a cover bitmap, an item with no cover URL gets the plain background and one whose
      // cover is still loading gets the dark one. The mask shows only over a real cover.
      if (cover == null) {
        int coverId = coverUrl == null ? R.drawable.bg_notification : R.drawable.bg_notification_black;
        bigViews.setImageViewResource(R.id.cover, coverId);
        smallViews.setImageViewResource(R.id.cover, coverId);
        smallViews.setViewVisibility(R.id.mask, View.GONE);
        bigViews.setViewVisibility(R.id.mask, View.GONE);
      } else {
        bigViews.setImageViewBitmap(R.id.cover, cover);
        smallViews.setImageViewBitmap(R.id.cover, cover);
        bigViews.setViewVisibility(R.id.mask, View.VISIBLE);
        smallViews.setViewVisibility(R.id.mask, View.VISIBLE);
      }

      // Items with no cover URL get dark text and icons on the plain background; items with a
      // cover get white text and icons.
      if (TextUtils.isEmpty(coverUrl)) {
        helper.applyTextColor(context, bigViews, R.color.text_color_black, R.id.provider_title, R.id.title);
        helper.applyTextColor(context, bigViews, R.color.grey_33, R.id.summary, R.id.publish_time);
        helper.applyTextColor(context, bigViews, R.color.grey_60, R.id.next, R.id.logo, R.id.offline_mark);

        bigViews.setImageViewResource(R.id.offline_image, R.drawable.ic_offline_grey);
        bigViews.setImageViewResource(R.id.shuffle, R.drawable.shuffle_black);
        bigViews.setImageViewResource(R.id.logo_image, R.drawable.icon_notification_black);

        smallViews.setTextColor(R.id.title, context.getResources().getColor(R.color.text_color_black));
        smallViews.setImageViewResource(R.id.next, R.drawable.shuffle_black);
        smallViews.setImageViewResource(R.id.offline_image, R.drawable.ic_offline_grey);
      } else {
        helper.applyTextColor(context, bigViews, R.color.text_color_white, R.id.provider_title, R.id.title, R.id.publish_time, R.id.next, R.id.logo, R.id.offline_mark);
        helper.applyTextColor(context, bigViews, R.color.white_80_transparency, R.id.summary);

        bigViews.setImageViewResource(R.id.offline_image, R.drawable.ic_offline_white);
        bigViews.setImageViewResource(R.id.shuffle, R.drawable.shuffle);
        bigViews.setImageViewResource(R.id.logo_image, R.drawable.icon_notification);

        smallViews.setTextColor(R.id.title, context.getResources().getColor(R.color.text_color_white));
        smallViews.setImageViewResource(R.id.next, R.drawable.shuffle);
        smallViews.setImageViewResource(R.id.offline_image, R.drawable.ic_offline_white);
      }

      helper.bindImage(bigViews, R.id.provider_icon, icon);
      helper.bindImage(smallViews, R.id.provider_icon, icon);

      helper.bindOfflineMark(bigViews, currentModel);
      helper.bindOfflineMark(smallViews, currentModel);

      helper.bindTextNormal(bigViews, currentModel);
      helper.bindTextSmall(smallViews, currentModel);

      // The next button sends the current id back in the data URI, and onStartCommand parses it to
      // find the following item.
      Intent shuffle = new Intent(context, BoxService.class);
      shuffle.setAction(ACTION_SHOW_NEXT);
      shuffle.setData(Uri.parse(URI_NEXT + currentModel.getId()));
      // PendingIntent matching compares the intent's data, so each item id yields its own service
      // intent.
      PendingIntent next = PendingIntent.getService(context, 0, shuffle, 0);

      Bundle bundle = new Bundle();
      bundle.putString("launch_from", "notification_push");
      bundle.putString("launch_keyword", "notification_today_ongoing");
      // Tapping the body opens the item's detail page through the navigation manager, with launch
      // source values in the bundle. FLAG_UPDATE_CURRENT refreshes the extras of a matching
      // earlier pending intent.
      Intent intent = ((NavigationManager) CommonDataContext.getInstance()
              .getServiceManager("navigation")).buildRedirectIntent(RippleApplication.getInstance(),
              ((NavigationManager) CommonDataContext.getInstance()
                      .getServiceManager("navigation")).buildFeedDetailUri(
                      currentModel.getId()), bundle);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

      bigViews.setOnClickPendingIntent(R.id.next_layout, next);
      smallViews.setOnClickPendingIntent(R.id.next, next);

      Intent del = new Intent(context, BoxService.class);
      del.setAction(ACTION_CLOSE);
      // Swiping the notification away sends the close action.
      PendingIntent deletePending = PendingIntent.getService(context, 0, del, 0);

      NotificationCompat.Builder builder = new NotificationCompat.Builder(RippleApplication.getInstance());
      builder.setAutoCancel(false).setOngoing(false)
              .setContentTitle(currentModel.getTitle())
              .setContentText(getSummary(currentModel)).setContentIntent(pending)
              .setDeleteIntent(deletePending)
              .setWhen(System.currentTimeMillis())
              .setSmallIcon(R.drawable.ic_status_bar_icon);
      builder.setContent(smallViews);
      Notification notification = builder.build();
      // The expanded layout is attached only on API 16 and up.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        notification.bigContentView = bigViews;
      }
      long start = System.currentTimeMillis();
      // A failure to post is printed and otherwise ignored, so the render task doesn't throw on
      // the executor thread.
      try {
        notificationManager.notify(10001, notification);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (DEBUG) {
        Log.d(TAG, "Update notification, " + currentModel.getId() + " " + (System.currentTimeMillis() - start));
      }
    }

    private void initializeViews() {
      // Fresh views each render, so actions from earlier renders are not carried over.
      bigViews =
          new RemoteViews(RippleApplication.getInstance().getPackageName(),
              R.layout.rip_today_notification_big);
      smallViews =
          new RemoteViews(RippleApplication.getInstance().getPackageName(),
              R.layout.rip_today_notification_small);
    }

    /**
     * Falls back to the snippet when the summary is null or empty.
     */
    private String getSummary(Model model) {
      String summary = model.getSummary();
      if (TextUtils.isEmpty(summary)) {
        summary = model.getSnippet();
      }
      return summary;
    }

    private String getIcon(Model model) {
      String s = null;
      if (model != null && model.getProvider() != null) {
        s = model.getProvider().getIcon();
      }
      return s;
    }

    /**
     * Null when the model, its image list or that list's entries are missing.
     */
    private String getCover(Model model) {
      String s = null;
      if (model != null) {
        List<Image> images = model.getCoversOrImages();
        if (images != null && !images.isEmpty()) {
          s = images.get(0).url;
        }
      }
      return s;
    }
  }

  /**
   * Captures the item id when a load starts so the callback can compare it with the current item.
   * Load failures are ignored, which leaves the earlier rendering in place.
   */
  private static abstract class ImageBinder implements ImageLoader.Callback {
    protected long modelId;

    public ImageBinder(long modelId) {
      this.modelId = modelId;
    }

    @Override
    public void onLoadFail(Throwable throwable) {
    }
  }
}
