/*
 * A ForceFollowPresenter variant that shows only for models that carry app auth data. It removes
 * its model from the page list once the matching app is followed.
 */
package com.brarofen.ripple.presenter;

import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.model.Model;

public class AnnounceActionPresenter extends ForceFollowPresenter {

  @Override
  protected void bind(Model data) {
    if (data.getAppAuth() != null) {
      super.bind(data);
    } else {
      // Without app auth the view is hidden and the parent's binding is skipped entirely.
      helper().gone();
    }
  }

  @Override
  public void onEventMainThread(EventBusManager.Event event) {
    super.onEventMainThread(event);
    if (model().getAppAuth() != null && event.type == EventBusManager.Type.FOLLOW_DATA_CHANGE) {
      EventBusManager.FollowChangedApp app = (EventBusManager.FollowChangedApp) event.obj;
      // Only a follow of the package named in this model's app detail removes the item. An
      // unfollow or a different package leaves it in place.
      if (app != null && app.app != null && app.isFollowed
          && app.app.equals(model().getAppDetail().package_name)) {
        pageList().removeItem(model());
      }
    }
  }
}
