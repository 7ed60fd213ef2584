package com.brarofen.ripple.search.presenter;

import android.view.View;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.PageContext;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

/**
 * A past query: shows it, and searches it again when tapped, with the page's search type.
 */
public class HistoryItemPresenter extends BasePresenter {

  @Override
  protected void bind(final Model model) {
    ((TextView) view().findViewById(R.id.title)).setText(model.getTitle());
    view().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        search(v, page(), model.getTitle());
      }
    });
  }

  @Override
  public void unbind() {
    view().setOnClickListener(null);
    super.unbind();
  }

  /**
   * Opens the results of the query, of the search type the page was opened for (0 when none).
   */
  static void search(View v, PageContext page, String query) {
    Integer searchType = page.getExtra(R.id.search_type);
    ((NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation"))
        .navigateToSearchResult(v.getContext(), query, null, null,
            searchType == null ? 0 : searchType);
  }
}
