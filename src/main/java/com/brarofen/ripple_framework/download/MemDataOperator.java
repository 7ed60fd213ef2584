package com.brarofen.ripple_framework.download;

import android.content.Context;
import android.text.TextUtils;

import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.download2.DownloadInfo2;
import com.brarofen.ripple_framework.download.DownloadInfo.Status;
import com.brarofen.ripple_framework.download.db.DBOperator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class that stores download infos in memory for read.
 * Also responsible for reading/writing database.
 */
class MemDataOperator {

  private static final String TAG = MemDataOperator.class.getSimpleName();
  private static final boolean DEBUG = false;

  /**
   * The minimum update interval for progress update.
   */
  private static final long PROGRESS_UPDATE_MIN_INTERVAL = 1 * 1000L;

  /**
   * Last time, in milliseconds, a progress change for a download id was written to the database;
   * entries are dropped once that download succeeds.
   */
  private final Map<String, Long> progressUpdateTimeMap = new HashMap<String, Long>();

  /**
   * All data in memory.
   * Key: identity.
   */
  private Map<String, DownloadInfo> idInfoMap = new HashMap<String, DownloadInfo>();

  /**
   * Key: URL.
   */
  private Map<String, DownloadInfo> urlInfoMap = new HashMap<String, DownloadInfo>();

  /**
   * Cache download id of the visible and not succeed.
   */
  private Set<String> visibleNotSucIdSet = new HashSet<String>();

  /**
   * Key: identity
   */
  private Map<String, SnapshotRecord> writingMap = new HashMap<String, SnapshotRecord>();

  private boolean memDataLoaded;
  private boolean initialized;

  private DBOperator dbOperator;

  MemDataOperator(Context context, EventBus eventBus) {
    dbOperator = new DBOperator(context, eventBus);
  }

  /**
   * Only the first call loads data; later calls return at once until release() is called.
   */
  void init(final LoadMemDataCallback callback) {
    if (initialized) {
      return;
    }
    initialized = true;
    load2Memory(callback);
  }

  void release() {
    if (initialized) {
      idInfoMap.clear();
      urlInfoMap.clear();
      visibleNotSucIdSet.clear();
      memDataLoaded = false;
      initialized = false;
    }
  }

  /**
   * Get the {@link DBOperator} instance.
   *
   * @return {@link DBOperator} instance.
   */
  DBOperator getDbOperator() {
    return dbOperator;
  }

  /**
   * Load all data in database to memory.
   */
  private void load2Memory(final LoadMemDataCallback callback) {

    dbOperator.queryAllInfos(new DBOperator.QueryCallback() {
      @Override
      public void onQueried(List<DownloadInfo> infos) {
        // If release() ran before the query returned, the results are dropped and memDataLoaded
        // stays false.
        if (!initialized) {
          return;
        }
        for (DownloadInfo info : infos) {
          putMemInfo(info);
        }

        memDataLoaded = true;
        callback.onMemDataLoaded();
      }
    });
  }

  boolean isMemDataLoaded() {
    return memDataLoaded;
  }

  interface LoadMemDataCallback {
    void onMemDataLoaded();
  }

  DownloadInfo getDownloadInfoFromIdentity(String id) {
    return idInfoMap.get(id);
  }

  DownloadInfo getDownloadInfoFromUrl(String url) {
    return urlInfoMap.get(url);
  }

  /**
   * Filter data in memory by the given download filter.
   *
   * @param downloadFilter download filter.
   * @return download info list.
   */
  List<DownloadInfo> getDownloadInfoList(DownloadFilter downloadFilter) {
    List<DownloadInfo> results = new ArrayList<DownloadInfo>();
    for (DownloadInfo downloadInfo : idInfoMap.values()) {
      // Filter visible.
      if (downloadInfo.visible != downloadFilter.getVisible()) {
        continue;
      }
      // Filter status.
      if (downloadFilter.getAcceptedStatus() != null) {
        if (!downloadFilter.getAcceptedStatus().contains(downloadInfo.status)) {
          continue;
        }
      }
      // Filter content type.
      if (downloadFilter.getAcceptedType() != null) {
        if (!downloadFilter.getAcceptedType().contains(downloadInfo.contentType)) {
          continue;
        }
      }
      results.add(downloadInfo);
    }
    return results;
  }

