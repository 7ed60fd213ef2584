/*
 * Shows the app button and hands the model to StatefulButtonPresenter. The whole view is set gone
 * instead when hide was requested or the app platform is IOS or MEDIA_PRESS, and then the
 * superclass never binds.
 */
package com.brarofen.ripple_framework.presenter;

import com.brarofen.api.proto.AppDetail;
import com.brarofen.ripple_framework.model.Model;

public class AppButtonPresenter extends StatefulButtonPresenter {

  private final boolean hide;

  public AppButtonPresenter(boolean hide, boolean hideAfterInstall) {
    super();
    this.hideAfterInstall = hideAfterInstall;
    this.hide = hide;
  }

  @Override
  public void bind(Model model) {
    if (hide || model.getAppDetail().app_platform == AppDetail.AppPlatform.IOS
        || model.getAppDetail().app_platform == AppDetail.AppPlatform.MEDIA_PRESS) {
      helper().gone();
    } else {
      helper().visible();
      setHideAfterInstall(hideAfterInstall);
      super.bind(model);
    }
  }
}
