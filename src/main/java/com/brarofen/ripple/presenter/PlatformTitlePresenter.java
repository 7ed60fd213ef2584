/*
 * Sets the title text, and for media-press items appends a "·" separator and the media-press
 * label. Unlike the platform presenters, it never hides the view.
 */
package com.brarofen.ripple.presenter;

import com.brarofen.R;
import com.brarofen.api.proto.AppDetail;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

public class PlatformTitlePresenter extends BasePresenter {

  @Override
  protected void bind(Model model) {
    if (model.getAppDetail().app_platform == AppDetail.AppPlatform.MEDIA_PRESS) {
      helper().text(model.getTitle() + "·" + context().getString(R.string.media_press));
    } else {
      helper().text(model.getTitle());
    }
  }

}
