/*
 * Shows the author's avatar as a thumbnail when the model has an author with a non-empty avatar
 * URL. In every other case the view is hidden.
 */
package com.brarofen.ripple.presenter;

import android.text.TextUtils;

import com.brarofen.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.view.ImageViewBinder;

public class AuthorAvatarPresenter extends BasePresenter {

  @Override
  protected void bind(Model data) {
    if (data.getAuthor() != null && data.getAuthor().avatar != null
        && !TextUtils.isEmpty(data.getAuthor().avatar.url)) {
      helper().visible();
      new ImageViewBinder().bindImageUrlAsThumbnail(helper().getImageView(),
          data.getAuthor().avatar.url, R.color.bg_attach);
    } else {
      helper().gone();
    }
  }

}
