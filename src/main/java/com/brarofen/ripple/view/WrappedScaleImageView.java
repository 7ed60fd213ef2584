package com.brarofen.ripple.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Zoomable image view that reports taps above or below the image's bounds.
 */
public class WrappedScaleImageView extends ImageViewTouch
{
    private PartClickListener partClickListener;

    public WrappedScaleImageView(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
    }

    public WrappedScaleImageView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
    {
        super(paramContext, paramAttributeSet, paramInt);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent paramMotionEvent)
    {
        // Only the vertical position is checked. Taps beside the image are not reported.
        float f = paramMotionEvent.getY();
        RectF localRectF = getBitmapRect();
        // With no bounds or no listener, nothing is reported and the tap is still consumed.
        if ((localRectF != null) && (this.partClickListener != null))
        {
            // A tap above or below the image counts as a click outside of it
            if ((f > localRectF.bottom) || (f < localRectF.top))
                this.partClickListener.onPartClick();
            // Every tap is consumed, whether or not the listener was called.
            return true;
        }
        return true;
    }

    public void setOnPartClickListener(PartClickListener paramPartClickListener)
    {
        this.partClickListener = paramPartClickListener;
    }

    public static abstract interface PartClickListener
    {
        public abstract void onPartClick();
    }
}
