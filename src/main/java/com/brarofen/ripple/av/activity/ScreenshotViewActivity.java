/*
 * Full-screen pager over the screenshot URLs passed by start, with a row of page dots kept in step
 * with the selected page. The launch intent must carry a screenshot list and a thumbnail list of
 * the same length, or the activity finishes before any view is set up; the thumbnail list is
 * checked but the pages load only the full screenshot URLs. Each page is an AsyncImageView, or its
 * auto-rotating subclass when requested, and a tap on it closes the viewer.
 */
package com.brarofen.ripple.av.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brarofen.R;
import com.brarofen.image.view.AsyncImageView;
import com.brarofen.ripple.activity.swipe_back.SwipeBackActivity;
import com.brarofen.ripple.av.view.AutoRotateAsyncImageView;
import com.brarofen.ripple.av.view.PagePointsBox;

import java.util.ArrayList;
import java.util.List;


public class ScreenshotViewActivity extends SwipeBackActivity {

  private ViewPager gallery;
  private PagePointsBox pagePointsBox;
  private List<String> screenshots;
  private List<String> thumbs;
  private int index;
  private boolean autoRotate;

  /**
   * Static accessor giving code outside the class access to the private dot box.
   */
  public static PagePointsBox getPagePointsBox(ScreenshotViewActivity activity) {
    return activity.pagePointsBox;
  }

  public static void start(Activity activity, List<String> screenshot,
      List<String> screenshotThumb, int index, boolean autoRotate) {
    Intent intent = new Intent(activity, ScreenshotViewActivity.class);
    // Both lists are copied into new ArrayLists because the extra needs an ArrayList; a null list
    // makes the ArrayList constructor throw a NullPointerException.
    intent.putStringArrayListExtra("screenshot", new ArrayList<String>(screenshot));
    intent.putStringArrayListExtra("screenshot_thumb", new ArrayList<String>(screenshotThumb));
    intent.putExtra("screenshot_index", index);
    intent.putExtra("screenshot_auto_rotate", autoRotate);
    activity.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.aa_app_screenshot_view);

    Intent intent = getIntent();
    if (intent != null) {
      screenshots = intent.getStringArrayListExtra("screenshot");
      thumbs = intent.getStringArrayListExtra("screenshot_thumb");
      index = intent.getIntExtra("screenshot_index", 0);
      autoRotate = intent.getBooleanExtra("screenshot_auto_rotate", false);
      // Two empty lists pass this check and give a pager with zero pages.
      if (screenshots == null || thumbs == null || screenshots.size() != thumbs.size()) {
        finish();
        return;
      }
    } else {
      finish();
      return;
    }

    gallery = (ViewPager) findViewById(R.id.screenshot_gallery);
    pagePointsBox = (PagePointsBox) findViewById(R.id.page_points_box);
    // The dot count follows the screenshot count, one dot per page.
    pagePointsBox.setPageCount(screenshots.size());
    // The listener is attached before the adapter and the current item are set, so page changes
    // from then on move the dots.
    gallery.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        pagePointsBox.setCurrentPage(position);
      }
    });
    gallery.setAdapter(new ScreenshotPagerAdapter());
    gallery.setCurrentItem(index);

    Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
    // A freshly loaded animation has no start time, so the fade-in plays from the pager's first
    // drawn frame.
    gallery.setAnimation(fadeIn);
  }

  public class ScreenshotPagerAdapter extends PagerAdapter {

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      return createPageView(container, position);
    }

    @Override
    public int getCount() {
      return screenshots.size();
    }

    /**
     * A new view is built for every page each time the pager asks, and the adapter adds it to the
     * container itself, as PagerAdapter requires.
     */
    public AsyncImageView createPageView(ViewGroup container, int position) {
      AsyncImageView imageView;
      if (autoRotate) {
        imageView = new AutoRotateAsyncImageView(container.getContext());
      } else {
        imageView = new AsyncImageView(container.getContext());
      }
      imageView.setAdjustViewBounds(true);
      ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      imageView.setLayoutParams(layoutParams);
      imageView.loadImage(screenshots.get(position), R.color.bg_list_content);
      imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // A tap on the screenshot closes the viewer.
          finish();
        }
      });
      // The view is both added here and returned as the page key, which destroyItem and
      // isViewFromObject rely on.
      container.addView(imageView);
      return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Removes exactly the view that instantiateItem returned for this page.
      container.removeView((AsyncImageView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // The page key is the view itself, so identity comparison is enough.
      return view == object;
    }

  }
}
