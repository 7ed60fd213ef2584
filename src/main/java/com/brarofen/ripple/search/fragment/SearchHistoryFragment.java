/*
 * Search-entry screen that shows a SearchHistoryList in a two-column grid below a search toolbar,
 * and opens the keyboard on the input. The search type from the arguments goes into the page
 * context and to the toolbar. When the history manager reports a change, the listener refreshes
 * the list, which rebuilds its models from the manager. After each successful load the fragment
 * counts the QUERY_KEYWORD items, and the grid's span lookup uses that count to decide cell
 * widths.
 */
package com.brarofen.ripple.search.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.base.utils.KeyboardUtils;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.RipplePageContext;
import com.brarofen.ripple.fragment.ListFragment;
import com.brarofen.ripple.search.SearchHistoryList;
import com.brarofen.ripple.search.manage.SearchHistoryManager;
import com.brarofen.ripple.view.ToolBarForSearch;
import com.brarofen.ripple_framework.fragment.BaseListFragment;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.theme.ColorThemePresenter;
import com.brarofen.ripple_framework.theme.ThemeType;
import com.brarofen.ripple_framework.view.RecyclerViewAutoLoadingLayout;

public class SearchHistoryFragment extends ListFragment {
  private static final int SPAN_COUNT = 2;
  /**
   * Holds the number of QUERY_KEYWORD items in the last loaded list. It is recomputed on every
   * successful load and read by the span lookup.
   */
  private int hotQueryCount;
  private ToolBarForSearch searchBar;
  private View searchInput;
  private SearchHistoryManager.OnHistoryChangeListener historyChangeListener =
      new SearchHistoryManager.OnHistoryChangeListener() {
    @Override
    public void onHistoryChange() {
      // list can still be null if the history changes before newDataList has run.
      if (list != null) {
        list.refresh();
      }
    }
  };

  private int searchType = 0;

  public static SearchHistoryFragment newInstance(int searchType) {
    SearchHistoryFragment fragment = new SearchHistoryFragment();
    BaseListFragment.ViewConfig viewConfig = new BaseListFragment.ViewConfig();
    // Pull-to-refresh is off, because this list refreshes through the history listener. No API URL
    // is passed, so the bundle carries null.
    viewConfig.swipeRefresh = false;
    Bundle bundle = ListFragment.newBundle("ripple://search/history", null, viewConfig);
    bundle.putInt("extra_search_type", searchType);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // The search type defaults to 0 when the argument is absent.
      searchType = getArguments().getInt("extra_search_type", 0);
    }
    RipplePageContext pageContext = new RipplePageContext();
    // Makes the search type available, under the search_type id, to items rendered with this page
    // context.
    pageContext.addExtra(R.id.search_type, searchType);
    setPageContext(pageContext);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    searchBar = (ToolBarForSearch) view.findViewById(R.id.ripple_search_toolbar);
    searchBar.setSearchType(searchType);
    searchInput = view.findViewById(R.id.search_input);
    // Posting makes the keyboard request run after the view is attached, not while it is still
    // being created.
    view.post(new Runnable() {
      @Override
      public void run() {
        KeyboardUtils.showKeyBoard(searchInput);
      }
    });
  }

  @Override
  protected void onViewCreatedInner(View view, Bundle savedInstanceState) {
    super.onViewCreatedInner(view, savedInstanceState);
    // This empty state appears when there is no history, and the renderer overwrites both text
    // lines of the tip layout.
    recyclerViewLayout.setEmptyLayout(R.layout.rip_view_empty_tip, new RecyclerViewAutoLoadingLayout.EmptyViewRender() {
      @Override
      public void renderEmptyView(View emptyView) {
        ((TextView) emptyView.findViewById(R.id.title)).setText("");
        ((TextView) emptyView.findViewById(R.id.sub_title)).setText("");
      }
    });
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.rip_fragment_search;
  }

  @Override
  protected DataList<Model> newDataList(String url) {
    // The listener is registered when the list is created, so history changes refresh this list
    // from then on.
    RippleApplication.getInstance().getSearchHistoryManager().registerListener(historyChangeListener);
    list = new SearchHistoryList();
    return list;
  }

  @Override
  public void onLoadingSuccess(DataLoadListener.Op op, DataLoadListener.OpData<Model> opData) {
    super.onLoadingSuccess(op, opData);
    // The count is reset before counting so that a reload with fewer items does not keep the old
    // total.
    hotQueryCount = 0;
    for (Model model : list.getItems()) {
      if (model.getTemplate() == TemplateTypeEnum.TemplateType.QUERY_KEYWORD) {
        hotQueryCount++;
      }
    }
  }

  @Override
  protected LinearLayoutManager getLayoutManager() {
    GridLayoutManager gridLayoutManager = new GridLayoutManager(view.getContext(), SPAN_COUNT);
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // Position 0 and every position past hotQueryCount span the full width, while positions 1
        // to hotQueryCount take one span each, two per row. With a count of 4, position 0 is full
        // width, positions 1 to 4 form two rows of two, and position 5 onward is full width. With
        // a count of 0, every row is full width.
        return position < hotQueryCount + 1 && position != 0 ? 1 : SPAN_COUNT;
      }
    });
    return gridLayoutManager;
  }

  @Override
  public ColorThemePresenter getThemePresenter() {
    return super.getThemePresenter().add(R.id.vertical_divider, ThemeType.BACKGROUND, R.color.grey_93);
  }
}
