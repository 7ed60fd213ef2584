package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.brarofen.R;
import com.brarofen.base.utils.KeyboardUtils;
import com.brarofen.ripple_framework.TypefaceManager;
import com.brarofen.ripple_framework.model.Model;

import com.brarofen.nirvana.framework.network.page.DataList;
import common.FrameworkContext;
import common.NavigationTarget;
import common.Navigator;
import common.SearchDataList;
import common.SearchEmptyViewRender;
import common.SearchKeyListener;
import common.SearchNavigationClickListener;
import common.SearchStartRunnable;
import common.SubmitClickListener;
import com.brarofen.ripple_framework.util.ViewUtils;

/**
 * Search screen; results stay empty until a query is submitted, and the "more" action opens the
 * full search for the current query.
 */
public class SearchFragment extends ListFragment {

  private EditText searchInput;
  private ImageView submitButton;
  private String query;

  @Override
  protected void initViews(View view, Bundle savedInstanceState) {
    super.initViews(view, savedInstanceState);
    refreshLayout.setEmptyLayout(R.layout.rip_view_search_empty_tip);
    refreshLayout.setEmptyViewRender(new SearchEmptyViewRender(this));
    initSearchView(view);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.rip_fragment_search;
  }

  @Override
  protected DataList<Model> createDataList(String url) {
    return new SearchDataList();
  }

  @Override
  protected boolean handleMoreClick(View item) {
    // No query has been submitted yet, so there is no search to open and the click is left
    // unhandled.
    if (query == null) {
      return false;
    }

    // The query is joined after a slash as it stands, with no encoding applied here.
    Navigator.getInstance().navigate(getView(), new NavigationTarget(String.format("%s/%s", "ripple://search", query)));
    return true;
  }

  private void initSearchView(View view) {
    View searchView = ViewUtils.inflate(toolbar, R.layout.rip_toolbar_menu_search);
    toolbar.addView(searchView);

    submitButton = (ImageView) view.findViewById(R.id.search_submit);
    searchInput = (EditText) view.findViewById(R.id.search_input);
    searchInput.setTypeface(FrameworkContext.getInstance().getTypefaceManager().getTypeface(TypefaceManager.FONT.NORMAL));
    searchInput.setOnKeyListener(new SearchKeyListener(this));
    submitButton.setOnClickListener(new SubmitClickListener(this));
    toolbar.setNavigationOnClickListener(new SearchNavigationClickListener(this));
    // Posted so it runs after the view has been laid out and attached.
    view.post(new SearchStartRunnable(this));
  }

  private void performSearch(String query) {
    // The query is stored both here and in the data list before reload, so the reload and later
    // "more" clicks use the same text.
    this.query = query;
    ((SearchDataList) dataList).setQuery(query);
    KeyboardUtils.hideSoftInput(searchInput);
    reload();
  }

  public static EditText getSearchInput(SearchFragment fragment) {
    return fragment.searchInput;
  }

  public static void submitQuery(SearchFragment fragment, String query) {
    fragment.performSearch(query);
  }
}
