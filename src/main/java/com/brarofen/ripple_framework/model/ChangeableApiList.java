/*
 * Adds in-place edits of processedItems to RippleApiList: insert a batch at an index, remove a
 * range, or remove one item. Each edit builds a new list and then tells listeners with ADD,
 * REMOVE_RANGE or REMOVE. The OpData sent with it carries the index, the count or the inserted
 * items, and the neighbouring items, so views can update without a full reload.
 */
package com.brarofen.ripple_framework.model;

import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChangeableApiList extends RippleApiList {

  public ChangeableApiList(String url, DataList.DataProcessor<Model> baseProcessor) {
    super(url, baseProcessor);
  }

  public ChangeableApiList(String url, DataList.DataProcessor<Model> baseProcessor,
      Map<String, String> extraParams) {
    super(url, baseProcessor, extraParams);
  }

  @Override
  public void insertItems(int index, List<Model> items) {
    // An index at or past the end appends; the OpData then carries the previous last item as its
    // anchor and no following item.
    if (index >= processedItems.size()) {
      Model previous = processedItems.isEmpty()
          ? null : processedItems.get(processedItems.size() - 1);
      processedItems.addAll(items);
      DataLoadListener.OpData<Model> opData = new DataLoadListener.OpData<Model>(index, null,
          previous, items);
      notifyLoadingSuccess(DataLoadListener.Op.ADD, opData);
    } else {
      // These subList views stay valid because the old list is only read from here on; a negative
      // index makes subList throw.
      List<Model> firstHalf = processedItems.subList(0, index);
      List<Model> secondHalf = processedItems.subList(index, processedItems.size());
      processedItems = new ArrayList<Model>(firstHalf);
      processedItems.addAll(items);
      processedItems.addAll(secondHalf);
      // The OpData holds the next item and the previous one, which is null at index 0; inserting
      // [X] at 1 into [A,B,C] gives [A,X,B,C], next B and previous A.
      DataLoadListener.OpData<Model> opData = new DataLoadListener.OpData<Model>(index,
          secondHalf.get(0), index >= 1 ? firstHalf.get(index - 1) : null, items);
      notifyLoadingSuccess(DataLoadListener.Op.ADD, opData);
    }
  }

  @Override
  public void removeItems(int index, int count) {
    // A range outside the list is ignored without any notice: with 5 items, index 3 and count 2 is
    // removed, but count 3 does nothing.
    if (index >= 0 && index + count <= processedItems.size()) {
      List<Model> firstHalf = processedItems.subList(0, index);
      List<Model> secondHalf = processedItems.subList(index + count, processedItems.size());
      processedItems = new ArrayList<Model>(firstHalf);
      processedItems.addAll(secondHalf);
      DataLoadListener.OpData<Model> opData = new DataLoadListener.OpData<Model>(index, count);
      notifyLoadingSuccess(DataLoadListener.Op.REMOVE_RANGE, opData);
    }
  }

  @Override
  public void removeItem(int index) {
    // An out-of-range index is ignored without any notice.
    if (index >= 0 && index + 1 <= processedItems.size()) {
      List<Model> firstHalf = processedItems.subList(0, index);
      List<Model> secondHalf = processedItems.subList(index + 1, processedItems.size());
      processedItems = new ArrayList<Model>(firstHalf);
      processedItems.addAll(secondHalf);
      DataLoadListener.OpData<Model> opData = new DataLoadListener.OpData<Model>(index, 1);
      notifyLoadingSuccess(DataLoadListener.Op.REMOVE, opData);
    }
  }

}
