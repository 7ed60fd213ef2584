package com.brarofen.image.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brarofen.image.ImageManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

/**
 * An ImageView that loads its image from a URL through {@link ImageManager}; the loaded bitmap is
 * set with setImageBitmap, and the default image shows while loading (unless told to keep the
 * current one) and when the load fails.
 */
public class AsyncImageView extends ImageView {

  private boolean defaultImmediately = true;
  private int requireWidth;
  private int requireHeight;
  private Target target;

  public AsyncImageView(Context context) {
    super(context);
  }

  public AsyncImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * With false, the image shown stays until the new one is loaded.
   */
  public void setDefaultImmediately(boolean defaultImmediately) {
    this.defaultImmediately = defaultImmediately;
  }

  /**
   * Images larger than this size (pixels) are scaled down to fit it.
   */
  public void setRequireSize(int width, int height) {
    this.requireWidth = width;
    this.requireHeight = height;
  }

  public void loadImage(String url, final int defaultResId) {
    ImageManager imageManager = ImageManager.getInstance(getContext());
    if (target != null) {
      imageManager.cancel(target);
      target = null;
    }
    if (TextUtils.isEmpty(url)) {
      setImageResource(defaultResId);
      return;
    }
    if (defaultImmediately) {
      setImageResource(defaultResId);
    }
    RequestCreator request = imageManager.load(url);
    if (requireWidth > 0 && requireHeight > 0) {
      request.resize(requireWidth, requireHeight).centerInside().onlyScaleDown();
    }
    target = new Target() {
      @Override
      public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        setImageBitmap(bitmap);
      }

      @Override
      public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        setImageResource(defaultResId);
      }

      @Override
      public void onPrepareLoad(Drawable placeHolderDrawable) {}
    };
    request.into(target);
  }
}
