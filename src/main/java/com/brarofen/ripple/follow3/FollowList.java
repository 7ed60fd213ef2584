/*
 * Exposes the follow manager's cache as a list of models that loads once and then updates by
 * listening to the shared event bus. A load or refresh first publishes whatever the cache already
 * holds, then asks the manager to sync or refresh. The manager's later events rebuild the items
 * from its sorted snapshot and report success or error. An instance stays registered on the bus
 * until clear() is called.
 */
package com.brarofen.ripple.follow3;

import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.model.Model;

import de.greenrobot.event.EventBus;

import java.util.List;

public class FollowList extends DataList<Model> {

  private final FollowManager followManager;

  /**
   * False until the first load or refresh; hasMore() reports its inverse, so after that the list
   * reports nothing more to load.
   */
  private boolean loaded;

  private final String listId;

  /**
   * Null until the cache is first read or an event arrives; each rebuild replaces the whole list.
   */
  private List<Model> items;

  public FollowList(String listId) {
    super(null);
    this.listId = listId;
    followManager = RippleApplication.getInstance().getFollowManager();
    loaded = false;
    // Registration lets the onEventMainThread methods below receive follow events; clear() must be
    // called to undo it.
    getEventBus().register(this);
  }

  public void clear() {
    getEventBus().unregister(this);
  }

  @Override
  public String getListID() {
    return listId;
  }

  @Override
  public boolean hasMore() {
    return !loaded;
  }

  @Override
  public List<Model> getItems() {
    return items;
  }

  @Override
  public Model getItem(int position) {
    return items.get(position);
  }

  /**
   * Both load paths report REFRESH, since each replaces the whole item list rather than appending
   * a page.
   */
  @Override
  protected void doLoadMore() {
    loaded = true;
    notifyLoadingStart(DataLoadListener.Op.REFRESH);
    readCacheData();
    // sync() loads the store first if the manager's cache is not yet initialized, otherwise pulls
    // from the server; results come back as events.
    followManager.sync();
  }

  @Override
  protected void doRefresh() {
    loaded = true;
    notifyLoadingStart(DataLoadListener.Op.REFRESH);
    readCacheData();
    // Unlike sync(), refresh() also reloads the store when the signed-in account has changed.
    followManager.refresh();
  }

  /**
   * Shows cached data at once; an uninitialized or empty cache notifies nothing here and the list
   * waits for the manager's event.
   */
  private void readCacheData() {
    if (followManager.isCacheInit()) {
      items = processItems(DataLoadListener.Op.REFRESH, followManager.getAll());
      if (!CollectionUtils.isEmpty(items)) {
        notifyLoadingSuccess(DataLoadListener.Op.REFRESH,
                DataLoadListener.OpData.newRefreshOpData(items, false));
      }
    }
  }

  /**
   * EventBus delivers posts of a bare Type to this overload on the main thread; both handled types
   * rebuild the list from the manager's current snapshot.
   */
  public void onEventMainThread(EventBusManager.Type type) {
    if (type == EventBusManager.Type.FOLLOW_SYNC_SUCCESS) {
      items = processItems(DataLoadListener.Op.REFRESH, followManager.getAll());
      notifyLoadingSuccess(DataLoadListener.Op.REFRESH,
              DataLoadListener.OpData.newRefreshOpData(items, false));

    } else if (type == EventBusManager.Type.FOLLOW_DATA_READY) {
      items = processItems(DataLoadListener.Op.REFRESH, followManager.getAll());
      notifyLoadingSuccess(DataLoadListener.Op.REFRESH,
              DataLoadListener.OpData.newRefreshOpData(items, false));
    }
  }

  /**
   * Overload for posts wrapped in an Event; a change rebuilds the list, while an error is
   * forwarded with the posted exception or, when the payload is not one, a generic exception.
   */
  public void onEventMainThread(EventBusManager.Event data) {
    if (data.type == EventBusManager.Type.FOLLOW_DATA_CHANGE) {
      items = processItems(DataLoadListener.Op.REFRESH, followManager.getAll());
      notifyLoadingSuccess(DataLoadListener.Op.REFRESH,
              DataLoadListener.OpData.newRefreshOpData(items, false));

    } else if (data.type == EventBusManager.Type.FOLLOW_DATA_ERROR) {
      Exception e = (data.obj instanceof Exception) ? (Exception) data.obj :
              new Exception("follow data prepare error");
      notifyLoadingError(DataLoadListener.Op.REFRESH, e);
    }
  }

  private EventBus getEventBus() {
    return (EventBus) CommonDataContext.getInstance().getServiceManager("event_bus");
  }

}
