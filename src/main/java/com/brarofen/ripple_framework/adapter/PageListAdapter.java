package com.brarofen.ripple_framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.nirvana.framework.ui.CardPresenter;
import com.brarofen.nirvana.framework.ui.recycler.HeaderFooterAdapter;
import com.brarofen.nirvana.framework.ui.recycler.NirvanaRecyclerView;
import com.brarofen.ripple_framework.PageContext;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.view.LoadingView;

/**
 * Shows the items of a {@link DataList} and follows its loading: a refresh replaces them, a page
 * is appended, updates and removals apply in place. While the list has more pages, a loading row
 * closes the list. The page context is handed to every card and knows the list.
 */
public abstract class PageListAdapter extends HeaderFooterAdapter<Model>
    implements DataLoadListener<Model> {

  /** The loading row's view type, in the footer range. */
  private static final int FOOTER_VIEW_TYPE = 0x20000000;

  private PageContext pageContext;
  protected DataList<Model> list;
  private boolean footerShown;

  public PageListAdapter(PageContext pageContext) {
    this.pageContext = pageContext;
  }

  public PageContext getPageContext() {
    return pageContext;
  }

  /**
   * Cards made from now on get this page context, such as the page of the card holding this list.
   */
  public void initPageContext(PageContext pageContext) {
    this.pageContext = pageContext;
  }

  /**
   * Shows this list from now on; its items appear at the next load, or at syncAll().
   */
  public void setList(DataList<Model> list) {
    if (this.list != null) {
      this.list.unregisterDataLoadListener(this);
    }
    this.list = list;
    if (pageContext != null) {
      pageContext.setPageList(list);
    }
    if (list != null) {
      list.registerDataLoadListener(this);
    }
  }

  public DataList<Model> getList() {
    return list;
  }

  /**
   * Shows all the items the list holds now.
   */
  public void syncAll() {
    footerShown = list != null && list.hasMore();
    if (list != null && list.getItems() != null) {
      setData(list.getItems());
    } else {
      notifyDataSetChanged();
    }
  }

  @Override
  public void onLoadingStart(Op op) {
  }

  @Override
  public void onLoadingSuccess(Op op, OpData<Model> opData) {
    if (DataList.isFirstPage(op, opData) || opData == null) {
      syncAll();
      return;
    }
    switch (op) {
      case ADD:
        insertData(opData.position, opData.newData);
        break;
      case UPDATE:
        updateDataRange(opData.position, opData.newData);
        break;
      case REMOVE:
      case REMOVE_RANGE:
        removeRangeData(opData.position, opData.count);
        break;
      default:
        break;
    }
    updateFooter();
  }

  @Override
  public void onLoadingError(Op op, Exception error) {
    updateFooter();
  }

  private void updateFooter() {
    boolean show = list != null && list.hasMore();
    if (show != footerShown) {
      footerShown = show;
      int footerPosition = super.getItemCount();
      if (show) {
        notifyItemInserted(footerPosition);
      } else {
        notifyItemRemoved(footerPosition);
      }
    }
  }

  @Override
  public int getItemCount() {
    return super.getItemCount() + (footerShown ? 1 : 0);
  }

  @Override
  public int getItemViewType(int position) {
    return isFooter(position) ? FOOTER_VIEW_TYPE : super.getItemViewType(position);
  }

  @Override
  protected CardPresenter onCreateViewPresenter(ViewGroup parent, int viewType) {
    if (isFooterViewType(viewType)) {
      LoadingView loadingView = new LoadingView(parent.getContext());
      loadingView.setLayoutParams(new RecyclerView.LayoutParams(
          RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
      return new CardPresenter(loadingView, pageContext);
    }
    return super.onCreateViewPresenter(parent, viewType);
  }

  @Override
  public void onBindViewHolder(NirvanaRecyclerView.ViewHolder holder, int position) {
    if (isData(position)) {
      super.onBindViewHolder(holder, positionData(position));
    }
  }

  public boolean isHeader(int position) {
    return false;
  }

  public boolean isFooter(int position) {
    return footerShown && position == super.getItemCount();
  }

  public boolean isData(int position) {
    return position >= 0 && position < super.getItemCount();
  }

  /**
   * The index in the items of the row at this adapter position.
   */
  public int positionData(int position) {
    return position;
  }

  public Model getItem(int position) {
    return data.get(position);
  }

  public int getDataCount() {
    return super.getItemCount();
  }
}
