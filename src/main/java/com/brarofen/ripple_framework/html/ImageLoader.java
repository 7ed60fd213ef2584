/*
 * Loads images through the shared Fresco pipeline and hands them back as plain Bitmaps. Every path
 * except prefetch first maps the URL with ImageUrlBuilder.getOfflineTargetUrl, and the thumbnail
 * variants rewrite it with generateThumbnailUrl before that. getCacheImage reads only the
 * pipeline's in-memory bitmap cache and returns synchronously, and prefetch warms that cache. Each
 * loadImage overload funnels into the four-argument one, which subscribes a CommonDataSubscriber
 * to a decode request. That subscriber turns a static or animated result into a Bitmap and reports
 * it through Callback, either on the delivering executor's thread or through a given Handler.
 */
package com.brarofen.ripple_framework.html;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.animated.base.AnimatedImageFrame;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.brarofen.base.log.Log;
import com.brarofen.image.ImageUrlBuilder;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.facebook.RippleFresco;

import java.util.concurrent.Executor;

public class ImageLoader {

  /**
   * Receives the outcome of an asynchronous load; neither method is called when the mapped URL is
   * null or the data source yields a null reference.
   */
  public static interface Callback {

    public void onLoadFail(Throwable e);

    /**
     * With immutable true this is a private copy; with false it is the pipeline's own bitmap,
     * whose reference the subscriber leaves open.
     */
    public void onLoadSuccess(Bitmap bitmap);

  }

  private ImageLoader() {
  }

  /**
   * Rewrites the URL exactly as loadThumbnailImage does, so a thumbnail loaded there can be looked
   * up here.
   */
  public static Bitmap getCacheThumbnailImage(String imageUrl) {
    String generateImageUrl = ImageUrlBuilder.generateThumbnailUrl(imageUrl,
        CommonDataContext.getInstance().getContext(), 0, 0);
    return getCacheImage(generateImageUrl);
  }

