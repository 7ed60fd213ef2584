/*
 * Shows a short platform label for the same two cases as PlatformDescriptionPresenter, but reads
 * the platform from getAppPlatform() instead of the app detail. Every other platform hides the
 * view.
 */
package com.brarofen.ripple.presenter;

import com.brarofen.R;
import com.brarofen.api.proto.AppDetail;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

public class PlatformPresenter extends BasePresenter {

  @Override
  protected void bind(Model model) {
    if (model.getAppPlatform() == AppDetail.AppPlatform.IOS && model.getAppAuth() == null) {
      helper().text(R.string.iOS).visible();
    } else if (model.getAppPlatform() == AppDetail.AppPlatform.MEDIA_PRESS) {
      helper().text(R.string.media_press).visible();
    } else {
      helper().gone();
    }
  }

}
