/*
 * Shows an app's follow count, refreshed whenever the event bus posts FOLLOW_DATA_CHANGE. The
 * presenter registers with the bus on its first bind and unregisters on unbind. The registered
 * flag keeps repeated binds from registering it twice.
 */
package com.brarofen.ripple.presenter;

import com.brarofen.R;
import com.brarofen.api.proto.AppDetail;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.util.ModelUtil;

import de.greenrobot.event.EventBus;

public class AppDetailMetaPresenter extends BasePresenter {

  /**
   * True while this presenter is subscribed to the event bus.
   */
  private boolean registered = false;

  @Override
  protected void bind(Model data) {
    if (!registered) {
      registered = true;
      ((EventBus) CommonDataContext.getInstance().getServiceManager(
          "event_bus")).register(this);
    }
    long followCount =
        RippleApplication.getInstance().getUserDataCache().getFollowCount(data);
    // Media-press apps show only the follow count, formatted into a string resource. All other
    // apps get their meta text combined with the count by ModelUtil.
    if (data.getAppPlatform() == AppDetail.AppPlatform.MEDIA_PRESS) {
      helper().text(
          context().getString(R.string.app_detail_meta_follow_num,
              String.valueOf(followCount)));
    } else {
      helper().text(ModelUtil.getAppMetaWithFollow(view().getContext(), data, followCount));
    }
  }

  @Override
  public void unbind() {
    super.unbind();
    if (registered) {
      registered = false;
      ((EventBus) CommonDataContext.getInstance().getServiceManager(
          "event_bus")).unregister(this);
    }
  }

  /**
   * Rebinding with the current model reads the follow count from the user data cache again.
   */
  public void onEventMainThread(EventBusManager.Event event) {
    if (event.type == EventBusManager.Type.FOLLOW_DATA_CHANGE) {
      bind(model());
    }
  }
}
