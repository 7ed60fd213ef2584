/*
 * Binds a share button and a share-count label for one model, keeping the count in step with the
 * user data cache. On bind it registers itself with the shared EventBus at most once, shows the
 * cached count and wires the button to the share screen. unbind drops the model and unregisters.
 * USER_DATA_CHANGED events, delivered on the main thread, refresh the count when they carry no
 * user data or data whose id matches the bound model.
 */
package com.brarofen.ripple.presenter;

import android.view.View;

import com.brarofen.R;
import com.brarofen.api.proto.ShareContentTypeEnum;
import com.brarofen.base.log.Log;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.model.UserData;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

import de.greenrobot.event.EventBus;

public class SharePresenter extends BasePresenter {

  private static final String TAG = "share";
  private ShareContentTypeEnum.ShareContentType shareContentType;
  /**
   * Cleared in unbind so that events arriving after unbind skip the update.
   */
  private Model model;
  /**
   * Keeps repeated binds without an unbind from registering on the bus more than once.
   */
  private boolean registered = false;

  public SharePresenter(ShareContentTypeEnum.ShareContentType type) {
    this.shareContentType = type;
  }

  /**
   * Leaves the share content type null, and navigateToShareItem receives it as null.
   */
  public SharePresenter() {
    this(null);
  }

  @Override
  protected void bind(final Model model) {
    this.model = model;
    if (!registered) {
      registered = true;
      ((EventBus) CommonDataContext.getInstance().getServiceManager(
          "event_bus")).register(this);
    }
    Log.d(TAG, "share register");
    updateShareCount(model);
    helper().id(R.id.share_operation).clicked(new LoggingClickListener(model) {
      @Override
      public boolean doClick(View v) {
        setLogging(v, Logger.Module.ITEM, ViewLogPackage.Element.BUTTON,
            ViewLogPackage.Action.REDIRECT, "share", null);

        ((NavigationManager) CommonDataContext.getInstance().getServiceManager(
            "navigation")).navigateToShareItem(v.getContext(),
            shareContentType, model, "");
        return true;
      }
    });
  }

  @Override
  public void unbind() {
    super.unbind();
    model = null;
    if (registered) {
      ((EventBus) CommonDataContext.getInstance().getServiceManager(
          "event_bus")).unregister(this);
      registered = false;
    }
    Log.d(TAG, "share unregister");
  }

  public void onEventMainThread(EventBusManager.Event data) {
    switch (data.type) {
      case USER_DATA_CHANGED:
        UserData userData = (UserData) data.obj;
        // A null payload counts as a change for whatever model is bound.
        if (model != null && (userData == null || model.getId() == userData.id)) {
          updateShareCount(model);
        }
        break;
    }
  }

  private void updateShareCount(Model model) {
    long count = RippleApplication.getInstance().getUserDataCache()
        .getShareCount(model);
    // A count of 0 makes the number invisible, keeping its layout space; for example, 12 is shown
    // as "12".
    if (count == 0) {
      helper().id(R.id.share_number).invisible();
    } else {
      helper().id(R.id.share_number).text(Long.toString(count)).visible();
    }
  }
}
