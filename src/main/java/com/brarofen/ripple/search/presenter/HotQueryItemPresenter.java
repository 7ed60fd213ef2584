/*
 * Makes a hot-query row searchable by tap, reusing the history presenter's search helper so hot
 * and past queries open results the same way, with the page's search type or 0.
 */
package com.brarofen.ripple.search.presenter;

import android.view.View;

import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

/**
 * A hot query: searches it when tapped, with the page's search type.
 */
public class HotQueryItemPresenter extends BasePresenter {

  @Override
  protected void bind(final Model model) {
    view().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        HistoryItemPresenter.search(v, page(), model.getTitle());
      }
    });
  }

  @Override
  public void unbind() {
    view().setOnClickListener(null);
    super.unbind();
  }
}
