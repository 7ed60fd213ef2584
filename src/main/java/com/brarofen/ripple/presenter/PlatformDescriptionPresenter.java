/*
 * Shows a description text for iOS apps that have no app auth, or for media-press items, and hides
 * the view otherwise. getAppDetail() is dereferenced directly, so the model needs an app detail.
 */
package com.brarofen.ripple.presenter;

import com.brarofen.R;
import com.brarofen.api.proto.AppDetail;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

public class PlatformDescriptionPresenter extends BasePresenter {

  @Override
  protected void bind(Model model) {
    // An iOS app with a non-null getAppAuth() falls through to gone().
    if (model.getAppDetail().app_platform == AppDetail.AppPlatform.IOS
        && model.getAppAuth() == null) {
      helper().text(R.string.ios_only_description).visible();
    } else if (model.getAppDetail().app_platform == AppDetail.AppPlatform.MEDIA_PRESS) {
      helper().text(R.string.media_press_description).visible();
    } else {
      helper().gone();
    }
  }

}
