/*
 * A fixed, in-memory DataList of Model items under a caller-supplied ID, holding either one model
 * or a given list, with no network loading. Refresh and load-more do nothing, and hasMore is
 * always false.
 */
package com.brarofen.ripple_framework.model;

import com.brarofen.nirvana.framework.network.page.DataList;

import java.util.ArrayList;
import java.util.List;

public class RippleSubList extends DataList<Model> {

  private final List<Model> models;
  private final String listId;

  public RippleSubList(Model model, String listId) {
    super(null);
    models = new ArrayList<Model>(1);
    models.add(model);
    this.listId = listId;
  }

  public RippleSubList(List<Model> models, String listId) {
    super(null);
    // The given list is stored as is, so later changes to it show through getItems.
    this.models = models;
    this.listId = listId;
  }

  @Override
  public String getListID() {
    return listId;
  }

  @Override
  public void doRefresh() {
    // nothing
  }

  @Override
  public void doLoadMore() {
    // nothing
  }

  @Override
  public boolean hasMore() {
    return false;
  }

  @Override
  public List<Model> getItems() {
    return models;
  }

  @Override
  public Model getItem(int position) {
    // Out-of-range positions, negatives included, return null instead of throwing.
    return position >= 0 && position < models.size() ? models.get(position) : null;
  }

}
