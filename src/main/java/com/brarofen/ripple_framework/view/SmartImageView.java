/*
 * An ImageView that fetches its picture through a Volley ImageLoader, and on failure falls back to
 * a backup URL, an unlimited-size reload or resource images. setImageUrl stores the URL, loader,
 * backup URL and callback, then loadImageIfNecessary starts a request once the view has a size,
 * and onLayout calls it again after layout. loadImage registers a listener whose failure path may
 * call loadImage again. The returned container is kept so later calls can skip or cancel it.
 * Detaching cancels the pending request and clears the bitmap.
 */
package com.brarofen.ripple_framework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

public class SmartImageView extends ImageView {

  public interface ImageLoadCallback {
    void loadCompleted(SmartImageView view, Bitmap bitmap);
  }

  private String mUrl;
  private String mBackupUrl;
  /**
   * Last primary URL handed to loadImage; because a backup request replaces mImageContainer, this
   * is what stops the primary URL from being requested again.
   */
  private String mRequestedUrl;
  private int mDefaultImageId;
  private int mErrorImageId;

  private ImageContainer mImageContainer;
  private ImageLoader mImageLoader;
  private ImageLoadCallback mCallback;

  private boolean mSupportTransition;
  private AlphaAnimation transitionAnimation;
  /**
   * Both start at 0 via init; nonzero limits also allow loadFromBackup to retry the same URL with
   * 0, 0.
   */
  private int maxBitmapWidth;
  private int maxBitmapHeight;

  public SmartImageView(Context context) {
    super(context);
    init(context, null, 0);
  }

