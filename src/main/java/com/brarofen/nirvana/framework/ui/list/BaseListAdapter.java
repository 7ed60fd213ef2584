/*
 * A list adapter over its own copy of a data list that reuses item views through a ViewHolder
 * stored as the view's tag. getItemView keeps a recycled view only when its holder's view type
 * matches the type at the new position, and otherwise creates a new holder. Subclasses supply
 * holder creation and binding.
 */
package com.brarofen.nirvana.framework.ui.list;

import android.view.View;
import android.view.ViewGroup;

import com.brarofen.logv3.toolkit.cardshow.CardShowAdapter;
import com.brarofen.nirvana.framework.ui.util.ViewTagUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends CardShowAdapter {

  protected List<T> data;

  public static class ViewHolder {

    public final View itemView;
    /**
     * Set when the holder is created, so getItemView can tell whether a recycled view fits a new
     * position.
     */
    int viewType;

    public ViewHolder(View itemView) {
      this.itemView = itemView;
    }

  }

  @Override
  public View getItemView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;

    if (convertView != null) {
      viewHolder = ViewTagUtils.getViewHolder(convertView);
      int viewType = getItemViewType(position);
      if (viewHolder.viewType != viewType) {
        viewHolder = onCreateViewHolder(position, parent);
        viewHolder.viewType = viewType;
        ViewTagUtils.setViewHolderTag(viewHolder.itemView, viewHolder);
      }
    } else {
      viewHolder = onCreateViewHolder(position, parent);
      viewHolder.viewType = getItemViewType(position);
      ViewTagUtils.setViewHolderTag(viewHolder.itemView, viewHolder);
    }
    onBindViewHolder(position, viewHolder);

    return viewHolder.itemView;
  }

  public void setData(List<T> data) {
    // Copies the list, so later changes to the caller's list do not reach the adapter until
    // setData is called again; a null argument throws.
    this.data = new ArrayList<T>(data);
    notifyDataSetChanged();
  }

  public List<T> getData() {
    return data;
  }

  public T getItem(int position) {
    return data.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getCount() {
    // Before the first setData, data is null and the adapter reports no items.
    return data == null ? 0 : data.size();
  }

  @Override
  public void clear() {
    if (data != null) {
      data.clear();
    }
    notifyDataSetChanged();
  }

  protected abstract ViewHolder onCreateViewHolder(int position, ViewGroup parent);

  protected abstract void onBindViewHolder(int position, ViewHolder viewHolder);

}
