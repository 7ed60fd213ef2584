/*
 * Adapts a RippleApiDataList to AppDataSource. load() refreshes the list, the list's load events
 * go on to the callback, and getItems() then reads the list's current items.
 */
package common;

import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.model.RippleApiDataList;
import com.brarofen.ripple_framework.model.Model;

import java.util.List;

/**
 * The apps page's tabs read from a server list.
 */
public class AppListRequest implements AppDataSource, DataLoadListener<Model> {

  private final RippleApiDataList list;
  private Callback callback;

  public AppListRequest(String url) {
    list = new RippleApiDataList(url);
    // Registering here ensures success and error reports reach this object from the very first
    // load.
    list.registerDataLoadListener(this);
  }

  @Override
  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  @Override
  public void load() {
    list.refresh();
  }

  @Override
  public List<Model> getItems() {
    return list.getItems();
  }

  @Override
  public void onLoadingStart(Op op) {
  }

  @Override
  public void onLoadingSuccess(Op op, OpData<Model> data) {
    // Events that arrive before setCallback are dropped, so set the callback before calling
    // load().
    if (callback != null) {
      callback.onLoaded();
    }
  }

  @Override
  public void onLoadingError(Op op, Exception e) {
    if (callback != null) {
      callback.onError(e);
    }
  }
}
