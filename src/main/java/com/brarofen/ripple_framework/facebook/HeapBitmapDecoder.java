/*
 * Implements Fresco's platform decoder with BitmapFactory, decoding each encoded image into a
 * fresh mutable bitmap and wrapping it in a closeable reference whose releaser recycles it.
 */
package com.brarofen.ripple_framework.facebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.common.references.CloseableReference;
import com.facebook.common.references.ResourceReleaser;
import com.facebook.common.streams.LimitedInputStream;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.platform.PlatformDecoder;

import java.io.InputStream;

/**
 * Decodes each image into a bitmap of its own, which is recycled once released. Fresco's own
 * decoders decode into a reused bitmap (the platform's {@code inBitmap}) or into native memory,
 * and this host offers neither.
 */
public class HeapBitmapDecoder implements PlatformDecoder {

  /**
   * Runs when the last reference to the bitmap closes; recycling frees its pixel memory.
   */
  private static final ResourceReleaser<Bitmap> RECYCLER = new ResourceReleaser<Bitmap>() {
    @Override
    public void release(Bitmap bitmap) {
      bitmap.recycle();
    }
  };

  @Override
  public CloseableReference<Bitmap> decodeFromEncodedImage(EncodedImage encodedImage,
      Bitmap.Config bitmapConfig) {
    return decode(encodedImage.getInputStream(), encodedImage, bitmapConfig);
  }

  @Override
  public CloseableReference<Bitmap> decodeJPEGFromEncodedImage(EncodedImage encodedImage,
      Bitmap.Config bitmapConfig, int length) {
    // The limited stream stops after length bytes, so only the first length bytes of the JPEG are
    // decoded.
    return decode(new LimitedInputStream(encodedImage.getInputStream(), length), encodedImage,
        bitmapConfig);
  }

  private CloseableReference<Bitmap> decode(InputStream stream, EncodedImage encodedImage,
      Bitmap.Config bitmapConfig) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The pipeline's sample size shrinks the bitmap; for example 2 decodes a 400 by 300 image as
    // 200 by 150.
    options.inSampleSize = encodedImage.getSampleSize();
    options.inPreferredConfig = bitmapConfig;
    options.inMutable = true;
    Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
    if (bitmap == null) {
      // BitmapFactory returns null for data it cannot decode; throwing makes the pipeline see a
      // failure instead of a null bitmap.
      throw new IllegalStateException("image not decodable");
    }
    return CloseableReference.of(bitmap, RECYCLER);
  }
}
