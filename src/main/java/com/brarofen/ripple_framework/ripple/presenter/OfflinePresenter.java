/*
 * Hides the offline status view on a card; when find returns null the layout has no such view and
 * nothing is done.
 */
package com.brarofen.ripple_framework.ripple.presenter;

import android.view.View;

import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

public class OfflinePresenter extends BasePresenter {
  protected void bind(Model model) {
    if (helper().find(R.id.offline_status) != null) {
      helper().find(R.id.offline_status).visibility(View.GONE);
    }
  }
}