  int getMemDataCount() {
    return idInfoMap.size();
  }

  int getNotSucceedCount() {
    return visibleNotSucIdSet.size();
  }

  boolean containsIdentity(String identity) {
    return idInfoMap.containsKey(identity);
  }

  boolean containsUrl(String url) {
    return urlInfoMap.containsKey(url);
  }

  /**
   * One snapshot is added per pending write, in the order the writes are issued, so the list lines
   * up with the callbacks when the database answers in order.
   */
  private void storeSnapshot(String identity, DownloadInfo downloadInfo) {
    if (!writingMap.containsKey(identity)) {
      writingMap.put(identity, new SnapshotRecord());
    }
    SnapshotRecord record = writingMap.get(identity);
    record.snapshots.add(downloadInfo != null ? downloadInfo.clone() : null);
  }

  private void restoreSnapshot(String identity, boolean isSuccessful) {
    if (!writingMap.containsKey(identity)) {
      return;
    }
    SnapshotRecord record = writingMap.get(identity);
    // Write succeeded: discard the snapshots up to and including this write.
    if (isSuccessful) {
      // The failed writes in front of this one are discarded with it. For example, with 4
      // snapshots and failedCount 1, entries 0 and 1 go and entries 2 and 3 stay pending.
      record.snapshots = new ArrayList<DownloadInfo>(record.snapshots.subList(
          record.failedCount + 1, record.snapshots.size()));
      record.failedCount = 0;

      if (CollectionUtils.isEmpty(record.snapshots)) {
        writingMap.remove(identity);
      }
    } else {
      record.failedCount++;

      // If all failed. Restore the first stored snapshot.
      if (record.failedCount == record.snapshots.size()) {
        DownloadInfo oldestInfo = record.snapshots.get(0);
        // The first recorded snapshot is NULL, which means that this is a new data.
        if (oldestInfo == null) {
          removeMemInfo(identity);
        } else {
          // The restored snapshot is a clone, so it replaces the live object in both maps.
          putMemInfo(oldestInfo);
        }
        writingMap.remove(identity);
      }
    }
  }

  /**
   * Put download info to memory and update some additional status cache.
   *
   * @param info download info.
   */
  private void putMemInfo(DownloadInfo info) {
    idInfoMap.put(info.identity, info);
    urlInfoMap.put(info.basic.param.url, info);
    if (info.visible) {
      if (info.status.isSucceed()) {
        // The set holds only visible records that have not succeeded; a visible record that
        // succeeds is dropped from it.
        visibleNotSucIdSet.remove(info.downloadId);
      } else {
        visibleNotSucIdSet.add(info.downloadId);
      }
    }
  }

  /**
   * Remove download info from memory and update some additional status cache.
   *
   * @param info download info.
   */
  private void removeMemInfo(DownloadInfo info) {
    idInfoMap.remove(info.identity);
    urlInfoMap.remove(info.basic.param.url);
    if (info.visible) {
      if (!info.status.isSucceed()) {
        visibleNotSucIdSet.remove(info.downloadId);
      }
    }
  }

  private void removeMemInfo(String identity) {
    // The info must still be in memory, or the dereference throws; the URL entry is read back from
    // urlInfoMap rather than from the removed info.
    DownloadInfo info = idInfoMap.remove(identity);
    DownloadInfo oldInfo = urlInfoMap.remove(info.basic.param.url);
    if (oldInfo.visible) {
      if (!oldInfo.status.isSucceed()) {
        visibleNotSucIdSet.remove(oldInfo.downloadId);
      }
    }
  }

  /**
   * Insert data into memory and db.
   *
   * @param info download info.
   */
  void insert(final DownloadInfo info) {
    // Store NULL as the first snapshot.
    storeSnapshot(info.identity, null);
    // This is a new data, store it to memory first, then insert it to db.
    putMemInfo(info);

    dbOperator.insert(info, new DBOperator.OperationCallback() {
      @Override
      public void onOperated(boolean isSuccessful) {
        restoreSnapshot(info.identity, isSuccessful);
      }
    });
  }

