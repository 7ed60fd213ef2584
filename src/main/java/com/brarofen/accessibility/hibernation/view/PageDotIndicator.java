/*
 * Draws a centered horizontal row of filled white dots, one per page, using the big radius for the
 * current page and the small radius for the others. setPageCount and setCurrentPage store a value
 * and schedule a redraw. onDraw uses the size from onMeasure and the dimensions loaded in init.
 */
package com.brarofen.accessibility.hibernation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brarofen.ripple_framework.accessibility.R;

public class PageDotIndicator extends View {

  private Paint paint;

  private int width;
  private int height;

  private int pageCount;
  private int currentPage;

  private int bigDotRadius;
  private int smallDotRadius;

  private int dotMargin;

  public PageDotIndicator(Context context) {
    super(context);

    init();
  }

  public PageDotIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);

    init();
  }

  private void init() {
    paint = new Paint();

    paint.setColor(Color.WHITE);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);

    bigDotRadius = getResources().getDimensionPixelSize(R.dimen.indicator_dot_big_radius);
    smallDotRadius = getResources().getDimensionPixelSize(R.dimen.indicator_dot_small_radius);

    dotMargin = getResources().getDimensionPixelSize(R.dimen.indicator_dot_margin);
  }

  public void setPageCount(int pageCount) {
    this.pageCount = pageCount;

    postInvalidate();
  }

  public void setCurrentPage(int currentPage) {
    this.currentPage = currentPage;

    postInvalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    width = getMeasuredWidth();
    height = getMeasuredHeight();
  }


  /**
   * 绘制指示圆点
   */
   @Override
   protected void onDraw(Canvas canvas) {
     super.onDraw(canvas);

     // Nothing is drawn when there are no pages or the current page is out of range.
     if (pageCount > 0 && currentPage >= 0 && currentPage < pageCount) {
       // Every slot is a big-dot diameter wide, so small dots keep the same spacing. For example,
       // width 100, big radius 5, margin 10 and 3 pages give left 25 and centers at 30, 50 and 70.
       // The division is integer before becoming float.
       float left = (width - bigDotRadius * 2 * pageCount - (pageCount - 1) * dotMargin) / 2;
       for (int i = 0; i < pageCount; i++) {
         int radius = smallDotRadius;
         if (i == currentPage) {
           radius = bigDotRadius;
         }

         canvas.drawCircle(left + (bigDotRadius * 2 + dotMargin) * i + bigDotRadius, height / 2,
             radius, paint);
       }
     }
   }
}
