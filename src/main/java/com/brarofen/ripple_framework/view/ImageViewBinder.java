package com.brarofen.ripple_framework.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.brarofen.image.ImageUrlBuilder;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.html.ImageLoader;

/**
 * Shows an image from a URL in an ImageView: the default resource while it loads (and for no
 * URL), then the image, faded in when animated. A thumbnail is asked of the image server at the
 * view's width (the screen's before layout). The callback hears of the loaded image and its size.
 */
public class ImageViewBinder {

  /**
   * When on, icons are asked of the image server at icon size rather than as they are.
   */
  public static final boolean HACK_ICON = false;

  private static final int ICON_SIZE_DP = 48;
  private static final long FADE_DURATION = 300;

  public interface Callback {
    /**
     * The image is in the view; image is its size.
     */
    void loadCompleted(ImageView view, ImageInfo imageInfo, Image image);
  }

  /**
   * The size of a loaded image.
   */
  public static class Image {
    public final int width;
    public final int height;

    Image(int width, int height) {
      this.width = width;
      this.height = height;
    }
  }

  private final boolean animation;
  private final Drawable progressDrawable;

  public ImageViewBinder() {
    this(true);
  }

  public ImageViewBinder(boolean animation) {
    this.animation = animation;
    this.progressDrawable = null;
  }

  /**
   * Shows the given drawable over the default resource while the image loads.
   */
  public ImageViewBinder(Drawable progressDrawable) {
    this.animation = true;
    this.progressDrawable = progressDrawable;
  }

  /**
   * The icon-size thumbnail URL of an icon.
   */
  public static String tryToHackIcon(String url) {
    int size = (int) (ICON_SIZE_DP * CommonDataContext.getInstance().getContext().getResources()
        .getDisplayMetrics().density);
    return ImageUrlBuilder.generateThumbnailUrl(url, CommonDataContext.getInstance().getContext(),
        size, size);
  }

  public void bindImageUrl(ImageView view, String url) {
    bindImageUrl(view, url, 0);
  }

  public void bindImageUrl(ImageView view, String url, int defaultResId) {
    bindImageUrl(view, url, defaultResId, null);
  }

  public void bindImageUrl(ImageView view, String url, int defaultResId, Callback callback) {
    bindImageUrl(view, url, defaultResId, false, callback);
  }

  /**
   * hasSize: the view has already been sized for the image, so the image is asked of the server
   * at the view's width.
   */
  public void bindImageUrl(ImageView view, String url, int defaultResId, boolean hasSize,
      Callback callback) {
    bind(view, hasSize ? thumbnailUrl(view, url) : url, defaultResId, callback);
  }

  public void bindImageUrlAsThumbnail(ImageView view, String url, int defaultResId) {
    bind(view, thumbnailUrl(view, url), defaultResId, null);
  }

  private static String thumbnailUrl(ImageView view, String url) {
    return ImageUrlBuilder.generateThumbnailUrl(url, view.getContext(), view.getWidth(), 0);
  }

  private void bind(final ImageView view, final String url, int defaultResId,
      final Callback callback) {
    view.clearAnimation();
    // The url is kept on the view, so a load that ends after the view was bound again is dropped.
    view.setTag(com.brarofen.ripple_framework.R.id.image_url, url);
    if (progressDrawable != null) {
      view.setBackgroundResource(defaultResId);
      view.setImageDrawable(progressDrawable);
    } else {
      view.setImageResource(defaultResId);
    }
    if (TextUtils.isEmpty(url)) {
      return;
    }
    ImageLoader.loadImage(url, false, new ImageLoader.Callback() {
      @Override
      public void onLoadFail(Throwable e) {
      }

      @Override
      public void onLoadSuccess(Bitmap bitmap) {
        if (!TextUtils.equals(url,
            (String) view.getTag(com.brarofen.ripple_framework.R.id.image_url))) {
          return;
        }
        view.setImageBitmap(bitmap);
        if (animation) {
          AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
          fadeIn.setDuration(FADE_DURATION);
          view.startAnimation(fadeIn);
        }
        if (callback != null) {
          final int width = bitmap.getWidth();
          final int height = bitmap.getHeight();
          callback.loadCompleted(view, new ImageInfo() {
            @Override
            public int getWidth() {
              return width;
            }

            @Override
            public int getHeight() {
              return height;
            }

            @Override
            public QualityInfo getQualityInfo() {
              return ImmutableQualityInfo.FULL_QUALITY;
            }
          }, new Image(width, height));
        }
      }
    }, new Handler(Looper.getMainLooper()));
  }
}