  public static Bitmap getCacheImage(String url) {
    // A null or empty URL, or an empty mapped URL, returns null without touching the pipeline.
    if (!TextUtils.isEmpty(url)) {
      // The offline flag is read from the URL as given, before mapping; offline URLs are requested
      // with the SMALL image type.
      final boolean isOffline = ImageUrlBuilder.isOfflineUrl(url);
      String imageUrl = ImageUrlBuilder.getOfflineTargetUrl(url);
      if (!TextUtils.isEmpty(imageUrl)) {
        ImagePipeline imagePipeline = RippleFresco.getImagePipeline();
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl));
        if (isOffline) {
          imageRequestBuilder.setImageType(ImageRequest.ImageType.SMALL);
        }
        ImageRequest imageRequest = imageRequestBuilder.build();
        // Looks only in the memory bitmap cache; a miss gives a null result rather than starting a
        // fetch.
        DataSource<CloseableReference<CloseableImage>> result = imagePipeline
            .fetchImageFromBitmapCache(imageRequest, null);
        try {
          CloseableReference<CloseableImage> imageReference = result.getResult();
          if (imageReference != null) {
            try {
              CloseableImage image = imageReference.get();
              // An animated or other non-bitmap image counts as a miss and falls through to null.
              if (image instanceof CloseableBitmap) {
                return ((CloseableBitmap) image).getUnderlyingBitmap();
              }
            } finally {
              // The inner finally closes the reference and the outer one closes the data source,
              // on the early return as well as on a miss.
              CloseableReference.closeSafely(imageReference);
            }
          }
        } finally {
          result.close();
        }
      }
    }
    return null;
  }

  /**
   * Fire-and-forget, and unlike the other entries it applies no offline mapping, so the URL is
   * requested exactly as given.
   */
  public static void prefetch(String imageUrl) {
    ImagePipeline imagePipeline = RippleFresco.getImagePipeline();
    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build();
    imagePipeline.prefetchToBitmapCache(imageRequest, null);
  }

  /**
   * Defaults to immutable true, so the callback gets a copy, and to no handler.
   */
  public static void loadImage(String imageUrl, final Callback callback) {
    loadImage(imageUrl, true, callback);
  }

  public static void loadThumbnailImage(String imageUrl, boolean immutable, final Callback callback) {
    String generateImageUrl = ImageUrlBuilder.generateThumbnailUrl(imageUrl,
        CommonDataContext.getInstance().getContext(), 0, 0);
    Log.d("BoxService", "image url is " + generateImageUrl);
    loadImage(generateImageUrl, immutable, callback);
  }

  /**
   * Without a handler, callbacks run on whatever thread the subscription executor uses.
   */
  public static void loadImage(String url, final boolean immutable, final Callback callback) {
    loadImage(url, immutable, callback, null);
  }

  public static void loadImage(String url, final boolean immutable, final Callback callback, final Handler callbackHandler) {
    String imageUrl = ImageUrlBuilder.getOfflineTargetUrl(url);
    // A null mapped URL drops the request silently, and the callback is never invoked.
    if (imageUrl != null) {
      ImagePipeline imagePipeline = RippleFresco.getImagePipeline();
      DataSource<CloseableReference<CloseableImage>> result = imagePipeline.fetchDecodedImage(
          ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build(), null);
      // From Honeycomb on, results are handled on AsyncTask's thread pool; earlier, the inline
      // executor runs the subscriber directly on whichever thread delivers the result.
      result.subscribe(new CommonDataSubscriber(immutable, callback, callbackHandler),
          (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? AsyncTask.THREAD_POOL_EXECUTOR : new Executor() {

            @Override
            public void execute(Runnable command) {
              command.run();
            }
          });
    }
  }

  /**
   * Converts a single pipeline result into a Bitmap and routes success or failure to the callback,
   * either directly or through the handler.
   */
  private static class CommonDataSubscriber extends BaseDataSubscriber<CloseableReference<CloseableImage>> {

    /**
     * True when the caller asked for an immutable bitmap; a copy is then made, so the pipeline
     * reference can be closed.
     */
    private boolean copy;
    private Callback callback;
    private Handler handler;

    public CommonDataSubscriber(boolean immutable, Callback callback, Handler handler) {
      this.copy = immutable;
      this.callback = callback;
      this.handler = handler;
    }

    @Override
    protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> closeableReferenceDataSource) {
      // Without a callback the result is never read, so no reference is taken that would need
      // closing.
      if (callback == null) {
        return;
      }
      if (closeableReferenceDataSource != null) {
        CloseableReference<CloseableImage> closeableReference = closeableReferenceDataSource.getResult();
        if (closeableReference != null) {
          // The underlying bitmap handed on without a copy lives as long as its reference, so
          // that reference stays open; every other result closes it.
          boolean handedOn = false;
          try {
          CloseableImage image = closeableReference.get();
          if (image instanceof CloseableBitmap) {
            Bitmap bitmap = ((CloseableBitmap) image).getUnderlyingBitmap();
            if (bitmap != null) {
              Bitmap.Config config;
              // Some bitmaps report a null config, and the copy is then made as ARGB_8888.
              if (bitmap.getConfig() != null) {
                config = bitmap.getConfig();
              } else {
                config = Bitmap.Config.ARGB_8888;
              }
              handedOn = !copy;
              // copy(config, false) yields an immutable copy that no longer depends on the
              // pipeline reference.
              notifySuccess(copy ? bitmap.copy(config, false) : bitmap);
            } else {
              notifyFailed(new Exception("bitmap is null"));
            }
          } else if (image instanceof CloseableAnimatedImage) {
            AnimatedImage animatedImage = ((CloseableAnimatedImage) image).getImage();
            // A null image or one with zero frames is reported with the same message as a null
            // bitmap.
            if (animatedImage != null && animatedImage.getFrameCount() > 0) {
              AnimatedImageFrame imageFrame = animatedImage.getFrame(0);
              Bitmap bitmap = Bitmap.createBitmap(animatedImage.getWidth(), animatedImage.getHeight(), Bitmap.Config.ARGB_8888);
              imageFrame.renderFrame(animatedImage.getWidth(), animatedImage.getHeight(), bitmap);
              notifySuccess(bitmap);
            } else {
              notifyFailed(new Exception("bitmap is null"));
            }
          } else {
            // Any other CloseableImage subtype is reported as a failure.
            notifyFailed(new Exception("bitmap format illegal"));
          }
          } finally {
            if (!handedOn) {
              CloseableReference.closeSafely(closeableReference);
            }
          }
        }
      }
    }

    @Override
    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> closeableReferenceDataSource) {
      if (callback != null) {
        // The pipeline's failure cause is passed through unchanged.
        Throwable error = closeableReferenceDataSource.getFailureCause();
        notifyFailed(error);
      }
    }

    private void notifySuccess(final Bitmap result) {
      // Without a handler the callback runs synchronously on the subscriber's thread; with one, it
      // is posted to the handler's thread.
      if (handler == null) {
        callback.onLoadSuccess(result);
      } else {
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onLoadSuccess(result);
          }
        });
      }
    }

    private void notifyFailed(final Throwable error) {
      if (handler == null) {
        callback.onLoadFail(error);
      } else {
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onLoadFail(error);
          }
        });
      }
    }

  }
}