  /**
   * Delete info from the specified memory and db.
   */
  void delete(final DownloadInfo info) {
    // If the identity is not in memory, only the database row is deleted, and no snapshot is taken
    // or restored.
    final boolean skipMem = !containsIdentity(info.identity);
    if (!skipMem) {
      storeSnapshot(info.identity, info);
      removeMemInfo(info);
    }

    dbOperator.delete(info, new DBOperator.OperationCallback() {
      @Override
      public void onOperated(boolean isSuccessful) {
        if (!skipMem && info != null) {
          restoreSnapshot(info.identity, isSuccessful);
        }
      }
    });
  }

  /**
   * Delete a list of data from the specified memory and db.
   */
  void delete(final List<DownloadInfo> infos) {
    // Only identities removed from memory are recorded, so the callback restores just those. A
    // single success or failure applies to all of them.
    final List<String> memIdentities = new ArrayList<String>();
    for (DownloadInfo info : infos) {
      if (containsIdentity(info.identity)) {
        storeSnapshot(info.identity, info);
        removeMemInfo(info);
        memIdentities.add(info.identity);
      }
    }
    dbOperator.delete(infos, new DBOperator.OperationCallback() {
      @Override
      public void onOperated(boolean isSuccessful) {
        if (!memIdentities.isEmpty()) {
          for (String identity : memIdentities) {
            restoreSnapshot(identity, isSuccessful);
          }
        }
      }
    });
  }

  /**
   * Update the state (status, basic) of the download info.
   *
   * @param basic new basic.
   * @return the changed download info object, or NULL if not exists.
   */
  DownloadInfo updateState(final DownloadInfo2 basic) {
    final DownloadInfo info = getDownloadInfoFromUrl(basic.param.url);
    if (info == null) {
      return null;
    }
    storeSnapshot(info.identity, info);
    // The snapshot is taken before setBasic so that a rollback has the previous state.
    info.setBasic(basic);

    dbOperator.updateStateChange(info, new DBOperator.OperationCallback() {
      @Override
      public void onOperated(boolean isSuccessful) {
        restoreSnapshot(info.identity, isSuccessful);
      }
    });
    // The set and the throttle map are cleaned up straight away, before the database answers, and
    // are not touched again by a rollback.
    if (info.status.isSucceed()) {
      visibleNotSucIdSet.remove(info.downloadId);
      progressUpdateTimeMap.remove(info.downloadId);
    }
    return info;
  }

  DownloadInfo updateState(String identity, final Status newStatus) {
    final DownloadInfo info = getDownloadInfoFromIdentity(identity);
    if (info == null) {
      return null;
    }
    storeSnapshot(info.identity, info);
    info.status = newStatus;

    dbOperator.updateStateChange(info, new DBOperator.OperationCallback() {
      @Override
      public void onOperated(boolean isSuccessful) {
        restoreSnapshot(info.identity, isSuccessful);
      }
    });
    if (newStatus.isSucceed()) {
      visibleNotSucIdSet.remove(info.downloadId);
      progressUpdateTimeMap.remove(info.downloadId);
    }
    return info;
  }

  DownloadInfo reset(DownloadInfo info, boolean isReAdd,
      String newFilePath) {
    final String identity = info.identity;

    DownloadInfo result;
    if (containsIdentity(identity)) {
      result = getDownloadInfoFromIdentity(identity);
      // The record already in memory is reset and returned, not the passed-in info.
      storeSnapshot(identity, result);
      resetInternal(result, isReAdd, newFilePath);
      putMemInfo(result);
      dbOperator.updateStateChange(result, new DBOperator.OperationCallback() {
        @Override
        public void onOperated(boolean isSuccessful) {
          restoreSnapshot(identity, isSuccessful);
        }
      });
    } else {
      // Store NULL as the first snapshot.
      storeSnapshot(info.identity, null);
      result = info;
      resetInternal(result, isReAdd, newFilePath);
      putMemInfo(info);
      dbOperator.updateStateChange(info, new DBOperator.OperationCallback() {
        @Override
        public void onOperated(boolean isSuccessful) {
          restoreSnapshot(identity, isSuccessful);
        }
      });
    }
    return result;
  }

