package com.brarofen.ripple.av.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.brarofen.image.view.AsyncImageView;

/**
 * An AsyncImageView that turns a landscape picture (wider than high) a quarter turn, so a
 * landscape screenshot fills a portrait frame.
 */
public class AutoRotateAsyncImageView extends AsyncImageView {

  public AutoRotateAsyncImageView(Context context) {
    super(context);
  }

  public AutoRotateAsyncImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setImageBitmap(Bitmap bitmap) {
    if (bitmap != null && bitmap.getWidth() > bitmap.getHeight()) {
      Matrix matrix = new Matrix();
      matrix.postRotate(90);
      bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
          true);
    }
    super.setImageBitmap(bitmap);
  }
}
