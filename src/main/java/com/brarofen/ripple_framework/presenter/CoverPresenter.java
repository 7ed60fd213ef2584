/*
 * Loads the model's first cover image into an ImageView. It falls back to the empty placeholder
 * when there is no model, no covers or a blank first url.
 */
package com.brarofen.ripple_framework.presenter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.view.ImageViewBinder;

public class CoverPresenter extends BasePresenter {

  private final int loadingCoverId;
  private final int emptyCoverId;
  private final boolean animation;
  /**
   * Created on the first bind with the animation flag and reused afterwards.
   */
  private ImageViewBinder imageViewBinder;

  public CoverPresenter() {
    this(R.color.bg_default, true);
  }

  public CoverPresenter(boolean animation) {
    this(R.color.bg_default, animation);
  }

  public CoverPresenter(int defaultCoverId) {
    this(defaultCoverId, true);
  }

  /**
   * One id serves as both the loading and the empty placeholder; the forms without an id use
   * R.color.bg_default, and animation defaults to true.
   */
  public CoverPresenter(int defaultCoverId, boolean animation) {
    this(defaultCoverId, defaultCoverId, animation);
  }

  public CoverPresenter(int loadingCoverId, int emptyCoverId, boolean animation) {
    super();
    this.loadingCoverId = loadingCoverId;
    this.emptyCoverId = emptyCoverId;
    this.animation = animation;

  }

  @Override
  protected void bind(Model model) {
    if (imageViewBinder == null) {
      imageViewBinder = new ImageViewBinder(animation);
    }
    ImageView view = (ImageView) view();
    if (model == null || CollectionUtils.isEmpty(model.getCovers()) || TextUtils.isEmpty(model.getCovers().get(0).url)) {
      imageViewBinder.bindImageUrl(view, null, emptyCoverId);
    } else {
      imageViewBinder.bindImageUrl(view, model.getCovers().get(0).url, loadingCoverId);
    }
  }

}
