/*
 * Draws a circular progress indicator. It draws a full background ring and, over it, an arc that
 * starts at the top and sweeps clockwise in proportion to the drawable level. The level is stored
 * either by the framework through onLevelChange or by setmLevel, and each of these invalidates the
 * drawable so that draw reads the new value. Both paints are set up at construction as stroked
 * rings of equal width, and setAlpha and setColorFilter apply to both of them.
 */
package com.brarofen.ripple_framework.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.DrawableUtils;

public class ProgressCircleDrawable extends Drawable {
    private Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mBackgroundColor = 0x80999999;
    private int mProgressColor   = 0xffffffff;

    /**
     * Ring radius in pixels. It is fixed and does not scale with the bounds; only the centre comes
     * from the bounds.
     */
    private int radius           = 60;
    private int mPadding         = 10;
    private int mCircleWidth     = 16;

    private int mLevel           = 0;
    private boolean mHideWhenZero = false;

    public ProgressCircleDrawable() {
        setPaint();
    }

    public ProgressCircleDrawable(int backgroundColor, int progressColor) {
        this.mBackgroundColor = backgroundColor;
        this.mProgressColor = progressColor;
        setPaint();
    }

    /**
     * The constructors assign the colors before calling this, so the paints pick up the chosen
     * colors.
     */
    private void setPaint() {
        mBackgroundPaint.setColor(mBackgroundColor);
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(mCircleWidth);
        mProgressPaint.setColor(mProgressColor);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mCircleWidth);
    }

    public void setPadding(int padding) {
        if (mPadding != padding) {
            this.mPadding = padding;
            invalidateSelf();
        }
    }

    @Override
    public boolean getPadding(Rect padding) {
        // The same padding is reported on all four sides, and the method returns true only when
        // that padding is nonzero.
        padding.set(mPadding, mPadding, mPadding, mPadding);
        return mPadding != 0;
    }

    @Override
    protected boolean onLevelChange(int level) {
        mLevel = level;
        invalidateSelf();
        // Returning true tells the framework that the appearance changed.
        return true;
    }

    public void setmLevel(int level) {
        mLevel = level;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        mProgressPaint.setAlpha(alpha);
        mBackgroundPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mProgressPaint.setColorFilter(cf);
        mBackgroundPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Opacity is judged from the progress color alone.
        return DrawableUtils.getOpacityFromColor(mProgressPaint.getColor());
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mHideWhenZero || mLevel != 0) {
            drawCircle(canvas);
        }
    }

    private void drawCircle(Canvas canvas) {
        Rect bounds = getBounds();
        int centerX = bounds.centerX();
        int centerY = bounds.centerY();
        // Drawable levels run from 0 to 10000, so a level of 2500 gives 0.25 and a sweep of 90
        // degrees.
        float percent = mLevel / 10000.0f;
        canvas.drawCircle(centerX, centerY, radius, mBackgroundPaint);
        // A start angle of -90 is twelve o'clock and a positive sweep goes clockwise. Because
        // useCenter is false, only the stroked arc is drawn, with no wedge to the centre.
        canvas.drawArc(new RectF(centerX - radius, centerY - radius, radius + centerX, radius + centerY), -90,
                360 * percent, false, mProgressPaint);
    }

}
