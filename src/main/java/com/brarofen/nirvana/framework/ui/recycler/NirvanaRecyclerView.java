/*
 * Binds a list of models to card presenters inside a fading-edge RecyclerView. The nested Adapter
 * keeps its own model list and wraps each presenter created by a subclass in a ViewHolder. It
 * binds the model at each position and offers edit methods. Each index-based edit passes its data
 * index through mapPosition before firing the matching item notification, while setData refreshes
 * everything. Bound holders are tracked in a set so recycleAllViews can unbind them all in one
 * pass.
 */
package com.brarofen.nirvana.framework.ui.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.logv3.toolkit.cardshow.RecyclerViewCardShowAdapter;
import com.brarofen.nirvana.framework.ui.CardPresenter;
import com.brarofen.nirvana.framework.ui.view.FadingEdgeRecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NirvanaRecyclerView extends FadingEdgeRecyclerView {

  public NirvanaRecyclerView(Context context) {
    super(context);
  }

  public NirvanaRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NirvanaRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setLayoutParams(ViewGroup.LayoutParams params) {
    super.setLayoutParams(params);
  }

  /**
   * The item view is the presenter's view, and the presenter is kept so the adapter can bind and
   * unbind models on it.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {
    public final CardPresenter presenter;

    public ViewHolder(CardPresenter presenter) {
      super(presenter.view);
      this.presenter = presenter;
    }
  }

  /**
   * The model list stays null until setData or an insert creates it, and getItemCount treats null
   * as an empty list.
   */
  public abstract static class Adapter<T> extends RecyclerViewCardShowAdapter<ViewHolder> {
    /**
     * Collects every holder bound since the last recycleAllViews; being a set, a holder rebound
     * many times appears once.
     */
    protected final Set<ViewHolder> viewHolders = new HashSet<ViewHolder>();
    protected List<T> data;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new ViewHolder(onCreateViewPresenter(parent, viewType));
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder viewHolder) {
      super.onViewDetachedFromWindow(viewHolder);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder viewHolder) {
      super.onViewAttachedToWindow(viewHolder);
    }

    /**
     * Subclasses build one presenter per view type, and its view becomes the holder's item view.
     */
    protected abstract CardPresenter onCreateViewPresenter(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      super.onBindViewHolder(holder, position);
      // Recorded so that recycleAllViews can reach this holder later, whether or not RecyclerView
      // has recycled it yet.
      viewHolders.add(holder);
      final T model = data.get(position);
      holder.presenter.bind(model);
    }

    @Override
    public int getItemCount() {
      return data == null ? 0 : data.size();
    }

    /**
     * Runs onViewRecycled on each tracked holder, which unbinds its presenter, then forgets all of
     * them.
     */
    public void recycleAllViews() {
      Log.d("SubList", "Destroy view holders " + this + ", size is " + viewHolders.size());
      for (ViewHolder holder : viewHolders) {
        onViewRecycled(holder);
      }
      viewHolders.clear();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
      super.onViewRecycled(holder);
      if (holder != null && holder.presenter != null) {
        holder.presenter.unbind();
      } else if (GlobalConfig.isDebug()) {
        throw new NullPointerException((holder == null ? "holder" : "holder.presenter") + " is null");
      }
    }

    //----------- Data Holders --------------
    public boolean setData(List<T> newData) {
      // Copies the caller's list, so later changes to that list do not reach the adapter; a null
      // list makes the ArrayList constructor throw.
      data = new ArrayList<T>(newData);
      notifyDataSetChanged();
      return true;
    }

    public boolean appendData(List<T> newData) {
      // Inserts at the end, or at 0 when no list exists yet; an empty list comes back as false
      // from insertData.
      return insertData(data == null ? 0 : data.size(), newData);
    }

    public final boolean insertData(int position, T item) {
      if (item == null) {
        return false;
      }
      if (data == null) {
        data = new ArrayList<T>();
      }

      // Position may equal the size to append, so with 3 items positions 0 to 3 are accepted.
      if (position < 0 || position > data.size()) {
        return false;
      }

      data.add(position, item);
      notifyItemInserted(mapPosition(position));
      return true;
    }

    public final boolean insertData(int position, List<T> newData) {
      // Rejects whatever CollectionUtils.isEmpty reports as empty. For example, with 5 items,
      // inserting 2 at position 5 notifies a range of 2 starting at mapPosition(5).
      if (CollectionUtils.isEmpty(newData)) {
        return false;
      }
      if (data == null) {
        data = new ArrayList<T>();
      }
      if (position < 0 || position > data.size()) {
        return false;
      }
      data.addAll(position, newData);
      notifyItemRangeInserted(mapPosition(position), newData.size());
      return true;
    }

    public final boolean removeData(T item) {
      if (data == null) {
        return false;
      }
      // indexOf matches by equals, so only the first equal item is removed; an absent item gives
      // -1 and false.
      int position = data.indexOf(item);
      if (position >= 0 && position < data.size()) {
        data.remove(position);
        notifyItemRemoved(mapPosition(position));
        return true;
      }
      return false;
    }

    public final boolean removeRangeData(int startIndex, int count) {
      if (data == null) {
        return false;
      }
      // Example: size 10, start 8, count 2 removes the last two; count 3 returns false.
      if (startIndex >= 0 && startIndex + count <= data.size()) {
        List<T> prefixSubList = data.subList(0, startIndex);
        // Both sublists are views of the old list, and they stay valid because the old list is
        // copied rather than changed; data then points to a fresh list.
        List<T> postfixSubList = data.subList(startIndex + count, data.size());
        data = new ArrayList<T>(prefixSubList);
        data.addAll(postfixSubList);
        notifyItemRangeRemoved(mapPosition(startIndex), count);
        return true;
      } else {
        return false;
      }
    }

    public final boolean updateData(int position, T item) {
      if (data == null || position < 0 || position >= data.size()) {
        return false;
      }
      // Replaces only a different reference, but notifies either way so an item changed in place
      // is still rebound.
      if (data.get(position) != item) {
        data.set(position, item);
      }
      notifyItemChanged(mapPosition(position));
      return true;
    }

    public final boolean updateDataRange(int position, List<T> newData) {
      // For example, with 10 items, updating 2 at position 8 succeeds, while 3 at position 8
      // returns false.
      if (data == null || position < 0 || newData.size() + position > data.size()) {
        return false;
      }

      for (int i = 0; i < newData.size(); i++) {
        if (data.get(position + i) != newData.get(i)) {
          data.set(position + i, newData.get(i));
        }
      }

      notifyItemRangeChanged(mapPosition(position), newData.size());
      return true;
    }

    /**
     * Maps a data index to an adapter position and is the identity by default; subclasses can
     * override it when the two differ.
     */
    protected int mapPosition(int position) {
      return position;
    }

    /**
     * Returns the live list, so changing it directly skips all change notifications.
     */
    public List<T> getData() {
      return data;
    }


  }


}
