/*
 * Tracks which feed models are stored for offline reading, queues feeds for background download,
 * serves stored feeds with a network fallback, and trims stored models when the small-image disk
 * cache must shrink. Statuses live in offlinedMap, which is filled from the database at
 * construction and shared with the OfflineWorker started here. All database reads and writes go
 * through the single-thread dbService, so they run one at a time in the order they were submitted.
 * Results for UI callers are posted back to the main thread through mainHandler. Every change to a
 * status broadcasts OFFLINE_STATUS_CHANGED on the event bus.
 */
package com.brarofen.ripple.offline;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;

import com.facebook.cache.common.CacheEventListener;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.internal.AndroidPredicates;
import com.squareup.wire.Wire;
import com.brarofen.api.proto.ContentPlatformEnum;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.logv3.model.packages.TaskEvent;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.preference.CommonPref;
import com.brarofen.ripple.util.NonExceptionRunnable;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.facebook.RippleFresco;
import com.brarofen.ripple_framework.facebook.RippleImagePipelineFactory;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleDataFetcher;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class OfflineManager {

  private static final String TAG = "OfflineManager";
  /**
   * 7 * 24 * 3600 * 1000 = 604,800,000 ms; a stored feed published longer ago than this is
   * refetched in getOfflineFeed when Wi-Fi is connected.
   */
  private static final long REFRESH_FEED_INTERVAL = 7L * 24L * 3600L * 1000L;    // 7 days

  /**
   * Because there is one thread, a task submitted later always sees the effects of earlier ones;
   * for example, the map load queued by the constructor finishes before any status update queued
   * afterwards.
   */
  private final ExecutorService dbService = Executors.newSingleThreadExecutor();
  /**
   * A concurrent map, because it is written on dbService, handed to the worker thread, and read
   * from callers' threads.
   */
  private final Map<Long, OfflineStatus> offlinedMap = new ConcurrentHashMap<>();
  /**
   * Pending feed models handed to OfflineWorker; startOffline replaces its contents and a cancel
   * event empties it.
   */
  private BlockingQueue<Model> candidateQueue = new LinkedBlockingQueue<>();

  private final CommonPref commonPref;
  private final OfflineDatabaseHelper dbHelper;
  private final Handler mainHandler;
  /**
   * The factory's cache is cast to RippleDiskStorageCache so that the eviction interceptor and
   * removeReportSize are available; any other cache type would throw ClassCastException here.
   */
  private final RippleDiskStorageCache frescoImageCache;

  public OfflineManager() {
    this.commonPref = RippleApplication.getInstance().getCommonPref();
    this.dbHelper = new OfflineDatabaseHelper(RippleApplication.getInstance());
    this.mainHandler = new Handler(Looper.getMainLooper());

    // Queued before the worker starts, so status lookups return NOT_READY until the stored
    // statuses arrive.
    loadData();
    ((EventBus) CommonDataContext.getInstance().getServiceManager("event_bus"))
        .register(this);

    frescoImageCache = (RippleDiskStorageCache) RippleImagePipelineFactory.getInstance()
        .getSmallImageDiskStorageCache();

    frescoImageCache.setCacheEventInterceptor(
        new RippleDiskStorageCache.CacheEventInterceptor() {
          @Override
          public boolean onCacheEvict(long desiredSize, CacheEventListener.EvictionReason reason) {
            return evictAboveSize(desiredSize, reason);
          }
        });

    // Started last, after the cache interceptor is installed; it shares the queue, the helper and
    // the status map with this class.
    OfflineWorker offlineWorker = new OfflineWorker(candidateQueue, dbHelper, offlinedMap);
    offlineWorker.start();
  }

  /**
   * Does nothing when the list is null or the PREFETCH_OFFLINE preference is off. Only FEED models
   * that are not on the WEBVIEW platform are queued. For example, a list with three such feeds
   * (ids 11, 12, 13) logs the ids "11,12,13," with size 3, keeping the trailing comma.
   */
  public void startOffline(List<Model> modelList) {
    if (modelList == null || !commonPref.getBoolean("PREFETCH_OFFLINE")) {
      return;
    }
    // The queue is cleared before the Wi-Fi check, so a new list replaces pending work, and when
    // Wi-Fi is off the queue is left empty.
    candidateQueue.clear();
    if (OfflineEnvironmentWatcher.isWifiConnected()) {
      long size = 0;
      StringBuilder ids = new StringBuilder();
      for (Model model : modelList) {
        if (model.getType() == ContentTypeEnum.ContentType.FEED
            && !(model.getContentPlatform() == ContentPlatformEnum.ContentPlatform.WEBVIEW)) {
          candidateQueue.offer(model);
          ++size;
          ids.append(String.valueOf(model.getId())).append(",");
        }
      }
      CommonDataContext.getInstance().getLogger()
          .logTask(Logger.Module.BOX, TaskEvent.Action.BACKGROUND_DOWNLOAD,
              TaskEvent.Status.START, null, ids.toString(), size);
    }
  }

  /**
   * When offlining becomes disallowed, the number of still-queued candidates is logged as a
   * cancelled task. It must be read before the clear, or the count would always be 0.
   */
  @SuppressWarnings("unused")
  public void onEventMainThread(EventBusManager.Event event) {
    if (event.type == EventBusManager.Type.OFFLINE_CAN_OFFLINE_CHANGED) {
      // event.obj must be a non-null Boolean; unboxing null throws NullPointerException.
      boolean canOffline = (Boolean) event.obj;
      if (!canOffline) {
        CommonDataContext.getInstance().getLogger()
            .logTask(
                Logger.Module.BOX,
                TaskEvent.Action.BACKGROUND_DOWNLOAD,
                TaskEvent.Status.END,
                TaskEvent.Result.CANCEL, null, (long) candidateQueue.size());
        candidateQueue.clear();
      }
    }
  }

  /**
   * Merges the stored statuses into the map rather than replacing it, then posts a status-changed
   * event that carries no model.
   */
  private void loadData() {
    dbService.execute(new NonExceptionRunnable(new Runnable() {
      @Override
      public void run() {
        offlinedMap.putAll(dbHelper.getAllModelStatus());
        ((EventBus) CommonDataContext.getInstance().getServiceManager(
            "event_bus"))
            .post(new EventBusManager.Event(EventBusManager.Type.OFFLINE_STATUS_CHANGED, null));
      }
    }));
  }

  /**
   * Reloads the stored copy by id, recomputes readiness, and only when the result differs from
   * isOfflined updates the map, the database and listeners. Because isOfflined returns false while
   * PREFETCH_OFFLINE is off, a model computed as ready then counts as changed every time.
   */
  public void tryUpdateOfflineStatus(final Model model) {
    dbService.execute(new NonExceptionRunnable(new Runnable() {
      @Override
      public void run() {
        if (model != null) {
          final Model feedDetailModel = dbHelper.getModel(model.getId());
          if (feedDetailModel != null) {
            boolean offlined = OfflineUtil.calcModelOfflined(feedDetailModel);
            boolean originOfflined = isOfflined(feedDetailModel.getId());
            if (offlined != originOfflined) {
              // Only READY or NOT_READY is written here; this class never sets IN_PROGRESS itself.
              OfflineStatus status = offlined ? OfflineStatus.OFFLINE_READY
                  : OfflineStatus.OFFLINE_NOT_READY;
              offlinedMap.put(feedDetailModel.getId(), status);
              dbHelper.setModelOfflined(feedDetailModel, status);
              ((EventBus) CommonDataContext.getInstance().getServiceManager(
                  "event_bus"))
                  .post(new EventBusManager.Event(EventBusManager.Type.OFFLINE_STATUS_CHANGED,
                      feedDetailModel));
            }
            Log.d(TAG, "model[%s] offline %s", model, offlined);
          }
        }
      }
    }));
  }

  /**
   * The stored model is read on dbService and the callback runs on the main thread. A stored model
   * is returned at once, and a refresh is fetched without a callback if it is stale; for example,
   * published 8 days ago gives 691,200,000 > 604,800,000. Without a stored copy, the network
   * result goes to the callback.
   */
  @SuppressWarnings("unused")
  @MainThread
  public void getOfflineFeed(final long id, final Callback<Model> callback) {
    dbService.execute(new Runnable() {
      @Override
      public void run() {
        final Model model = dbHelper.getModel(id);
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            if (model != null) {
              if (callback != null) {
                callback.onResult(model);
              }
              if (System.currentTimeMillis() - model.getPublishDate() > REFRESH_FEED_INTERVAL
                  && OfflineEnvironmentWatcher.isWifiConnected()) {
                getOnlineFeed(id, null);
              }
            } else {
              getOnlineFeed(id, callback);
            }
          }
        });
      }
    });
  }

  /**
   * The callback is invoked unconditionally on the main thread, so it must be non-null.
   */
  @SuppressWarnings("unused")
  @MainThread
  public void getOfflineModels(final long time,
                               final int limit, final Callback<List<OfflineItem>> callback) {
    dbService.execute(new Runnable() {
      @Override
      public void run() {
        final List<OfflineItem> offlinedModels = dbHelper.getAllOfflinedModels(time, limit);
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            callback.onResult(offlinedModels);
          }
        });
      }
    });
  }

  /**
   * The request has caching disabled and sends the id as docid. The callback may be null. It
   * receives null for a null response, for an empty entity list, or on error; otherwise it
   * receives a model built from the first entity.
   */
  private void getOnlineFeed(long id, final Callback<Model> callback) {
    Map<String, String> params = new HashMap<>();
    params.put("docid", String.valueOf(id));
    new RippleDataFetcher<>("http://feeds.example/api/v2/feed.proto", params, HttpResponse.class)
        .setEnableCache(false)
        .fetch(new DataLoadListener<HttpResponse>() {
          @Override
          public void onLoadingStart(Op op) {
          }

          @Override
          public void onLoadingSuccess(Op op, OpData<HttpResponse> opData) {
            HttpResponse response = opData.newData.get(0);
            if (response == null) {
              if (callback != null) {
                callback.onResult(null);
              }
            } else if (response.entity != null && !response.entity.isEmpty()) {
              Model model = new Model(response.entity.get(0));
              // The save is only queued on dbService, so the callback can run before the row is
              // written.
              saveOfflineFeed(model);
              if (callback != null) {
                callback.onResult(model);
              }
            } else {
              if (callback != null) {
                callback.onResult(null);
              }
            }
          }

          @Override
          public void onLoadingError(Op op, Exception e) {
            Log.d(TAG, "getOnlineFeed onErrorResponse");
            if (callback != null) {
              callback.onResult(null);
            }
          }
        });
  }

  /**
   * Stores the model row only; its entry in offlinedMap changes only through
   * tryUpdateOfflineStatus.
   */
  private void saveOfflineFeed(final Model model) {
    dbService.execute(new Runnable() {
      @Override
      public void run() {
        Log.d(TAG, "saveOfflineFeed() id =" + model.getId());
        dbHelper.saveModel(model);
      }
    });
  }

  /**
   * False when the preference is off, when no status is known, or for NOT_READY and IN_PROGRESS.
   */
  public boolean isOfflined(long modelId) {
    return commonPref.getBoolean("PREFETCH_OFFLINE")
        && offlinedMap.get(modelId) != null && offlinedMap.get(modelId) == OfflineStatus.OFFLINE_READY;
  }

  /**
   * True when any status is known, including NOT_READY; the preference is not checked.
   */
  public boolean hasOfflineEntity() {
    return offlinedMap != null && offlinedMap.size() > 0;
  }

  /**
   * Returns NOT_READY when the preference is off or no entry exists; otherwise returns the stored
   * status, including IN_PROGRESS.
   */
  public OfflineStatus getOfflineStatus(long modelId) {
    return commonPref.getBoolean("PREFETCH_OFFLINE")
        ? (offlinedMap.get(modelId) == null ? OfflineStatus.OFFLINE_NOT_READY
        : offlinedMap.get(modelId)) : OfflineStatus.OFFLINE_NOT_READY;
  }

  /**
   * @param desiredSize desired size left.
   * @return true if the eviction has been handled here
   */
  private boolean evictAboveSize(long desiredSize, CacheEventListener.EvictionReason reason) {

    if (reason == CacheEventListener.EvictionReason.CONTENT_STALE) {
      // TODO: need to process this?
      // just treat it as expected.
      return false;
    }

    // Bytes to free. Example: a 50 MB cache with a desired 40 MB gives 10 MB, and the walk stops
    // after the model whose images bring the freed total to 10 MB or more.
    long needDeleteSize = frescoImageCache.getSize() - desiredSize;
    long sumDeletedSize = 0;
    List<Long> removedModels = new ArrayList<>();
    List<Long> errorModels = new ArrayList<>();
    Cursor cursor = null;
    try {
      cursor = dbHelper.getAllModelsTimeAsc();
      if (cursor == null) {
        // No cursor means nothing could be evicted here, so false lets the cache run its own
        // eviction.
        return false;
      }
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        // Each row's "model" column holds an encoded Entity that is decoded with Wire.
        byte[] modelBlob = cursor.getBlob(cursor.getColumnIndex("model"));
        Model model;
        try {
          model = new Model(new Wire().parseFrom(modelBlob, Entity.class));
        } catch (Throwable e) {
          e.printStackTrace();
          long idLong = cursor.getLong(cursor.getColumnIndex("id"));
          errorModels.add(idLong);
          cursor.moveToNext();
          continue;
        }
        // The model is dropped from the status map and marked removed before its images are
        // deleted, so it counts as removed even when none of its images were cached.
        removeModelFromOfflinedMap(model);
        removedModels.add(model.getId());

        int deleteImageCount = 0;
        int deleteImagesSize = 0;

        OfflineFileSet offlineFileSet = OfflineUtil.getNeedOfflineSet(model);
        Set<String> imageSet = offlineFileSet.getAllImageSet();
        for (String url : imageSet) {
          if (url != null) {
            CacheKey cacheKey = new SimpleCacheKey(url);
            // Only positive reported sizes count toward the freed total and the per-model image
            // counts.
            long deletedSize = frescoImageCache.removeReportSize(cacheKey);
            if (deletedSize > 0) {
              deleteImageCount++;
              sumDeletedSize += deletedSize;
              deleteImagesSize += deletedSize;
            }
          }
        }
        // The walk continues while it is still short. On break, the current model has already been
        // recorded in removedModels, so its row is deleted too.
        if (needDeleteSize > sumDeletedSize) {
          Log.d(TAG, "evict model %d, image %d, image size %d",
              removedModels.size(), deleteImageCount, deleteImagesSize);
        } else {
          break;
        }
        cursor.moveToNext();
      }
      Log.d(TAG, "evict total image size %d", sumDeletedSize);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    // Still short after the walk, after an exception, or after an empty cursor (0 bytes freed):
    // everything is wiped. Otherwise the rows of evicted models and undecodable rows are deleted.
    if (needDeleteSize > sumDeletedSize) {
      Log.d(TAG, "oh no there's something wrong. cache cleared!");
      clearAll();
    } else {
      if (!CollectionUtils.isEmpty(removedModels)) {
        dbHelper.removeModelsWithIds(removedModels);
      }
      if (!CollectionUtils.isEmpty(errorModels)) {
        dbHelper.removeModelsWithIds(errorModels);
      }
    }
    // Returned on both paths, so once the walk starts, the cache does not run its own eviction.
    return true;
  }

  /**
   * Empties the status map, the database, both memory caches and the disk cache, then posts a
   * status change with no model. It also runs from evictAboveSize, on the cache's eviction call.
   */
  public void clearAll() {
    offlinedMap.clear();
    dbHelper.clear();
    RippleFresco.getImagePipelineFactory().getBitmapMemoryCache()
        .removeAll(AndroidPredicates.<CacheKey>True());
    RippleFresco.getImagePipelineFactory().getEncodedMemoryCache()
        .removeAll(AndroidPredicates.<CacheKey>True());
    frescoImageCache.clearAll();
    ((EventBus) CommonDataContext.getInstance().getServiceManager(
        "event_bus"))
        .post(new EventBusManager.Event(EventBusManager.Type.OFFLINE_STATUS_CHANGED, null));
  }

  /**
   * Readiness is read before removal because isOfflined looks up the map. An event is posted only
   * if the model was READY while the preference was on.
   */
  private void removeModelFromOfflinedMap(Model model) {
    if (offlinedMap.containsKey(model.getId())) {
      boolean offlined = isOfflined(model.getId());
      offlinedMap.remove(model.getId());
      if (offlined) {
        ((EventBus) CommonDataContext.getInstance().getServiceManager(
            "event_bus"))
            .post(new EventBusManager.Event(EventBusManager.Type.OFFLINE_STATUS_CHANGED, model));
      }
    }
  }
}
