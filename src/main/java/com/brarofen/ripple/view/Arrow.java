/*
 * Draws a white, anti-aliased chevron that points right, with round joins and caps. Its size and
 * stroke width come from dimension resources read when the view is created.
 */
package com.brarofen.ripple.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.brarofen.R;

/**
 * <polyline points="0,0 100,50 0,100" style="fill:none;stroke:white;stroke-width:10" />
 *
 */
public class Arrow extends View
{
    /**
     * These are pixel sizes and stay 0 until init reads the dimension resources.
     */
    private int           arrowWidth       = 0;
    private int           arrowHeight      = 0;
    private int           arrowStrokeWidth = 0;
    private Paint         paint            = new Paint();
    private Path          path             = new Path();

    public Arrow(Context context)
    {
        super(context);
        init(context);
    }

    public Arrow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public Arrow(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor calls this. The paint is set up once here and reused on every draw.
     */
    private void init(Context context)
    {
        arrowWidth = context.getResources().getDimensionPixelSize(R.dimen.arrow_width);
        arrowHeight = context.getResources().getDimensionPixelSize(R.dimen.arrow_height);
        arrowStrokeWidth = context.getResources().getDimensionPixelSize(R.dimen.arrow_stroke_width);

        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(arrowStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The path is reset and rebuilt on each draw instead of being allocated again.
        path.reset();
        // Every point is shifted by the stroke width on both axes, so the stroke and round caps
        // around the vertices stay inside the view. Example: width 20, height 30, stroke 4 gives
        // the points (4,4), (24,19) and (4,34). The middle y uses integer division of the height.
        path.moveTo(arrowStrokeWidth, arrowStrokeWidth);
        path.lineTo(arrowWidth + arrowStrokeWidth, arrowHeight / 2 + arrowStrokeWidth);
        path.lineTo(arrowStrokeWidth, arrowHeight + arrowStrokeWidth);
        canvas.drawPath(path, paint);
    }

}
