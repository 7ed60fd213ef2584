/*
 * Shows a model's first cover or image with a height that follows the image's aspect ratio. The
 * view is gone when there are no covers or images. render clamps the ratio and sets the view
 * height from a width cached in a static field. It then loads the thumbnail in a second posted
 * step, once the new height has been applied.
 */
package com.brarofen.ripple_framework.presenter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarofen.api.proto.Image;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.view.ImageViewBinder;

public class RippleCoverPresenter extends BasePresenter {
  private static final String TAG = RippleCoverPresenter.class.getSimpleName();
  private static final float MIN_RATIO = 1.0f;
  private static final float MAX_RATIO = 2.0f;
  private static final float DEFAULT_RATIO = 1.333f;
  /**
   * Static, so it is shared by all instances. The first non-zero view width seen is reused for
   * every later cover.
   */
  private static int width = 0;

  @Override
  protected void bind(Model model) {
    Log.d(TAG, model.getTitle());
    if (!CollectionUtils.isEmpty(model.getCoversOrImages())) {
      helper().visible();
      ImageView coverView = helper().getImageView();
      final Image image = model
          .getCoversOrImages()
          .get(0);
      render(coverView, image);
    } else {
      helper().gone();
    }
  }

  public void render(final ImageView imageView, final Image image) {
    float ratio = DEFAULT_RATIO;
    // Example: 1200x400 gives 3.0, clamped to 2.0. 300x600 gives 0.5, raised to 1.0. A zero height
    // divides to infinity and is clamped to 2.0. A missing size keeps 1.333.
    if (image != null && image.width != null && image.height != null && image.width != 0) {
      ratio = (float) image.width / image.height;
      ratio = Math.min(MAX_RATIO, ratio);
      ratio = Math.max(MIN_RATIO, ratio);
      if (width == 0) {
        width = imageView.getWidth();
      }
      Log.d(TAG, "image width=%s height=%s ratio=%s | view width=%s height=%s", image.width, image.height, ratio, imageView.getWidth(), imageView.getHeight());
    }

    final float finalRatio = ratio;
    // Posted so that the width can be read after layout if it was still 0 at bind time. Example:
    // width 1080 at ratio 2.0 gives a height of 540.
    imageView.post(new Runnable() {
      @Override
      public void run() {
        if (width == 0) {
          width = imageView.getWidth();
        }
        final int height = (int) (width / finalRatio);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = height;
        imageView.setLayoutParams(params);
        Log.d(TAG, "1 coverView want height=%s and actual height = %s", height, imageView.getHeight());
        // Posted again so that the image loads after the new layout params have been applied.
        imageView.post(new Runnable() {
          @Override
          public void run() {
            Log.d(TAG, "2 coverView want height=%s and actual height = %s", height, imageView.getHeight());
            new ImageViewBinder(false).bindImageUrlAsThumbnail(imageView, image.url, R.color.grey_96);
          }
        });
      }
    });

  }
}
