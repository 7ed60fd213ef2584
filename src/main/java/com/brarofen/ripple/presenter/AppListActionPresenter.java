/*
 * An ActionPresenter variant for app lists. When there is no action, or the action has no URL, a
 * click opens the local app list with the model's sub-models. Otherwise the normal action binding
 * is used.
 */
package com.brarofen.ripple.presenter;

import android.text.TextUtils;
import android.view.View;

import com.brarofen.api.proto.Action;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.log.LoggingClickListener;

public class AppListActionPresenter extends ActionPresenter {

  public AppListActionPresenter(int type) {
    super(type);
  }

  protected void bindAction(final Action action) {
    // This branch only replaces the click handler. The view's visibility and text are not touched
    // here.
    if (action == null || TextUtils.isEmpty(action.url)) {
      view().setOnClickListener(new LoggingClickListener() {
        @Override
        public boolean doClick(View v) {
          // When the action is missing, the local list opens with a fixed intent string.
          String intent = action != null ? action.intent : "ripple://apps/locallist";
          ((NavigationManager) CommonDataContext.getInstance().getServiceManager(
              "navigation")).navigateToLocalList(context(),
              intent, model().getSubModels());
          return false;
        }
      });
    } else {
      // An action with a URL goes through the parent's show, text and click-handler path.
      super.bindAction(action);
    }
  }

}
