/*
 * Shows a centered horizontal row of dot images, one per page, of which one is in the selected
 * state. init rebuilds all the dots and selects the first. refresh moves the selection and uses
 * lastPageIndex to remember which dot to deselect, so each change touches only two children.
 */
package com.brarofen.ripple.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brarofen.R;

/**
 * 页面索引指示器。
 */
public class PageIndicator extends LinearLayout {

  /**
   * Index of the dot that is currently selected; init resets it to 0 so that it matches the dot it
   * selects.
   */
  private int lastPageIndex = 0;

  public PageIndicator(Context context) {
    super(context);
    initAttribute();
  }

  public PageIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttribute();
  }

  @TargetApi(11)
  public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initAttribute();
  }

  /**
   * 初始化配置
   */
  private void initAttribute() {
    setGravity(Gravity.CENTER);
    setOrientation(LinearLayout.HORIZONTAL);
  }

  /**
   * 根据页面的个数initial指示器点item
   * 
   * @param itemCount
   *          页面个数
   */
  public void init(int itemCount) {
    lastPageIndex = 0;
    // Earlier dots are removed so that calling init again with a new count does not append to the
    // old row.
    removeAllViews();

    int pointSize = getResources().getDimensionPixelSize(R.dimen.page_indicator_size);
    int pointsMargin = getResources().getDimensionPixelSize(R.dimen.page_indicator_margin);
    LayoutParams layoutParams = new LayoutParams(pointSize, pointSize);
    // One LayoutParams object is shared by every dot. Only a left margin is set, so the first dot
    // also has a gap before it.
    layoutParams.setMargins(pointsMargin, 0, 0, 0);
    for (int i = 0; i < itemCount; i++) {
      ImageView imageView = new ImageView(getContext());
      imageView.setImageResource(R.drawable.selector_page_indicator);
      addView(imageView, layoutParams);
    }
    // This selects dot 0, which matches the lastPageIndex reset above.
    getChildAt(0).setSelected(true);
  }

  /**
   * 更新指示器，高亮显示当前的item
   * 
   * @param pageIndex
   *          当前页面索引
   */
  public void refresh(int pageIndex) {
    // Passing the current index again does nothing. For example, going from 0 to 2 selects child
    // 2, deselects child 0 and stores 2. pageIndex must be below the count given to init.
    if (pageIndex != lastPageIndex) {
      getChildAt(pageIndex).setSelected(true);
      getChildAt(lastPageIndex).setSelected(false);
      lastPageIndex = pageIndex;
    }
  }
}
