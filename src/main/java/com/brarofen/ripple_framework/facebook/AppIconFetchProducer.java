/*
 * Serves Fresco image requests for the icons of installed apps. produceResults reads a package
 * name from the request URI's path and hands a StatefulProducerRunnable to the executor, so the
 * lookup runs off the calling thread. The runnable's getResult loads the icon through
 * PackageManager, converts it to a bitmap and wraps it in a closeable reference whose releaser
 * recycles the bitmap. disposeResult closes that reference. A package that cannot be found or read
 * gives a null result, not an error.
 */
package com.brarofen.ripple_framework.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.facebook.common.references.CloseableReference;
import com.facebook.common.references.ResourceReleaser;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.producers.StatefulProducerRunnable;
import com.facebook.imagepipeline.request.ImageRequest;
import com.brarofen.base.utils.ImageUtil;
import com.brarofen.base.utils.SystemUtil;

import java.util.concurrent.Executor;

public class AppIconFetchProducer implements Producer<CloseableReference<CloseableImage>> {
  /**
   * Name under which the runnable reports its events to the producer listener.
   */
  private static final String PRODUCER_NAME = "AppIconFetchProducer";

  private final Executor mExecutor;
  private final Context mContext;

  public AppIconFetchProducer(Context context, Executor executor) {
    mContext = context;
    mExecutor = executor;
  }

  @Override
  public void produceResults(Consumer<CloseableReference<CloseableImage>> consumer, ProducerContext producerContext) {
    // 获取 packageName
    final String packageName = getPackageName(producerContext.getImageRequest());

    StatefulProducerRunnable<CloseableReference<CloseableImage>> fetchAppIconRunnable =
        new StatefulProducerRunnable<CloseableReference<CloseableImage>>(consumer, producerContext.getListener(),
                                                                         PRODUCER_NAME, producerContext.getId()) {
          @Override
          protected CloseableReference<CloseableImage> getResult() throws Exception {
            // 使用 packageName, 获取 drawable
            Drawable iconDrawable = null;
            final PackageManager packageManager = mContext.getPackageManager();
            try {
              ApplicationInfo applicationInfo =
                  packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
              // The icon id belongs to the target app, so it must be resolved against that app's
              // own Resources, not against this context's.
              Resources resources = packageManager.getResourcesForApplication(applicationInfo);
              // Newer API levels allow picking a density, and a fixed density is requested so the
              // icon comes from the same bucket whatever the device's own density is.
              if (SystemUtil.aboveApiLevel(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                iconDrawable = resources.getDrawableForDensity(applicationInfo.icon, 320);
              } else {
                iconDrawable = resources.getDrawable(applicationInfo.icon);
              }
            } catch (PackageManager.NameNotFoundException e) {
              e.printStackTrace();
            } catch (RuntimeException e) {
              e.printStackTrace();
            }

            CloseableReference<CloseableImage> result = null;
            if (iconDrawable != null) {
              final Bitmap icon = ImageUtil.drawableToBitmap(iconDrawable);

              // Rotation 0 and full quality mark the bitmap as final and unrotated, and the
              // releaser recycles it when the last reference is closed.
              result = CloseableReference.of(new CloseableStaticBitmap(icon,
                                                                       new ResourceReleaser<Bitmap>() {
                                                                         @Override
                                                                         public void release(Bitmap value) {
                                                                           value.recycle();
                                                                         }
                                                                       },
                                                                       ImmutableQualityInfo.FULL_QUALITY,
                                                                       0));
            }
            return result;
          }

          @Override
          protected void disposeResult(CloseableReference<CloseableImage> result) {
            // closeSafely also accepts the null result from a failed lookup.
            CloseableReference.closeSafely(result);
          }
        };
    mExecutor.execute(fetchAppIconRunnable);
  }

  private static String getPackageName(final ImageRequest imageRequest) {
    return imageRequest.getSourceUri().getPath().substring(1);
  }
}
