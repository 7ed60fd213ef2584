/*
 * In-memory DataList that wraps each entity from a subclass's mock() in a Model, passes them
 * through processItems and appends them. Each refresh clears the list and loads one page. Loads
 * and item updates are reported through the base listener notifications.
 */
package com.brarofen.ripple_framework.model;

import com.brarofen.api.proto.Entity;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;

import java.util.ArrayList;
import java.util.List;

public abstract class MockList extends DataList<Model> {

  private static final String LIST_ID = "mock";
  private boolean off = false;
  private List<Model> items = new ArrayList<Model>();
  private boolean firstPage = true;

  public MockList(DataList.DataProcessor<Model> baseProcessor) {
    super(baseProcessor);
  }

  /**
   * Returns the raw entities for one page and is invoked on each doLoadMore.
   */
  protected abstract List<Entity> mock();

  @Override
  public String getListID() {
    return LIST_ID;
  }

  /**
   * True only while the list is empty, so paging stops after the first load until a refresh clears
   * it.
   */
  @Override
  public boolean hasMore() {
    return items.isEmpty();
  }

  @Override
  public List<Model> getItems() {
    return items;
  }

  @Override
  public Model getItem(int position) {
    return items.get(position);
  }

  @Override
  protected void doLoadMore() {
    if (off) {
      return;
    }

    notifyLoadingStart(DataLoadListener.Op.ADD);

    int start = items.size();
    // The last existing item anchors the insert. With 3 items, start is 3 and the reference is
    // items.get(2); on an empty list it is null.
    Model referenceItem = start > 0 ? items.get(start - 1) : null;

    List<Model> addItems = mockAndProcessItems();
    items.addAll(addItems);

    // The OpData covers only the new range from start to the end. subList is a view of items, so
    // later changes to items show through it.
    DataLoadListener.OpData<Model> opData =
        new DataLoadListener.OpData<Model>(start, null, referenceItem, items.subList(start, items.size()));
    notifyLoadingSuccess(DataLoadListener.Op.ADD, opData);
    firstPage = false;
  }

  private List<Model> mockAndProcessItems() {
    List<Model> result = new ArrayList<Model>();
    for (Entity entity : mock()) {
      result.add(new Model(entity));
    }
    return processItems(DataLoadListener.Op.ADD, result);
  }

  @Override
  protected void doRefresh() {
    firstPage = true;
    // Clearing first makes start 0 and the reference item null in the following load.
    items.clear();
    doLoadMore();
  }

  @Override
  public void updateItem(int position, Model newItem) {
    // Out-of-range positions are ignored with no notification.
    if (position >= 0 && position < getItems().size()) {
      Model oldItem = getItem(position);
      if (oldItem != newItem) {
        getItems().set(position, newItem);
      }
      // The UPDATE notification fires even when newItem is the same instance as the old one.
      List<Model> items = new ArrayList<Model>();
      items.add(newItem);
      DataLoadListener.OpData<Model> op = new DataLoadListener.OpData<Model>(position, oldItem,
          null, items);
      notifyLoadingSuccess(DataLoadListener.Op.UPDATE, op);
    }
  }

}
