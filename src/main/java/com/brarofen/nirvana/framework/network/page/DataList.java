package com.brarofen.nirvana.framework.network.page;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.network.Interceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items that loads itself (refresh, or load more) and tells its
 * {@link DataLoadListener}s what changed. New items pass the base processor, then the processor.
 */
public abstract class DataList<T> {

  /**
   * Turns loaded items into the items shown; clear() forgets what it kept from earlier items.
   */
  public interface DataProcessor<T> {
    List<T> generate(List<T> newList);

    void clear();
  }

  private final DataProcessor<T> baseProcessor;
  private DataProcessor<T> processor;
  private final List<DataLoadListener<T>> listeners = new ArrayList<DataLoadListener<T>>();

  public DataList(DataProcessor<T> baseProcessor) {
    this.baseProcessor = baseProcessor;
  }

  /**
   * True for the op that fills an empty list: a refresh, or an add at position 0.
   */
  public static boolean isFirstPage(DataLoadListener.Op op, DataLoadListener.OpData<?> opData) {
    return op == DataLoadListener.Op.REFRESH
        || (op == DataLoadListener.Op.ADD && opData != null && opData.position == 0);
  }

  public abstract String getListID();

  public abstract boolean hasMore();

  public abstract List<T> getItems();

  public abstract T getItem(int position);

  protected abstract void doLoadMore();

  protected abstract void doRefresh();

  public void loadMore() {
    doLoadMore();
  }

  public void refresh() {
    doRefresh();
  }

  public boolean isContentEmpty() {
    return CollectionUtils.isEmpty(getItems());
  }

  public DataProcessor<T> getBaseProcessor() {
    return baseProcessor;
  }

  public DataProcessor<T> getProcessor() {
    return processor;
  }

  public void setProcessor(DataProcessor<T> processor) {
    this.processor = processor;
  }

  /**
   * Runs the items through the base processor, then the processor; a refresh first clears them.
   */
  protected List<T> processItems(DataLoadListener.Op op, List<T> items) {
    if (op == DataLoadListener.Op.REFRESH) {
      if (baseProcessor != null) {
        baseProcessor.clear();
      }
      if (processor != null) {
        processor.clear();
      }
    }
    List<T> result = items;
    if (baseProcessor != null) {
      result = baseProcessor.generate(result);
    }
    if (processor != null) {
      result = processor.generate(result);
    }
    return result;
  }

  public void addInterceptor(Interceptor<T> interceptor) {
    throw new UnsupportedOperationException("no requests to intercept");
  }

  public void registerDataLoadListener(DataLoadListener<T> listener) {
    if (listener != null && !listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  /**
   * Callbacks stop once the fragment is detached or its activity finishing.
   */
  public void registerDataLoadListener(DataLoadListener<T> listener, Fragment owner) {
    registerDataLoadListener(
        new DataLoadListenerAdapter.FragmentDataLoadListener<T>(listener, owner));
  }

  /**
   * Callbacks stop once the activity is finishing.
   */
  public void registerDataLoadListener(DataLoadListener<T> listener, Activity owner) {
    registerDataLoadListener(
        new DataLoadListenerAdapter.ActivityDataLoadListener<T>(listener, owner));
  }

  /**
   * Removes the listener, and the adapters registered for it with an owner.
   */
  public void unregisterDataLoadListener(DataLoadListener<T> listener) {
    for (int i = listeners.size() - 1; i >= 0; i--) {
      DataLoadListener<T> registered = listeners.get(i);
      if (registered == listener || (registered instanceof DataLoadListenerAdapter
          && ((DataLoadListenerAdapter<T>) registered).innerListener == listener)) {
        listeners.remove(i);
      }
    }
  }

  /**
   * Tells the listeners that every item may have changed: a refresh to the current items.
   */
  protected void syncAll() {
    notifyLoadingSuccess(DataLoadListener.Op.REFRESH,
        DataLoadListener.OpData.newRefreshOpData(getItems(), false));
  }

  // A listener may unregister itself while being told, so each notice goes to a copy.

  protected void notifyLoadingStart(DataLoadListener.Op op) {
    for (DataLoadListener<T> listener : new ArrayList<DataLoadListener<T>>(listeners)) {
      listener.onLoadingStart(op);
    }
  }

  protected void notifyLoadingSuccess(DataLoadListener.Op op, DataLoadListener.OpData<T> opData) {
    for (DataLoadListener<T> listener : new ArrayList<DataLoadListener<T>>(listeners)) {
      listener.onLoadingSuccess(op, opData);
    }
  }

  protected void notifyLoadingError(DataLoadListener.Op op, Exception error) {
    for (DataLoadListener<T> listener : new ArrayList<DataLoadListener<T>>(listeners)) {
      listener.onLoadingError(op, error);
    }
  }

  public void updateItem(int position, T newItem) {
    T oldItem = getItems().set(position, newItem);
    List<T> newData = new ArrayList<T>();
    newData.add(newItem);
    notifyLoadingSuccess(DataLoadListener.Op.UPDATE,
        new DataLoadListener.OpData<T>(position, 1, oldItem, null, newData, false));
  }

  public void updateItems(int position, List<T> newItems) {
    T oldItem = getItems().get(position);
    for (int i = 0; i < newItems.size(); i++) {
      getItems().set(position + i, newItems.get(i));
    }
    notifyLoadingSuccess(DataLoadListener.Op.UPDATE, new DataLoadListener.OpData<T>(position,
        newItems.size(), oldItem, null, newItems, false));
  }

  public void insertItems(int position, List<T> items) {
    T oldItem = position < getItems().size() ? getItems().get(position) : null;
    T lastItem = position > 0 ? getItems().get(position - 1) : null;
    getItems().addAll(position, items);
    notifyLoadingSuccess(DataLoadListener.Op.ADD,
        new DataLoadListener.OpData<T>(position, oldItem, lastItem, items));
  }

  public void removeItem(T item) {
    int position = getItems().indexOf(item);
    if (position >= 0) {
      removeItem(position);
    }
  }

  public void removeItem(int position) {
    getItems().remove(position);
    notifyLoadingSuccess(DataLoadListener.Op.REMOVE,
        new DataLoadListener.OpData<T>(position, 1));
  }

  public void removeItems(int position, int count) {
    getItems().subList(position, position + count).clear();
    notifyLoadingSuccess(DataLoadListener.Op.REMOVE_RANGE,
        new DataLoadListener.OpData<T>(position, count));
  }
}
