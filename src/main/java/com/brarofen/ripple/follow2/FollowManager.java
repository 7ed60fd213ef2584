/*
 * Tracks which package names the logged-in user follows by laying pending local changes over the
 * last list pulled from the server. lastFollowSet is that server snapshot, persisted through
 * FollowPref as one bar-joined string; dirtyData maps each changed package to its wanted state
 * until a push of that state succeeds; syncingSet holds packages whose push is in flight. sync
 * either pushes every dirty entry or, when there are none, pulls the full list. The constructor
 * loads the saved snapshot, posts FOLLOW_DATA_READY, then syncs, and follow changes are posted as
 * FOLLOW_DATA_CHANGE events.
 */
package com.brarofen.ripple.follow2;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarofen.account.AccountConfig;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.IOUtils;
import com.brarofen.base.utils.StringUtil;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.preference.FollowPref;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.http.RippleProtoRequest;
import com.brarofen.ripple_framework.model.RippleDataFetcher;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FollowManager {

  private static final String TAG = "FollowManager";

  // 服务器端缓存的关注点
  private Set<String> lastFollowSet = new HashSet<String>();

  // 本机记录脏数据。
  // 当会有关注和取消关注时记录。当同步成功且是最新状态时删除。
  private Map<String, Boolean> dirtyData = new HashMap<String, Boolean>();

  // 正在提交的集合
  private Set<String> syncingSet = new HashSet<String>();

  private FollowPref followPref = null;

  public FollowManager() {
    // followPref must exist before loadLastFollowSet reads the saved string, and the snapshot is
    // loaded before the ready event is posted.
    followPref = new FollowPref();
    loadLastFollowSet();

    ((EventBus)CommonDataContext.getInstance().getServiceManager("event_bus")).post(EventBusManager.Type.FOLLOW_DATA_READY);

    sync();
  }

  /**
   * Counts the snapshot, then applies each pending change that alters membership. Example:
   * snapshot {a, b} with dirty {b=false, c=true, a=true} gives 2 - 1 + 1 = 2, because a=true
   * changes nothing when a is already in the set.
   */
  public int getFollowedCount() {
    int ret = lastFollowSet.size();
    for (Map.Entry<String, Boolean> entry : dirtyData.entrySet()) {
      String key = entry.getKey();
      boolean isFolow = entry.getValue();
      if (lastFollowSet.contains(key)) {// 上次包含的，如果这次为取消的，数目减一
        if (!isFolow) {
          ret--;
        }
      } else {// 上次不包含的，如果这次为关注的，数目加一
        if (isFolow) {
          ret++;
        }
      }
    }
    return ret;
  }

  /**
   * 设置关注状态。
   * @param packageName 点id
   * @param isFollowed 是否关注
   */
  public void setFollowed(String packageName, boolean isFollowed) {
    // Calls made while logged out or with an empty name are ignored, so they produce neither a
    // dirty entry nor an event.
    if (!AccountConfig.isLogin() || TextUtils.isEmpty(packageName)) {
      return;
    }

    // A later call for the same package overwrites the earlier wish, so only the newest state is
    // pushed.
    dirtyData.put(packageName, isFollowed);

    // 提交
    sync();

    // 发广播，本地改变状态
    ((EventBus)CommonDataContext.getInstance().getServiceManager("event_bus")).post(new EventBusManager.Event(
        EventBusManager.Type.FOLLOW_DATA_CHANGE, new EventBusManager.FollowChangedApp(packageName, isFollowed)));
  }

  /**
   * 设置关注状态，此时不会提交到服务器，仅在本地保存，用于和服务器交互后，同步本地点状态
   * @param packageName 点id
   * @param isFollowed 是否关注
   */
  public void setFollowedLocal(String packageName, boolean isFollowed) {
    // Unlike setFollowed, nothing is sent to the server: the snapshot is updated and saved at
    // once, and any pending dirty entry for the package is dropped.
    if (!AccountConfig.isLogin() || TextUtils.isEmpty(packageName)) {
      return;
    }

    // 更新服务器端缓存列表
    updateLocalFollowList(packageName, isFollowed);

    // 发广播，本地改变状态
    ((EventBus)CommonDataContext.getInstance().getServiceManager("event_bus")).post(new EventBusManager.Event(
        EventBusManager.Type.FOLLOW_DATA_CHANGE, new EventBusManager.FollowChangedApp(packageName, isFollowed)));
  }

  /**
   * Sends the request straight away, with no login check and no dirty entry, and applies the
   * result locally only on a 200 status; setFollowedLocal still needs a login to take effect.
   */
  public void setFollowedImmediate(final String packageName, final boolean isFollowed) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("packageName", packageName);
    String url = "http://feed.example/api/v1";
    if (isFollowed) {
      url += "/subscribe/sub.proto";
    } else {
      url += "/subscribe/unsub.proto";
    }
    Response.Listener<HttpResponse> listener = new Response.Listener<HttpResponse>() {
      @Override
      public void onResponse(HttpResponse httpResponse) {
      }
    };
    new RippleDataFetcher<HttpResponse>(url, params, HttpResponse.class).setEnableCache(false).fetch(
        new DataLoadListener<HttpResponse>() {
          @Override
          public void onLoadingStart(Op op) {
          }

          @Override
          public void onLoadingSuccess(Op op, OpData<HttpResponse> result) {
            // Only the first returned response is checked.
            if (((HttpResponse)result.newData.get(0)).status == 200) {
              setFollowedLocal(packageName, isFollowed);
            }
          }

          @Override
          public void onLoadingError(Op op, Exception e) {
          }
        });
  }

  /**
   * @param packageName 点id
   * @return 是否已关注
   */
  public boolean isFollowed(String packageName) {
    if (!AccountConfig.isLogin() || TextUtils.isEmpty(packageName)) {
      return false;
    }

    // A pending local change takes precedence over the snapshot, so a toggle shows before the
    // server confirms it.
    Boolean ret = dirtyData.get(packageName);
    if (ret != null) {
      return ret.booleanValue();
    }

    ret = lastFollowSet.contains(packageName);
    return ret;
  }

  // 包含脏数据，全量拉取，增量提交
  public void sync() {
    // Calls made while logged out do nothing. While any change is pending, no pull happens; a
    // later sync with dirtyData empty pulls again.
    if (AccountConfig.isLogin()) {
      // 没有脏数据
      if (dirtyData.isEmpty()) {
        // 全量拉
        pullFollow();
      } else {
        // 增量提交
        for (Map.Entry<String, Boolean> entry : dirtyData.entrySet()) {
          String key = entry.getKey();
          boolean isFolow = entry.getValue();
          // Each dirty entry gets its own request, and entries already in flight are skipped
          // inside pushFollow.
          pushFollow(key, isFolow);
        }
      }
    }
  }

  private void saveLastFollowSet() {
    Iterator<String> it = lastFollowSet.iterator();
    while (it.hasNext()) {
      String pkg = it.next();
      // Empty names are dropped so the joined string holds no empty segments; the order follows
      // HashSet iteration, so {a, b} may be stored as a|b or b|a.
      if (TextUtils.isEmpty(pkg)) {
        it.remove();
      }
    }
    String strFollowLat = StringUtil.join(new ArrayList(lastFollowSet), "|");
    followPref.setLastPulledFollow(strFollowLat);
  }

  private void loadLastFollowSet() {
    String strFollowLat = followPref.getLastPulledFollow();
    // The bar is escaped because split takes a regex; an empty stored string yields one empty
    // element, which the loop skips.
    String[] pkgs = strFollowLat.split("\\|");
    for (String pkg : pkgs) {
      if (!TextUtils.isEmpty(pkg)) {
        lastFollowSet.add(pkg);
      }
    }
  }

  // 通知服务端
  private void pushFollow(final String packageName, final boolean isFolow) {
    if (TextUtils.isEmpty(packageName)) {
      return;
    }

    // At most one request per package is in flight at a time; the entry is cleared in both the
    // success and the error callbacks.
    if (syncingSet.contains(packageName)) {
      return;
    }
    syncingSet.add(packageName);

    Map<String, String> params = new HashMap<String, String>();
    params.put("packageName", packageName);
    String url = "http://feed.example/api/v1";
    if (isFolow) {
      url += "/subscribe/sub.proto";
    } else {
      url += "/subscribe/unsub.proto";
    }
    new RippleDataFetcher<HttpResponse>(url, params, HttpResponse.class).setEnableCache(false).fetch(
        new DataLoadListener<HttpResponse>() {
          @Override
          public void onLoadingStart(Op op) {
          }

          @Override
          public void onLoadingSuccess(Op op, OpData<HttpResponse> result) {
            HttpResponse response = (HttpResponse)result.newData.get(0);
            try {
              if (response.status != 200) {
                return;
              }

              Boolean newIsFollowed = dirtyData.get(packageName);
              // The dirty entry is cleared only if it still asks for the state just pushed; if the
              // user toggled again meanwhile, the newer wish stays dirty.
              if (newIsFollowed != null && newIsFollowed == isFolow) {
                updateLocalFollowList(packageName, newIsFollowed);
              }
            } finally {
              syncingSet.remove(packageName);
            }
          }

          @Override
          public void onLoadingError(Op op, Exception e) {
            syncingSet.remove(packageName);
            if (e instanceof VolleyError) {
              VolleyError volleyError = (VolleyError)e;
              try {
                // networkResponse is null for errors that got no response; the resulting exception
                // is caught here and only printed.
                String jsonString = IOUtils.readString(new ByteArrayInputStream(
                    volleyError.networkResponse.data));
                Log.e(TAG, "request error=" + jsonString);
              } catch (Exception e1) {
                e1.printStackTrace();
              } finally {
                syncingSet.remove(packageName);
              }
              volleyError.printStackTrace();
            }
          }
        });
  }

  // 保存到内存和文件。
  private void updateLocalFollowList(String packageName, boolean isFollowed) {
    // 删除本地脏数据，因为已经提交了
    dirtyData.remove(packageName);

    // 本次改变影响到上次结果时，保存到文件
    boolean ret = lastFollowSet.contains(packageName);
    // The snapshot is changed and saved only when membership actually changes, so following a
    // package already in the set saves nothing.
    if (isFollowed && !ret) {
      lastFollowSet.add(packageName);
      saveLastFollowSet();
    } else if (!isFollowed && ret) {
      lastFollowSet.remove(packageName);
      saveLastFollowSet();
    }
  }

  // 拉服务端全量数据
  public void pullFollow() {
    Response.Listener<HttpResponse> lis = new Response.Listener<HttpResponse>() {
      @Override
      public void onResponse(HttpResponse response) {

        // A non-200 status or a missing entity list leaves the old snapshot untouched.
        if (response.status == 200 && response.entity != null) {
          Set<String> newFollowSet = new HashSet<String>();
          for (Entity entity : response.entity) {
            // The package name inside each entity's app detail becomes the set key, matching the
            // names passed to setFollowed.
            String packageName = entity.detail.app_detail.package_name;
            newFollowSet.add(packageName);
          }

          // Set equality ignores order, so the preference is rewritten only when the server's
          // membership differs, and the new set then replaces the old one outright.
          if (!newFollowSet.equals(lastFollowSet)) {
            lastFollowSet = newFollowSet;
            saveLastFollowSet();
          }
        }
      }
    };

    Response.ErrorListener errLis = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        try {
          String jsonString = IOUtils.readString(new ByteArrayInputStream(
              volleyError.networkResponse.data));
          Log.e(TAG, "request error=" + jsonString);
        } catch (Exception e1) {
          e1.printStackTrace();
        }
        volleyError.printStackTrace();
      }
    };

    String url = "http://feed.example/api/v1";
    url += "/subscribe/myidlist.proto";
    RippleProtoRequest<HttpResponse> pullRequest = new RippleProtoRequest<HttpResponse>(url,
        null, HttpResponse.class, lis, errLis);
    // The snapshot changes only when the listener above handles a 200 response, not at this call.
    pullRequest.submit();
  }
}
