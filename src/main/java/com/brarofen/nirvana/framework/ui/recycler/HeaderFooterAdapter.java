package com.brarofen.nirvana.framework.ui.recycler;

import android.view.ViewGroup;

import com.brarofen.nirvana.framework.ui.CardPresenter;

/**
 * A {@link NirvanaRecyclerView.Adapter} whose data rows take the view types the subclass gives;
 * the view types of header and footer rows lie in ranges of their own, above every data type.
 */
public abstract class HeaderFooterAdapter<T> extends NirvanaRecyclerView.Adapter<T> {

  private static final int HEADER_VIEW_TYPE_BASE = 0x10000000;
  private static final int FOOTER_VIEW_TYPE_BASE = 0x20000000;
  private static final int VIEW_TYPE_RANGE = 0x10000000;

  public static boolean isHeaderViewType(int viewType) {
    return viewType >= HEADER_VIEW_TYPE_BASE && viewType < HEADER_VIEW_TYPE_BASE + VIEW_TYPE_RANGE;
  }

  public static boolean isFooterViewType(int viewType) {
    return viewType >= FOOTER_VIEW_TYPE_BASE && viewType < FOOTER_VIEW_TYPE_BASE + VIEW_TYPE_RANGE;
  }

  protected abstract CardPresenter onCreateDataViewPresenter(ViewGroup parent, int viewType);

  protected abstract int getDataItemViewType(int position);

  @Override
  protected CardPresenter onCreateViewPresenter(ViewGroup parent, int viewType) {
    return onCreateDataViewPresenter(parent, viewType);
  }

  @Override
  public int getItemViewType(int position) {
    return getDataItemViewType(position);
  }
}
