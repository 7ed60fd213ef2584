/*
 * Loads a captcha image off the main thread through AccountCore.fetchCaptcha and shows it in the
 * ImageView passed to the constructor. The view is held only weakly, so a pending task does not
 * keep it alive; a null bitmap, or a view already collected, leaves the screen unchanged.
 */
package com.brarofen.account.asynctask;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.brarofen.account.core.AccountCore;

import java.lang.ref.WeakReference;

public class FetchVCodePicTask extends AsyncTask<Void, Integer, Bitmap> {

  private final WeakReference<ImageView> imageViewReference;

  public FetchVCodePicTask(ImageView imageView) {
    imageViewReference = new WeakReference<ImageView>(imageView);
  }

  @Override
  protected Bitmap doInBackground(Void... params) {
    return new AccountCore().fetchCaptcha();
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
  }

  @Override
  protected void onPostExecute(Bitmap result) {
    if (result != null) {
      final ImageView imageView = imageViewReference.get();
      if (imageView != null) {
        imageView.setImageBitmap(result);
      }
    }
  }

}
