/*
 * Builds the CardPresenter trees for onboarding cards: an icon-only card, an image-and-text card,
 * and an offline card that differs only in its cover. Both cover presenters take the first entry
 * of the model's covers or images; they differ in what happens when none is present.
 */
package com.brarofen.ripple.presenter.factory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarofen.R;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.ui.CardPresenter;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.presenter.CommonPresenter;
import com.brarofen.ripple_framework.view.ImageViewBinder;

public class OnboardPresenterFactory {

  private OnboardPresenterFactory() {}

  public static CardPresenter createAppIconPresenter(final ViewGroup view) {
    return new CardPresenter(view).add(R.id.icon, new CommonPresenter());
  }

  /**
   * CoverPresenter here is the nested class below, since this file imports no other one.
   */
  public static CardPresenter createImageTextPresenter(final ViewGroup view) {
    return new CardPresenter(view).add(R.id.provider_icon, new CommonPresenter())
        .add(R.id.provider_title, new CommonPresenter()).add(R.id.title, new CommonPresenter())
        .add(R.id.cover, new CoverPresenter());
  }

  public static CardPresenter createOfflinePresenter(final ViewGroup view) {
    return new CardPresenter(view).add(R.id.provider_icon, new CommonPresenter())
        .add(R.id.provider_title, new CommonPresenter()).add(R.id.title, new CommonPresenter())
        .add(R.id.cover, new OfflineCoverPresenter());
  }

  private static class CoverPresenter extends BasePresenter {

    @Override
    protected void bind(Model model) {
      // Only the first entry's url is used; an empty list gives null.
      String imageUri =
          CollectionUtils.isEmpty(model.getCoversOrImages()) ? null : model.getCoversOrImages()
              .get(0).url;
      if (imageUri != null) {
        view().setVisibility(View.VISIBLE);
        new ImageViewBinder().bindImageUrlAsThumbnail((ImageView) view(), imageUri,
            R.color.bg_default);
      } else {
        // INVISIBLE keeps the cover's space in the layout, so the card does not reflow when there
        // is no image.
        view().setVisibility(View.INVISIBLE);
      }
    }

  }

  private static class OfflineCoverPresenter extends BasePresenter {

    @Override
    protected void bind(Model model) {
      String imageUri =
          CollectionUtils.isEmpty(model.getCoversOrImages()) ? null : model.getCoversOrImages()
              .get(0).url;
      // Visibility is never changed here, so the view keeps whatever state its layout gives it.
      if (imageUri != null) {
        new ImageViewBinder().bindImageUrlAsThumbnail((ImageView) view(), imageUri,
            R.color.bg_default);
      } else {
        // With no image, a null url is bound with bg_notification as the fallback, so the view
        // shows that drawable instead of an empty thumbnail.
        new ImageViewBinder().bindImageUrlAsThumbnail((ImageView) view(), null,
            R.drawable.bg_notification);
      }
    }

  }

}
