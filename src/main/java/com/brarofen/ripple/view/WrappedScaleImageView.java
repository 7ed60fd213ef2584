/*
 * Adds to the zoomable ImageViewTouch a listener for single taps above or below the drawn image.
 * The image's current on-screen rect decides which taps count. Every confirmed single tap is
 * consumed, whether or not the listener fires.
 */
package com.brarofen.ripple.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class WrappedScaleImageView extends ImageViewTouch
{
    private PartClickListener partClickListener;

    public WrappedScaleImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WrappedScaleImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event)
    {
        float tapY = event.getY();
        RectF bitmapRect = getBitmapRect();
        // With no rect or no listener nothing fires, but the tap is still consumed.
        if ((bitmapRect != null) && (this.partClickListener != null))
        {
            // A tap above or below the image counts as a click outside of it
            if ((tapY > bitmapRect.bottom) || (tapY < bitmapRect.top))
                this.partClickListener.onPartClick();
            return true;
        }
        return true;
    }

    public void setOnPartClickListener(PartClickListener listener)
    {
        this.partClickListener = listener;
    }

    public static abstract interface PartClickListener
    {
        public abstract void onPartClick();
    }
}
