/*
 * Keeps one list that onDataLoaded replaces at offset 0 and extends for later offsets, notifying
 * the view after each change. Subclasses supply getView.
 */
package core;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list's adapter holding its items in a list.
 */
public abstract class ListDataAdapter<T> extends DataAdapter<T> {

  private final List<T> items = new ArrayList<T>();

  public List<T> getItems() {
    // Returns the held list itself, so changes made through it reach the adapter without a
    // notification.
    return items;
  }

  public void clear() {
    items.clear();
    notifyDataSetChanged();
  }

  @Override
  public void onDataLoaded(int offset, List<T> page) {
    if (offset == 0) {
      items.clear();
    }
    items.addAll(page);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }
}
