package com.brarofen.ripple_framework.facebook;

import android.content.Context;

import com.facebook.cache.disk.DiskStorageCache;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * The app's Fresco entry: sets up the image pipeline of {@link RippleImagePipelineFactory} and
 * hands it to the drawee views.
 */
public class RippleFresco {

  private RippleFresco() {
  }

  public static void initialize(Context context, ImagePipelineConfig config) {
    initialize(context, config, null);
  }

  /**
   * The given disk cache, when not null, serves as the pipeline's small-image disk cache.
   */
  public static void initialize(Context context, ImagePipelineConfig config,
      DiskStorageCache smallImageDiskStorageCache) {
    RippleImagePipelineFactory.initialize(config, smallImageDiskStorageCache);
    SimpleDraweeView.initialize(new PipelineDraweeControllerBuilderSupplier(
        context.getApplicationContext(), RippleImagePipelineFactory.getInstance()));
  }

  public static RippleImagePipelineFactory getImagePipelineFactory() {
    return RippleImagePipelineFactory.getInstance();
  }

  public static ImagePipeline getImagePipeline() {
    return getImagePipelineFactory().getImagePipeline();
  }
}
