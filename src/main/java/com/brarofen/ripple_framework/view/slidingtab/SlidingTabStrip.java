/*
 * A horizontal row of tab views that paints a bar along its bottom edge under the selected tab and
 * a vertical line after every tab but the last. The pager's position and fractional offset arrive
 * through onViewPagerPageChanged and are kept in two fields that onDraw reads. Each setter calls
 * invalidate, so the next draw picks up the new state. Colours come from a custom colorizer when
 * one is set, or else from the inner colorizer, whose arrays are cycled by position; setting plain
 * colours clears the custom one.
 */
package com.brarofen.ripple_framework.view.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab views inside a {@link SlidingTabLayout}; it draws the selected tab's indicator
 * under it (sliding with the pager) and a divider after each tab.
 */
public class SlidingTabStrip extends LinearLayout {

  private static final int DEFAULT_INDICATOR_COLOR = 0xff33b5e5;
  private static final int DEFAULT_DIVIDER_COLOR = 0x20000000;
  private static final int INDICATOR_THICKNESS_DP = 3;
  private static final int DIVIDER_THICKNESS_DP = 1;
  /**
   * Fraction of the strip's height that a divider spans, centred vertically.
   */
  private static final float DIVIDER_HEIGHT = 0.5f;

  private final Paint indicatorPaint = new Paint();
  private final Paint dividerPaint = new Paint();
  /**
   * Pixel height of the bar, computed once from the density: 3 dp at density 2.0 gives 6 px.
   */
  private final int indicatorThickness;

  private SlidingTabLayout.TabColorizer customTabColorizer;
  private final SimpleTabColorizer defaultTabColorizer = new SimpleTabColorizer();

  private int selectedPosition;
  private float selectionOffset;

  public SlidingTabStrip(Context context) {
    super(context);
    // A ViewGroup skips onDraw by default, so without this neither the bar nor the dividers would
    // appear.
    setWillNotDraw(false);
    float density = getResources().getDisplayMetrics().density;
    indicatorThickness = (int) (INDICATOR_THICKNESS_DP * density);
    dividerPaint.setStrokeWidth((int) (DIVIDER_THICKNESS_DP * density));
    // Gives the default colorizer non-empty arrays before the first draw, so its modulo lookups
    // have something to index.
    defaultTabColorizer.setIndicatorColors(DEFAULT_INDICATOR_COLOR);
    defaultTabColorizer.setDividerColors(DEFAULT_DIVIDER_COLOR);
  }

  void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
    this.customTabColorizer = customTabColorizer;
    invalidate();
  }

  void setSelectedIndicatorColors(int... colors) {
    // A custom colorizer gives way to plain colours.
    customTabColorizer = null;
    defaultTabColorizer.setIndicatorColors(colors);
    invalidate();
  }

  void setDividerColors(int... colors) {
    customTabColorizer = null;
    defaultTabColorizer.setDividerColors(colors);
    invalidate();
  }

  void onViewPagerPageChanged(int position, float positionOffset) {
    selectedPosition = position;
    selectionOffset = positionOffset;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    final int height = getHeight();
    final int childCount = getChildCount();
    final SlidingTabLayout.TabColorizer tabColorizer =
        customTabColorizer != null ? customTabColorizer : defaultTabColorizer;

    if (childCount > 0) {
      // selectedPosition is used as a child index unchecked, so it must lie within 0 to childCount
      // - 1.
      View selectedTitle = getChildAt(selectedPosition);
      int left = selectedTitle.getLeft();
      int right = selectedTitle.getRight();
      int color = tabColorizer.getIndicatorColor(selectedPosition);

      // Mid-swipe the indicator spans between this tab and the next, in proportion to the offset.
      if (selectionOffset > 0f && selectedPosition < childCount - 1) {
        View nextTitle = getChildAt(selectedPosition + 1);
        // A linear blend of the two tabs' edges: at offset 0.25, a current left of 0 and a next
        // left of 200 give 0.25 * 200 + 0.75 * 0 = 50.
        left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
        right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
      }
      indicatorPaint.setColor(color);
      canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
    }

    // A 48 px strip gives a 24 px divider starting at 12 px, leaving equal gaps above and below.
    int dividerHeightPx = (int) (DIVIDER_HEIGHT * height);
    int separatorTop = (height - dividerHeightPx) / 2;
    // Stops one short, so no line follows the last tab; with zero or one child nothing is drawn.
    for (int i = 0; i < childCount - 1; i++) {
      View child = getChildAt(i);
      dividerPaint.setColor(tabColorizer.getDividerColor(i));
      canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
          separatorTop + dividerHeightPx, dividerPaint);
    }
  }

  private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
    private int[] indicatorColors;
    private int[] dividerColors;

    @Override
    public final int getIndicatorColor(int position) {
      // Colours repeat by position: with two colours, position 3 gets index 3 % 2 = 1.
      return indicatorColors[position % indicatorColors.length];
    }

    @Override
    public final int getDividerColor(int position) {
      return dividerColors[position % dividerColors.length];
    }

    void setIndicatorColors(int... colors) {
      indicatorColors = colors;
    }

    void setDividerColors(int... colors) {
      dividerColors = colors;
    }
  }
}
