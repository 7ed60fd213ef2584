/*
 * Gives the clear-history row a click handler while bound and removes it on unbind; the clearing
 * goes through the application-wide search history manager, not the bound model.
 */
package com.brarofen.ripple.search.presenter;

import android.view.View;

import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

/**
 * The row under the past queries: clears them when tapped.
 */
public class ClearQueryHistoryPresenter extends BasePresenter {

  @Override
  protected void bind(Model model) {
    view().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        RippleApplication.getInstance().getSearchHistoryManager().clearSearchHistory();
      }
    });
  }

  @Override
  public void unbind() {
    // Dropping the listener keeps a recycled row from clearing history if tapped after unbind.
    view().setOnClickListener(null);
    super.unbind();
  }
}
