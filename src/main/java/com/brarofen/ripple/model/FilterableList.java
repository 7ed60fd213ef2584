/*
 * Wraps another DataList and shows a processed copy of its items. The constructor registers this
 * list as a load listener on the wrapped list, and loadMore and refresh are forwarded to it. Each
 * successful load runs through the processor given here, then is appended to the local items or,
 * on refresh, replaces them. Start and error events are passed on unchanged. Success events carry
 * an OpData that covers only the processed batch. clear() empties the local items and stops
 * listening, and getFullItems returns the wrapped list's unprocessed items.
 */
package com.brarofen.ripple.model;

import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;

import java.util.ArrayList;
import java.util.List;

public class FilterableList<T> extends DataList<T> implements DataLoadListener<T> {

  private final DataList<T> dataList;

  private final List<T> items;

  public FilterableList(DataList<T> dataList, DataProcessor<T> processor) {
    super(null);
    setProcessor(processor);
    this.dataList = dataList;
    items = new ArrayList<T>();
    // This list stays attached to dataList until clear() is called.
    dataList.registerDataLoadListener(this);
  }

  public void clear() {
    items.clear();
    dataList.unregisterDataLoadListener(this);
  }

  public DataList<T> getDataList() {
    return dataList;
  }

  @Override
  public String getListID() {
    return dataList.getListID();
  }

  @Override
  public boolean hasMore() {
    return dataList.hasMore();
  }

  @Override
  public List<T> getItems() {
    return items;
  }

  @Override
  public T getItem(int position) {
    return items.get(position);
  }

  @Override
  protected void doLoadMore() {
    dataList.loadMore();
  }

  @Override
  protected void doRefresh() {
    dataList.refresh();
  }

  public List<T> getFullItems() {
    return dataList.getItems();
  }

  @Override
  public void onLoadingStart(Op op) {
    notifyLoadingStart(op);
  }

  @Override
  public void onLoadingSuccess(Op op, OpData<T> data) {
    // lastSize and lastItem are captured before the list changes, so on ADD they mark where the
    // new batch starts. For example, 10 existing items give start index 10 and the item at index
    // 9. On REFRESH they still hold the values from before the clear.
    int lastSize = items.size();
    T lastItem = null;
    if (lastSize > 0) {
      lastItem = items.get(lastSize - 1);
    }
    List<T> newProcessedItems = processItems(op, data.newData);
    OpData<T> newOpData = new OpData<T>(lastSize, 0, null, lastItem, newProcessedItems, data.intermediate);
    switch (op) {
      case ADD:
        break;
      case REFRESH:
        this.items.clear();
        break;
      // Any op other than ADD or REFRESH is only logged: the processed items are still appended
      // and success is still notified.
      default:
        Log.e("FilterableList", "the page op was wrong");
    }
    this.items.addAll(newProcessedItems);
    notifyLoadingSuccess(op, newOpData);
  }

  @Override
  public boolean isContentEmpty() {
    // Reports empty when no filtered items remain, even if the wrapped list has content, or when
    // the wrapped list itself reports empty.
    return CollectionUtils.isEmpty(items) || dataList != null && dataList.isContentEmpty();
  }

  @Override
  public void onLoadingError(Op op, Exception e) {
    notifyLoadingError(op, e);
  }
}
