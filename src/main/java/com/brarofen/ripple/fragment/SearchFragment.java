/*
 * Runs a text search as a list fragment. The toolbar gets a search box, and pressing enter or
 * search in it or tapping the submit button sends the typed text to performSearch. performSearch
 * stores the query, passes it to the SearchDataList, hides the keyboard and reloads. When a search
 * returns nothing, the empty tip opens search feedback. More-clicks open a search route for the
 * last submitted query.
 */
package com.brarofen.ripple.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.brarofen.R;
import com.brarofen.base.utils.KeyboardUtils;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.TypefaceManager;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.view.RecyclerViewAutoLoadingLayout;

import com.brarofen.nirvana.framework.network.page.DataList;
import common.SearchDataList;
import com.brarofen.ripple_framework.util.ViewUtils;

public class SearchFragment extends ListFragment {

  private EditText searchInput;
  private ImageView submitButton;
  private String query;

  @Override
  protected void initViews(View view, Bundle savedInstanceState) {
    super.initViews(view, savedInstanceState);
    refreshLayout.setEmptyLayout(R.layout.rip_view_search_empty_tip);
    refreshLayout.setEmptyViewRender(new RecyclerViewAutoLoadingLayout.EmptyViewRender() {
      @Override
      public void renderEmptyView(View emptyView) {
        emptyView.findViewById(R.id.go_to_see).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Opens feedback tagged as the search type, so it is told apart from feedback sent
            // from the feed.
            navigationManager().navigateToFeedback(getActivity(), FeedbackFragment.Type.SEARCH);
          }
        });
      }
    });
    initSearchView(view);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.rip_fragment_search;
  }

  @Override
  protected DataList<Model> createDataList(String url) {
    // The url is ignored; the list has no query until performSearch sets one on the first submit.
    return new SearchDataList();
  }

  /**
   * For a stored query such as "a b", Uri.encode gives a%20b, so the route gets one path segment
   * a%20b.
   */
  @Override
  protected boolean handleMoreClick(View item) {
    if (query == null) {
      // Before the first search, more-clicks fall through as not handled.
      return false;
    }

    // The query is encoded as one path segment and joined after a slash.
    getActivity().startActivity(navigationManager().buildRedirectIntent(getActivity(),
        Uri.parse(String.format("%s/%s", "ripple://search", Uri.encode(query))), null));
    return true;
  }

  private void initSearchView(View view) {
    // The search box layout is inflated against the toolbar and added to it; search_submit and
    // search_input are then found in the fragment view, inside that toolbar.
    View searchView = ViewUtils.inflate(toolbar, R.layout.rip_toolbar_menu_search);
    toolbar.addView(searchView);

    submitButton = (ImageView) view.findViewById(R.id.search_submit);
    searchInput = (EditText) view.findViewById(R.id.search_input);
    searchInput.setTypeface(((TypefaceManager) CommonDataContext.getInstance()
        .getServiceManager("type_face")).getTypeface(TypefaceManager.FONT.NORMAL));
    searchInput.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Enter or search, on release, searches the text typed.
        if (event.getAction() == KeyEvent.ACTION_UP
            && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
          submitQuery(SearchFragment.this, getSearchInput(SearchFragment.this).getText().toString());
          return true;
        }
        // Key-down events and all other keys return false, so typing continues normally.
        return false;
      }
    });
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        submitQuery(SearchFragment.this, getSearchInput(SearchFragment.this).getText().toString());
      }
    });
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The back arrow finishes the whole activity rather than popping this fragment.
        getActivity().finish();
      }
    });
    // Posted so the keyboard is requested after the view has been attached and laid out, not
    // during initViews.
    view.post(new Runnable() {
      @Override
      public void run() {
        KeyboardUtils.showKeyBoard(getSearchInput(SearchFragment.this));
      }
    });
  }

  private void performSearch(String query) {
    // The query is saved before the reload, so handleMoreClick always uses the last submitted
    // text.
    this.query = query;
    ((SearchDataList) dataList).setQuery(query);
    KeyboardUtils.hideSoftInput(searchInput);
    reload();
  }

  private static NavigationManager navigationManager() {
    return (NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
  }

  public static EditText getSearchInput(SearchFragment fragment) {
    return fragment.searchInput;
  }

  public static void submitQuery(SearchFragment fragment, String query) {
    fragment.performSearch(query);
  }
}
