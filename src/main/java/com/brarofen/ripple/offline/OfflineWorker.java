/*
 * A background thread takes models from a shared blocking queue and, for each eligible feed,
 * fetches and saves the detail model synchronously, starts image prefetches into Fresco's disk
 * cache, then polls until enough images are cached, a minute passes, or wifi drops. Each model's
 * state lives in the offlinedMap shared with the creator of the worker; every change goes through
 * setStatus, which posts an event-bus event, logs the task, and persists only the ready state to
 * the database. The loop never exits; any error on one model is caught so the thread keeps taking
 * the next.
 */
package com.brarofen.ripple.offline;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.toolbox.RequestFuture;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.brarofen.account.AccountConfig;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.logv3.model.packages.TaskEvent;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.facebook.RippleFresco;
import com.brarofen.ripple_framework.http.RippleProtoRequest;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.model.Model;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

class OfflineWorker extends Thread {

  private final static String TAG = "OfflineWorker";

  /**
   * Per-model polling budget of 60 seconds.
   */
  private final static long OFFLINE_FEED_TIMEOUT = 60 * 1000;
  /**
   * With a 5 s pause, the cache is checked about 12 times (near 0, 5, ..., 55 s) before the budget
   * runs out.
   */
  private final static long OFFLINE_CHECK_INTERVAL = 5 * 1000;
  private final static long OFFLINE_PUSH_INTERVAL = 24 * 60 * 60 * 1000;
  /**
   * Bounds the image set built in offlineFiles; covers are added first, and article images only
   * fill the space left below this count.
   */
  private final static int MAX_OFFLINE_IMAGE_COUNT = 30;

  private BlockingQueue<Model> candidateQueue;
  private OfflineDatabaseHelper dbHelper;
  private final Map<Long, OfflineStatus> offlinedMap;
  private int offlinedNumber;

  /**
   * Holds the prefetches started by the latest offlineFiles call, so a wifi drop can close them;
   * it is cleared at the start of each call.
   */
  private final Set<DataSource<Void>> dataSources = new HashSet<DataSource<Void>>();

  public OfflineWorker(BlockingQueue<Model> candidateQueue, OfflineDatabaseHelper dbHelper,
      Map<Long, OfflineStatus> offlinedMap) {
    this.candidateQueue = candidateQueue;
    this.dbHelper = dbHelper;
    this.offlinedMap = offlinedMap;

    this.offlinedNumber = 0;
  }

  @Override
  public void run() {
    while (true) {
      Model offliningModel = null;
      try {
        // can block here!
        offliningModel = candidateQueue.take();
        if (!AccountConfig.isLogin()) {
          Log.d(TAG, "user has logout. ignore it.");
          continue;
        }

        if (!OfflineEnvironmentWatcher.isWifiConnected()) {
          Log.d(TAG, "double check wifi failed. ignore it.");
          continue;
        }

        long modelId = offliningModel.getId();

        if (offliningModel.getType() != ContentTypeEnum.ContentType.FEED) {
          Log.d(TAG, "model %s is not feed, ignore it.", modelId, offlinedMap.get(modelId));
          continue;
        }

        // Duplicates in the queue are skipped while in progress or ready; a model reset to
        // NOT_READY can be retried if it is queued again.
        if (offlinedMap.get(modelId) != null
            && offlinedMap.get(modelId) != OfflineStatus.OFFLINE_NOT_READY) {
          Log.d(TAG, "model %s status %s, ignore it.", modelId, offlinedMap.get(modelId));
          continue;
        }

        Log.d(TAG, "model %s offlining, %s remaining.", modelId, candidateQueue.size());
        // Marked in progress before the blocking network call, so observers see the change right
        // away.
        setStatus(offliningModel, OfflineStatus.OFFLINE_IN_PROGRESS);

        Model detailModel = offlineDetailModel(modelId);
        if (detailModel == null) {
          Log.d(TAG, "model %s fetch detail model failed.", modelId);
          // Resetting to NOT_READY lets the model pass the status check later.
          setStatus(offliningModel, OfflineStatus.OFFLINE_NOT_READY);

          CommonDataContext.getInstance().getLogger().logTask(Logger.Module.ITEM,
              TaskEvent.Action.BACKGROUND_DOWNLOAD, TaskEvent.Status.END, TaskEvent.Result.FAIL,
              "failed in fetching detail model.", null, offliningModel);

          continue;
        }

        OfflineFileSet needOfflineSet = OfflineUtil.getNeedOfflineSet(detailModel);
        // Prefetches run asynchronously; the loop below only observes the cache and never waits on
        // the data sources.
        offlineFiles(needOfflineSet);
        long startTime = System.currentTimeMillis();

        boolean offlined = false;
        boolean cancelled = false;
        while (System.currentTimeMillis() - startTime < OFFLINE_FEED_TIMEOUT) {
          offlined = OfflineUtil.calcModelOfflined(needOfflineSet);
          Log.d(TAG, "model %s offlined %s", modelId, offlined);

          if (offlined) {
            setStatus(offliningModel, OfflineStatus.OFFLINE_READY);

            break;
          }

          if (!OfflineEnvironmentWatcher.isWifiConnected()) {
            Log.d(TAG, "double check wifi failed. need stop it.");

            // Closing the data sources cancels outstanding prefetches so they stop using the
            // network once wifi is gone.
            for (DataSource<Void> ds : dataSources) {
              ds.close();
            }

            setStatus(offliningModel, OfflineStatus.OFFLINE_NOT_READY);

            CommonDataContext
                .getInstance()
                .getLogger()
                .logTask(Logger.Module.ITEM, TaskEvent.Action.BACKGROUND_DOWNLOAD,
                    TaskEvent.Status.END, TaskEvent.Result.CANCEL, null,
                    null, offliningModel);

            cancelled = true;
            break;
          }

          // An interrupt here throws InterruptedException, which the catch below turns into a
          // reset to NOT_READY.
          sleep(OFFLINE_CHECK_INTERVAL);
        }

        // Skipped after a wifi cancel, which already wrote its own log, so the model does not
        // also get a timeout log.
        if (!offlined && !cancelled) {
          setStatus(offliningModel, OfflineStatus.OFFLINE_NOT_READY);

          CommonDataContext.getInstance().getLogger()
              .logTask(Logger.Module.ITEM, TaskEvent.Action.BACKGROUND_DOWNLOAD,
                  TaskEvent.Status.END, TaskEvent.Result.FAIL, "timeout",
                  null, offliningModel);
        }
      } catch (Throwable thr) {
        // Throwable is caught so no failure ends the thread; a model left in progress is reset to
        // NOT_READY so it can be retried.
        thr.printStackTrace();
        if (offliningModel != null
            && offlinedMap.get(offliningModel.getId()) == OfflineStatus.OFFLINE_IN_PROGRESS) {
          setStatus(offliningModel, OfflineStatus.OFFLINE_NOT_READY);
        }
      }
    }
  }

