/*
 * Shows a bitmap only after blurring it: setImageBitmap copies the incoming bitmap and starts a
 * BlurTask on the copy with 24, stack blur, the current cacheKey and a listener bound to this
 * view. The listener is expected to deliver the result through applyBlurredBitmap, which reaches
 * the parent's setImageBitmap directly.
 */
package com.brarofen.walkman.view.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.brarofen.image.view.AsyncImageView;
import com.brarofen.walkman.view.blur.algorithm.BlurAlgorithm;

import blur.BlurResultListener;
import blur.BlurTask;

public class BlurImageView extends AsyncImageView {

    private BlurTask  blurTask;
    private String    cacheKey;

    // Lets the blur callback show the result without running the blur again
    public static void applyBlurredBitmap(BlurImageView view, Bitmap bitmap) {
        view.superSetImageBitmap(bitmap);
    }

    public BlurImageView(Context context) {
        super(context);
    }

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // A mutable copy lets the blur change pixels without touching the caller's bitmap; a null
        // bitmap throws here.
        Bitmap borredBitmap = bitmap.copy(bitmap.getConfig(), true);
        blurTask = new BlurTask(borredBitmap, 24, BlurAlgorithm.STACKBLUR, cacheKey, new BlurResultListener(this));
        blurTask.execute();
    }

    /**
     * Calling the override instead would start another blur.
     */
    private void superSetImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }
}
