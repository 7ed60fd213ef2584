/*
 * Keeps the logged-in user's favorited ids in memory, writes each add or delete through to
 * FavoriteStorage and the cached favor count, and synchronizes with the server. A sync reads the
 * locally modified items and pushes them. Depending on the head the server returns, it then either
 * cleans the local database or pulls the full list and rebuilds from it, and the head is saved in
 * FavoritePref. The syncing flag lets one sync run at a time, and a sync requested meanwhile is
 * retried five seconds later through the handler. Access to the ids must happen on the main
 * thread, and each sync outcome is posted on the event bus.
 */
package com.brarofen.ripple.favorite;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarofen.account.AccountConfig;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.IOUtils;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.favorite.model.FavoriteItem;
import com.brarofen.ripple.favorite.model.WrappedFavorLogResponse;
import com.brarofen.ripple.model.UserData;
import com.brarofen.ripple.model.UserDataCache;
import com.brarofen.ripple.preference.FavoritePref;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.manager.IFavoriteManager;
import com.brarofen.ripple_framework.model.Model;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class FavoriteManager implements IFavoriteManager {

  private FavoriteStorage favoriteDataStorage = null;
  private FavoritePref favoritePrefStorage = null;
  private EventBus eventBus;
  private Handler handler;
  /**
   * Milliseconds before a sync that found another one running tries again.
   */
  private static final long RETRY_DELAY = 5000;
  /**
   * Replaced wholesale by each load from storage, so it can be empty until the first load
   * finishes.
   */
  private List<Long> ids = new ArrayList<Long>();
  /**
   * Set by add and delete, and read and reset by changed().
   */
  private boolean changed = false;
  /**
   * Set when a push starts and cleared when the push or the following pull ends, on success and on
   * failure.
   */
  private boolean syncing = false;
  /**
   * App version code waiting for a successful pull; null when no version-triggered pull is
   * pending.
   */
  private Integer pullVersion = null;

  @Override
  public void init(Context context) {
    eventBus = (EventBus) CommonDataContext.getInstance().getServiceManager(
        "event_bus");
    favoriteDataStorage = new FavoriteStorage(context);
    favoritePrefStorage = new FavoritePref();
    // Bound to the calling thread's looper, so retries run on the thread that called init; loadIds
    // is called before pullIfNeeded, so the id list starts loading first.
    handler = new FavoriteSyncHandler(Looper.myLooper());
    loadIds();
    pullIfNeeded();
  }

  @Override
  public void add(Model model) {
    // Does nothing when logged out; the get check skips an id already present, so its count is not
    // raised twice.
    if (AccountConfig.isLogin()) {
      ensureReadyAndOnMainThread();
      long id = model.getId();
      if (get(id) == false) {
        changed = true;
        ids.add(id);
        favoriteDataStorage.asyncFavor(model.getEntity());
        updateFavorCount(model, true);
        sync();
      }
    }
  }

  @Override
  public void delete(Model model) {
    if (AccountConfig.isLogin()) {
      ensureReadyAndOnMainThread();
      changed = true;
      // Boxing selects List.remove(Object), which removes the id by value rather than by index.
      ids.remove(Long.valueOf(model.getId()));
      favoriteDataStorage.asyncUnFavor(model.getId());
      updateFavorCount(model, false);
      sync();
    }
  }

  public int getFavoritedCount() {
    return ids.size();
  }

  public boolean isSyncing() {
    return syncing;
  }

  /**
   * Creates a UserData from the model when the cache has none, adjusts its favor count, stores it
   * back and posts FAVORITE_DATA_CHANGE.
   */
  private void updateFavorCount(Model model, boolean favor) {
    UserDataCache userDataCache = RippleApplication.getInstance().getUserDataCache();
    UserData userData = userDataCache.get(model.getId());
    if (userData == null) {
      userData = new UserData(model);
    }
    if (favor) {
      userData.incFavorCount();
    } else {
      userData.decFavorCount();
    }
    userDataCache.set(userData);
    eventBus.post(new EventBusManager.Event(EventBusManager.Type.FAVORITE_DATA_CHANGE, null));

  }

  @Override
  public boolean get(Long id) {
    // Logged-out users see nothing as favorited, and the id list is not touched.
    if (!AccountConfig.isLogin()) {
      return false;
    }
    ensureReadyAndOnMainThread();
    return ids.contains(id);
  }

  public void loadModels(long idx, int pageSize,
      FavoriteStorage.Callback<List<FavoriteItem>> callback) {
    favoriteDataStorage.asyncFetchEntityList(idx, pageSize, callback);
  }

  @Override
  public void clean() {
    // With head 0, any later server head above 1 counts as ahead of local, so the next push is
    // followed by a pull.
    favoriteDataStorage.deleteStorage();
    favoritePrefStorage.setHead(0L);
    ids = new ArrayList<Long>();
  }

  @Override
  public boolean changed() {
    // Reports whether add or delete ran since the last call and clears the flag, so each change is
    // reported once.
    boolean wasChanged = changed;
    changed = false;
    return wasChanged;
  }

  @Override
  public void sync() {
    if (AccountConfig.isLogin()) {
      // A sync requested during another one is put off: the pending retry message is replaced by
      // one 5000 ms away, so a burst of calls collapses into a single retry.
      if (syncing) {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, RETRY_DELAY);
      } else {
        syncing = true;
        favoriteDataStorage
            .asyncFetchModifiedEntityList(new FavoriteStorage.Callback<List<FavoriteItem>>() {
              @Override
              public void onResult(List<FavoriteItem> result) {
                push(result);
              }
            });
      }
    }
  }

  private void push(List<FavoriteItem> modifiedList) {
    FavoritePushRequest request = new FavoritePushRequest(modifiedList,
        new Response.Listener<WrappedFavorLogResponse>() {
          @Override
          public void onResponse(WrappedFavorLogResponse response) {
            final Long serverHead = response.favorLogResponse.head;
            Integer status = response.favorLogResponse.status;
            final long localHead = favoritePrefStorage.getHead();
            Log.d("FAVORITE", "push response=" + response.favorLogResponse + " using dbversion="
                + response.dbVersion + " localhead = " + localHead);
            // A non-200 status ends the sync as failed and leaves local data untouched.
            if (status != 200) {
              syncing = false;
              eventBus.post(new EventBusManager.Event(EventBusManager.Type.FAVORITE_SYNC_FAIL,
                  null));
            } else if ((serverHead == localHead + 1 && response.favorLogResponse.nothing_commit)
                || serverHead > localHead + 1) {
              // need pull all sync data
              Log.d("FAVORITE", "need pull more fav.");
              // For example, local head 4 and server head 7 lead to a pull, and so does server
              // head 5 with nothing committed; server head 5 after a commit only cleans.
              pull(response.dbVersion);
            } else {
              // just need clean local database
              Log.d("FAVORITE", "just need clean local database.");
              // Reached when the server head is at most one past local and, if exactly one past,
              // something was committed; the server head is saved only after storage finishes with
              // the pushed items.
              favoriteDataStorage.asyncCleanMainDatabase(response.dbVersion,
                  response.favoriteItemList, new FavoriteStorage.Callback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                      Log.e("FAVORITE", "asyncCleanMainDatabase result=" + result);
                      favoritePrefStorage.setHead(serverHead);
                      syncing = false;
                      eventBus.post(new EventBusManager.Event(
                          EventBusManager.Type.FAVORITE_SYNC_SUCCESS, null));
                    }
                  });
            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            try {
              // Volley leaves networkResponse null when no response arrived, such as on a timeout;
              // the catch absorbs that, and finally still clears syncing and reports failure.
              String body = IOUtils.readString(new ByteArrayInputStream(error.networkResponse.data));
              Log.e("FAVORITE", "sync push request error=" + body);
            } catch (Exception e) {
              e.printStackTrace();
            } finally {
              syncing = false;
              eventBus.post(new EventBusManager.Event(EventBusManager.Type.FAVORITE_SYNC_FAIL,
                  null));
            }
            error.printStackTrace();
          }
        }, favoriteDataStorage);
    // Caching is off, so each push reaches the server.
    request.setShouldCache(false);
    request.submit();
  }

  /**
   * Runs a queued retry by calling sync again, which reschedules itself if a sync is still
   * running.
   */
  private class FavoriteSyncHandler extends Handler {
    public FavoriteSyncHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      sync();
    }
  }

  /**
   * Forces a full pull once per app version: when the installed version code differs from the
   * stored one, it is held in pullVersion and stored only after a successful rebuild.
   */
  private void pullIfNeeded() {
    Context context = RippleApplication.getInstance();
    PackageInfo pInfo;
    try {
      pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
          0);
      int versionCode = pInfo.versionCode;
      if (versionCode != RippleApplication.getInstance().getCommonPref().getFavorPullVersion()) {
        pullVersion = versionCode;
        pull(favoriteDataStorage.getDbVersion());
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

  }

  /**
   * Replaces the whole list with what storage returns and posts FAVORITE_LOAD_READY; runs at init
   * and after every pull rebuild.
   */
  private void loadIds() {
    favoriteDataStorage.asyncFetchAllIds(new FavoriteStorage.Callback<List<Long>>() {
      @Override
      public void onResult(List<Long> result) {
        ids = result;
        EventBus bus = (EventBus) CommonDataContext.getInstance().getServiceManager(
            "event_bus");
        bus.post(EventBusManager.Type.FAVORITE_LOAD_READY);
      }
    });
  }

  @Override
  public void pull(final int dbVersion) {
    FavoritePullRequest request = new FavoritePullRequest(null, HttpResponse.class,
        new Response.Listener<HttpResponse>() {
          @Override
          public void onResponse(HttpResponse response) {
            final List<Entity> entityList = response.entity;
            final Long head = response.favor_head;
            Log.e("FAVORITE", "pull response=" + response.entity.size());
            // The pulled entities rebuild the slave database for the given dbVersion, and the ids
            // are reloaded whatever the result.
            favoriteDataStorage.asyncBuildSlaveDatabaseFromEntity(dbVersion, entityList,
                new FavoriteStorage.Callback<Boolean>() {

                  @Override
                  public void onResult(Boolean result) {
                    loadIds();
                    Log.e("FAVORITE", "asyncBuildSlaveDatabaseFromEntity result=" + result);
                    // A refused or failed rebuild leaves the head and the pulled version as they
                    // were, so the pull runs again.
                    if (result) {
                      favoritePrefStorage.setHead(head);
                      if (pullVersion != null) {
                        RippleApplication.getInstance().getCommonPref()
                            .setFavorPullVersion(pullVersion);
                        pullVersion = null;
                      }
                    }
                    // syncing is cleared and success is posted even when the rebuild returned
                    // false.
                    syncing = false;
                    eventBus.post(new EventBusManager.Event(EventBusManager.Type.FAVORITE_SYNC_SUCCESS,
                        null));
                  }
                });
          }

        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            try {
              String body = IOUtils.readString(new ByteArrayInputStream(error.networkResponse.data));
              Log.e("FAVORITE", "sync pull request error=" + body);
            } catch (Exception e) {
              e.printStackTrace();
            } finally {
              syncing = false;
              eventBus.post(new EventBusManager.Event(EventBusManager.Type.FAVORITE_SYNC_FAIL,
                  null));
            }
          }
        });
    request.setShouldCache(false);
    request.submit();
  }

  /**
   * The ids list and the flags have no locking, so access is limited to the main thread.
   */
  private void ensureOnMainThread() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("Tried to access data off of the main thread.");
    }
  }

  private void ensureReadyAndOnMainThread() {
    // An empty list replaces a null one, which can come from a load that delivered null.
    if (ids == null) {
      ids = new ArrayList<Long>();
    }
    ensureOnMainThread();
  }
}