  /**
   * Clears transfer state so the download starts from scratch; lastMod is refreshed only on
   * re-add, and the file path changes only when a non-empty one is given.
   */
  private void resetInternal(DownloadInfo info, boolean reAdd,
      String newFilePath) {
    info.status = Status.PENDING;
    info.basic.progress = 0;
    info.basic.totalSize = 0;
    info.basic.exception = null;
    info.basic.received = 0;
    info.basic.speedBytesPerSecond = 0;
    info.basic.exception = null;
    info.basic.state = null;
    if (reAdd) {
      info.lastMod = System.currentTimeMillis();
    }
    if (!TextUtils.isEmpty(newFilePath)) {
      info.basic.param.filepath = newFilePath;
    }
  }

  /**
   * Update the progress data (received, progress).
   *
   * @param basic download info basic.
   * @return the changed download info object, or NULL if not exists.
   */
  DownloadInfo updateProgress(DownloadInfo2 basic) {
    DownloadInfo info = getDownloadInfoFromUrl(basic.param.url);
    if (info == null) {
      return null;
    }
    long current = System.currentTimeMillis();
    Long lastUpdateTime = progressUpdateTimeMap.get(info.downloadId);
    // Updates within one second of the last written one change memory only. For example, with
    // writes at 0 ms, the updates at 400 and 900 ms stay in memory, and the update at 1000 ms is
    // written.
    if (lastUpdateTime != null && current - lastUpdateTime < PROGRESS_UPDATE_MIN_INTERVAL) {
      return updateProgress(info, basic, true);
    } else {
      progressUpdateTimeMap.put(info.downloadId, current);
      return updateProgress(info, basic, false);
    }
  }

  private DownloadInfo updateProgress(final DownloadInfo info, DownloadInfo2 basic,
      boolean inMemoryOnly) {
    if (inMemoryOnly) {
      info.setBasic(basic);
    } else {
      storeSnapshot(info.identity, info);
      info.setBasic(basic);

      dbOperator.updateProgressChange(info, new DBOperator.OperationCallback() {
        @Override
        public void onOperated(boolean isSuccessful) {
          restoreSnapshot(info.identity, isSuccessful);
        }
      });
    }
    return info;
  }

  boolean isProgressChanged(DownloadInfo2 basic) {
    DownloadInfo info = getDownloadInfoFromUrl(basic.param.url);
    if (info == null) {
      return false;
    }
    DownloadInfo2 old = info.basic;
    if (old.progress == basic.progress && old.received == basic.received &&
        old.totalSize == basic.totalSize) {
      return false;
    }
    return true;
  }

  boolean isStateChanged(DownloadInfo2 basic) {
    DownloadInfo info = getDownloadInfoFromUrl(basic.param.url);
    if (info == null) {
      return false;
    }
    DownloadInfo2 old = info.basic;
    // The states are compared by reference, not with equals.
    if (old.state == basic.state) {
      return false;
    }
    return true;
  }

  /**
   * Used to record IO status.
   * If all pending writes fail, the oldest stored snapshot is restored.
   */
  private static class SnapshotRecord {
    // Snapshots taken before each pending write.
    private List<DownloadInfo> snapshots = new ArrayList<DownloadInfo>();
    // The count of failed transactions.
    private int failedCount;

    @Override
    public String toString() {
      return "[failedCount: " + failedCount + "]"
          + " [snapshots.size: " + snapshots.size() + "]";
    }
  }

  /**
   * An empty argument list matches nothing and returns an empty list.
   */
  List<DownloadInfo> getMemInfos(Status... acceptedStatus) {
    List<Status> acceptStatusList = Arrays.asList(acceptedStatus);
    List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
    for (DownloadInfo info : idInfoMap.values()) {
      if (acceptStatusList.contains(info.status)) {
        downloadInfos.add(info);
      }
    }
    return downloadInfos;
  }

}
