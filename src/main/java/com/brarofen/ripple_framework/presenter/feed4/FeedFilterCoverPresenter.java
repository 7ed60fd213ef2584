/*
 * Shows the bound view and loads the first cover-or-image entry's URL as a thumbnail with a
 * loading colour, or hides the whole view when the model has no such entries.
 */
package com.brarofen.ripple_framework.presenter.feed4;

import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.view.ImageViewBinder;

/**
 * Presenter showing the first cover image of a feed.
 */
public class FeedFilterCoverPresenter extends BasePresenter {
  @Override
  protected void bind(Model model) {
    // Only the first entry is used; any further covers are ignored.
    if (!CollectionUtils.isEmpty(model.getCoversOrImages())) {
      helper().visible();
      new ImageViewBinder().bindImageUrlAsThumbnail(helper().getImageView(), model
          .getCoversOrImages().get(0).url, R.color.bg_image_loading);
    } else {
      helper().gone();
    }
  }
}
