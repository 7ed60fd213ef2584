/*
 * Shows a fixed bundled image for apps on the MEDIA_PRESS platform and hides the view for every
 * other platform.
 */
package com.brarofen.ripple.presenter;

import android.widget.ImageView;

import com.brarofen.api.proto.AppDetail;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.view.ImageViewBinder;

public class MediaPlatformIconPresenter extends BasePresenter
{
  @Override
  public void bind(Model model)
  {
    // Requires the model to carry app detail.
    if (model.getAppDetail().app_platform == AppDetail.AppPlatform.MEDIA_PRESS)
    {
      helper().visible();
      new ImageViewBinder().bindImageUrl((ImageView)view(), "res:///2130837911");
      return;
    }
    helper().gone();
  }
}
