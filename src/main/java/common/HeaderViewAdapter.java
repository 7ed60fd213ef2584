/*
 * Wraps a ListAdapter with fixed header and footer views. Positions are shifted by the header
 * count into the wrapped adapter, positions outside its rows go to headers or footers, and changes
 * in the wrapped adapter are passed on to this adapter's observers.
 */
package common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter with fixed header and footer views around the rows of another adapter: position
 * 0 is the first header, and the wrapped adapter's rows follow the headers.
 */
public class HeaderViewAdapter extends BaseAdapter {

  private final List<View> headers;
  private final List<View> footers;
  private final ListAdapter adapter;

  public HeaderViewAdapter(List<View> headers, List<View> footers, ListAdapter adapter) {
    // Null lists become empty ones, so the size arithmetic below needs no null checks.
    this.headers = headers == null ? new ArrayList<View>() : headers;
    this.footers = footers == null ? new ArrayList<View>() : footers;
    this.adapter = adapter;
    // Passes on the wrapped adapter's change and invalidation events, so a list bound to this
    // wrapper redraws when the wrapped data changes.
    adapter.registerDataSetObserver(new android.database.DataSetObserver() {
      @Override
      public void onChanged() {
        notifyDataSetChanged();
      }

      @Override
      public void onInvalidated() {
        notifyDataSetInvalidated();
      }
    });
  }

  @Override
  public int getCount() {
    return headers.size() + adapter.getCount() + footers.size();
  }

  @Override
  public Object getItem(int position) {
    // For example, with 2 headers and 3 rows, position 4 maps to row 2. Positions 0 and 1 and
    // positions 5 onward are headers or footers and give null.
    int row = position - headers.size();
    return row >= 0 && row < adapter.getCount() ? adapter.getItem(row) : null;
  }

  @Override
  public long getItemId(int position) {
    int row = position - headers.size();
    return row >= 0 && row < adapter.getCount() ? adapter.getItemId(row) : -1;
  }

  @Override
  public boolean isEnabled(int position) {
    int row = position - headers.size();
    // Header and footer rows are never enabled.
    return row >= 0 && row < adapter.getCount() && adapter.isEnabled(row);
  }

  // header and footer views are never recycled
  @Override
  public int getItemViewType(int position) {
    int row = position - headers.size();
    return row >= 0 && row < adapter.getCount() ? adapter.getItemViewType(row)
        : IGNORE_ITEM_VIEW_TYPE;
  }

  @Override
  public int getViewTypeCount() {
    return adapter.getViewTypeCount();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (position < headers.size()) {
      return headers.get(position);
    }
    int row = position - headers.size();
    if (row < adapter.getCount()) {
      return adapter.getView(row, convertView, parent);
    }
    // Past the wrapped rows, the remainder gives the footer index: with 2 headers and 3 rows,
    // position 6 is row 4, which is footer 1.
    return footers.get(row - adapter.getCount());
  }
}
