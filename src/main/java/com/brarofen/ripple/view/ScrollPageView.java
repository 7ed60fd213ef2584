/*
 * A frame that holds a ViewPager and a PageIndicator, found by id after inflation, together with
 * an abstract adapter that supplies the pages. setScrollPageAdapter gives the adapter references
 * to this view and to the indicator, and registers it as both the pager adapter and the page
 * listener. It must therefore run after inflation and before setData, which uses those references.
 * The adapter inflates one page per item by layout id and reuses pages released in destroyItem
 * through a recycler keyed by that id. It reports primary-page and selection changes through hooks
 * that subclasses can override.
 */
package com.brarofen.ripple.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brarofen.R;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.ui.util.RecycleHelper;
import com.brarofen.nirvana.framework.ui.util.ViewTagUtils;
import com.brarofen.ripple_framework.util.ViewUtils;

import java.util.List;

public class ScrollPageView extends FrameLayout {

  private ViewPager viewPager;
  private PageIndicator pageIndicator;

  public ScrollPageView(Context context) {
    this(context, null);
  }

  public ScrollPageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    viewPager = (ViewPager) findViewById(R.id.view_pager);
    pageIndicator = (PageIndicator) findViewById(R.id.indicator);
  }

  public void setScrollPageAdapter(ScrollPageAdapter scrollPageAdapter) {
    // The adapter's private fields can be assigned here because the adapter is a nested class of
    // this view.
    scrollPageAdapter.scrollPageView = this;
    scrollPageAdapter.pageIndicator = pageIndicator;
    viewPager.setAdapter(scrollPageAdapter);
    viewPager.setOnPageChangeListener(scrollPageAdapter);
  }

  public void scrollToNextPage() {
    int position = viewPager.getCurrentItem();
    // At the last page this does nothing; the move is animated otherwise.
    if (position < viewPager.getAdapter().getCount() - 1) {
      viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }
  }

  public void scrollToPreviousPage() {
    int position = viewPager.getCurrentItem();
    if (position > 0) {
      viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    }
  }

  /**
   * True between onAttachedToWindow and onDetachedFromWindow.
   */
  private boolean isAttach;

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    isAttach = true;
  }

  @Override
  protected void onDetachedFromWindow() {
    isAttach = false;
    super.onDetachedFromWindow();
  }

  private View getCurrentView() {
    // The cast requires an adapter installed through setScrollPageAdapter.
    return ((ScrollPageAdapter<?>) viewPager.getAdapter()).getCurrentView();
  }

  @Override
  public String toString() {
    // The identity hash in hex lets different instances be told apart in logs.
    return Integer.toHexString(System.identityHashCode(this));
  }

  public static abstract class ScrollPageAdapter<T> extends PagerAdapter implements
      ViewPager.OnPageChangeListener {
    private List<T> data;
    private ScrollPageView scrollPageView;
    private PageIndicator pageIndicator;
    private RecycleHelper<View> recycleHelper = new RecycleHelper<View>();
    private View currentView;
    private View lastView;

    public void setData(List<T> data) {
      // The indicator shows only for two or more items. Null or empty data hides it and leaves the
      // current data and pages unchanged.
      pageIndicator.setVisibility((data != null && data.size() > 1) ? View.VISIBLE : View.GONE);
      if (!CollectionUtils.isEmpty(data)) {
        pageIndicator.init(data.size());
        this.data = data;
        notifyDataSetChanged();
        if (scrollPageView.viewPager.getCurrentItem() != 0) {
          // The pager reports the move back to the first page through onPageSelected.
          scrollPageView.viewPager.setCurrentItem(0, false);
        } else {
          // When the pager is already on page 0 it does not report a selection, so the hook is
          // called directly. This brings the indicator and subclasses up to date with the new
          // data.
          onPageSelected(0);
        }
      }
    }

    protected abstract void bindChildView(View view, int position, T model);

    protected abstract int getLayoutResId(T model);

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public int getCount() {
      return data != null ? data.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
      // Returning POSITION_NONE makes the pager destroy and recreate every page on
      // notifyDataSetChanged, so new data rebinds all visible pages.
      return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      T model = data.get(position);
      int childLayoutResId = getLayoutResId(model);
      // A recycled page with the same layout is reused when one is available; otherwise a new one
      // is inflated. bindChildView runs in both cases, so subclasses must fully rebind a reused
      // view.
      View pageView = recycleHelper.get(childLayoutResId);
      if (pageView == null) {
        pageView = ViewUtils.inflate(container, childLayoutResId);
      }
      container.addView(pageView);
      bindChildView(pageView, position, model);
      return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // The view is filed under the layout id read from its tag. This id must match the one used
      // in instantiateItem, or the view is never reused for that layout.
      int childLayoutResId = ViewTagUtils.getLayoutId(((View) object));
      recycleHelper.put(childLayoutResId, (View) object);
      container.removeView(((View) object));
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
      super.setPrimaryItem(container, position, object);
      View view = ((View) object);
      // The pager calls setPrimaryItem many times, so the view is compared first.
      // onPrimaryViewChanged then runs only on a real change, and lastView keeps the previous
      // primary page.
      if (view != currentView) {
        if (currentView != null) {
          lastView = currentView;
        }
        currentView = view;
        onPrimaryViewChanged();
      }

    }

    protected void onPrimaryViewChanged() {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int index) {
      pageIndicator.refresh(index);
      onPageSelected(index, data.get(index));
    }

    protected View getCurrentView() {
      return currentView;
    }

    protected View getLastView() {
      return lastView;
    }

    protected void onPageSelected(int index, T model) {
    }

    protected ScrollPageView getScrollPageView() {
      return scrollPageView;
    }
  }

}