  private void setStatus(Model model, OfflineStatus offlineStaus) {
    // Returning on an unchanged status avoids a duplicate event, log entry and database write.
    if (offlineStaus == offlinedMap.get(model.getId())) {
      return;
    }
    offlinedMap.put(model.getId(), offlineStaus);

    ((EventBus) CommonDataContext.getInstance().getServiceManager("event_bus")).post(
        new EventBusManager.Event(EventBusManager.Type.OFFLINE_STATUS_CHANGED, model));

    switch (offlineStaus) {
      case OFFLINE_IN_PROGRESS:
        CommonDataContext.getInstance().getLogger()
            .logTask(Logger.Module.ITEM, TaskEvent.Action.BACKGROUND_DOWNLOAD,
                TaskEvent.Status.START, null, null, null, model);
        break;
      case OFFLINE_READY:
        // Only READY is written to the database; the other states exist only in the shared map.
        dbHelper.setModelOfflined(model, offlineStaus);

        CommonDataContext
            .getInstance()
            .getLogger()
            .logTask(Logger.Module.ITEM, TaskEvent.Action.BACKGROUND_DOWNLOAD,
                TaskEvent.Status.END, TaskEvent.Result.SUCCESS, null,
                null, model);

        Log.d(TAG, "all finish.");

        // The queue is checked at this moment only, and the push still needs the daily gate in
        // OfflineUtil to pass.
        if (candidateQueue.isEmpty()) {
          // 看看还有没有candidate, 如果没有就缓存完了. 推个Push.
          OfflineUtil.pushOfflineSuccessNotification(model);
        }

        break;
      default:
        break;
    }
  }

  /**
   * RequestFuture serves as both success and error listener, and get() blocks this worker thread
   * with no timeout. Only the first entity is used; an empty entity list throws, which is caught
   * and gives null, as does a failed save.
   */
  private Model offlineDetailModel(long docId) {
    // 同步请求, 阻塞等待结果.
    RequestFuture<HttpResponse> requestFuture = RequestFuture.newFuture();

    Map<String, String> params = new HashMap<String, String>();
    params.put("docid", String.valueOf(docId));

    String url = "http://api.example/api/v2/feed.proto";
    RippleProtoRequest<HttpResponse> request =
        new RippleProtoRequest<HttpResponse>(url, params, HttpResponse.class, requestFuture,
            requestFuture);
    // The response is kept out of Volley's cache so each fetch asks the server again.
    request.setShouldCache(false);
    request.submit();

    try {
      HttpResponse response = requestFuture.get();
      Entity entity = response.entity.get(0);

      Model model = new Model(entity);

      boolean success = dbHelper.saveModel(model);
      if (success) {
        return model;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  public void offlineFiles(OfflineFileSet needOfflineSet) {
    dataSources.clear();

    // The icon's data source is not tracked, so a wifi drop does not close its prefetch.
    offlineImageByFresco(needOfflineSet.getIcon(), ImageRequest.ImageType.DEFAULT);

    Set<String> imageSet = new HashSet<String>();

    if (!CollectionUtils.isEmpty(needOfflineSet.getBoxCoverImages())) {
      imageSet.addAll(needOfflineSet.getBoxCoverImages());
    }

    if (!CollectionUtils.isEmpty(needOfflineSet.getVideoCoverImages())) {
      imageSet.addAll(needOfflineSet.getVideoCoverImages());
    }

    if (!CollectionUtils.isEmpty(needOfflineSet.getArticleImages())) {
      // Example: 5 box covers and 1 video cover leave room for 24 article images; a duplicate URL
      // does not grow the set, so the loop keeps going.
      for (int i = 0; i < needOfflineSet.getArticleImages().size()
          && imageSet.size() < MAX_OFFLINE_IMAGE_COUNT; i++) {
        imageSet.add(needOfflineSet.getArticleImages().get(i));
      }
    }

    for (String url : imageSet) {
      DataSource<Void> dataSource = offlineImageByFresco(url, ImageRequest.ImageType.SMALL);
      if (dataSource != null) {
        dataSources.add(dataSource);
      }
    }
  }

  private DataSource<Void> offlineImageByFresco(String url, ImageRequest.ImageType imageType) {
    // A null or empty URL starts no request and returns null, which offlineFiles then skips.
    if (!TextUtils.isEmpty(url)) {
      ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
      builder.setImageType(imageType);
      ImageRequest request = builder.build();

      return RippleFresco.getImagePipeline().prefetchToDiskCache(request, null);
    }

    return null;
  }
}