  public SmartImageView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    init(context, attrs, 0);
  }

  public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs, defStyle);
  }

  public void setImageUrl(String url, ImageLoader imageLoader) {
    setImageUrl(url, imageLoader, null);
  }
  
  public void setImageUrl(String url, ImageLoader imageLoader, String backupUrl) {
    setImageUrl(url, imageLoader, backupUrl, null);
  }
  
  public void setImageUrl(String url, ImageLoader imageLoader, String backupUrl,
      ImageLoadCallback callback) {
    mUrl = url;
    mBackupUrl = backupUrl;
    mImageLoader = imageLoader;
    mCallback = callback;
    loadImageIfNecessary(false);
  }
  
  public void setDefaultImageResId(int defaultImage) {
    mDefaultImageId = defaultImage;
  }

  public void setErrorImageResId(int errorImage) {
    mErrorImageId = errorImage;
  }

  public void setSupportTransition(boolean supportTransition) {
    mSupportTransition = supportTransition;
    // The animation is built once and reused; turning support off keeps the instance but
    // needTransition then returns false.
    if (mSupportTransition && transitionAnimation == null) {
      transitionAnimation = new AlphaAnimation(0.4f, 1f);
      transitionAnimation.setDuration(200);
    }
  }

  public void setMaxBitmapSize(int width, int height) {
    this.maxBitmapWidth = width;
    this.maxBitmapHeight = height;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    loadImageIfNecessary(true);
  }

  @Override
  protected void onDetachedFromWindow() {
    // Drops the request so its listener cannot set a bitmap on a detached view.
    if (mImageContainer != null) {
      mImageContainer.cancelRequest();
      setImageBitmap(null);
      mImageContainer = null;
    }
    super.onDetachedFromWindow();
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    invalidate();
  }

  private void init(Context context, AttributeSet attrs, int defStyle) {
    setSupportTransition(true);
    setMaxBitmapSize(0, 0);
  }
  
  private void loadImageIfNecessary(final boolean isInLayoutPass) {
    int width = getWidth();
    int height = getHeight();

    // Only when both sides are zero, meaning layout has not happened yet; onLayout calls this
    // again once sizes exist.
    if (width == 0 && height == 0) {
      return;
    }

    // if the URL to be loaded in this view is empty, cancel any old requests and clear the
    // currently loaded image.
    if (TextUtils.isEmpty(mUrl)) {
      if (mImageContainer != null) {
        mImageContainer.cancelRequest();
        mImageContainer = null;
      }
      setImageBitmap(null);
      if (mDefaultImageId != 0) {
        setImageResource(mDefaultImageId);
      }
      return;
    }

    // if there was an old request in this view, check if it needs to be canceled.
    if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
      // Either check is enough to skip, so a view showing its backup image is not reloaded from
      // the primary URL on every layout.
      if (mImageContainer.getRequestUrl().equals(mUrl) || mUrl.equals(mRequestedUrl)) {
        // if the request is from the same URL, return.
        return;
      } else {
        // if there is a pre-existing request, cancel it if it's fetching a different URL.
        mImageContainer.cancelRequest();
        // Clears the old picture so it is not shown while the new URL loads.
        setImageBitmap(null);
      }
    }

    mRequestedUrl = mUrl;
    loadImage(mUrl, maxBitmapWidth, maxBitmapHeight, isInLayoutPass);
  }
  
  private void loadImage(String url, int maxWidth, int maxHeight, final boolean isInLayoutPass) {
    final long startLoadMs = System.currentTimeMillis();
    // The loader may call onResponse before get returns, with isImmediate true, for a cached
    // bitmap or a pending request.
    ImageContainer newContainer = mImageLoader.get(
            url,
            new ImageListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                loadFromBackup(mErrorImageId);
              }

              @Override
              public void onResponse(final ImageContainer response, boolean isImmediate) {
                // Setting the image inside a layout pass is avoided by reposting, which replays
                // the response as non-immediate.
                if (isImmediate && isInLayoutPass) {
                  post(new Runnable() {
                    @Override
                    public void run() {
                      onResponse(response, false);
                    }
                  });
                } else if (response.getBitmap() != null) {
                  loadFromBitmap(response.getBitmap());
                } else if (isImmediate) {
                  // An immediate response without a bitmap means the request is still in flight,
                  // so the default image is shown meanwhile.
                  loadFromResource(mDefaultImageId);
                } else {
                  // A late response without a bitmap is handled like a failure.
                  loadFromBackup(mDefaultImageId);
                }
              }

              private void loadFromBackup(int defaultImageId) {
                // Retry with the backup URL if it differs from the initial URL, or reload the
                // same URL without size limits if the first attempt was size-limited
                if ((mBackupUrl != null && !mUrl.equals(mBackupUrl))
                    || (mUrl.equals(mBackupUrl) && (maxBitmapHeight != 0 || maxBitmapWidth != 0))) {
                  // Clearing mBackupUrl limits the fallback to one retry: with mUrl "a" and backup
                  // "b", a failure loads "b" with no size limit, and a second failure finds the
                  // backup null and shows the resource.
                  String backupUrl = mBackupUrl;
                  mBackupUrl = null;
                  // This nested call replaces mImageContainer with the backup request.
                  loadImage(backupUrl, 0, 0, isInLayoutPass);
                } else {
                  loadFromResource(defaultImageId);
                }
              }

              private void loadFromResource(int imageResource) {
                if (imageResource != 0) {
                  setImageResource(imageResource);
                }
              }

              private void loadFromBitmap(Bitmap bitmap) {
                if (mCallback != null){
                  mCallback.loadCompleted(SmartImageView.this, bitmap);
                }
                // A bitmap arriving after more than 100 ms, such as 150 ms, fades from 0.4 to full
                // opacity over 200 ms; quicker cache hits appear without animation.
                if (needTransition(startLoadMs)) {
                  startAnimation(transitionAnimation);
                }
                setImageBitmap(bitmap);
              }
            },
            maxWidth,
            maxHeight);

    // Assigned after get returns, so an immediate response has already run by this point.
    mImageContainer = newContainer;
  }

  private boolean needTransition(long startLoadingTimeMs) {
    return mSupportTransition && System.currentTimeMillis() - startLoadingTimeMs > 100;
  }

}
