/*
 * Hosts a swipe-back detail view that pages through a list of models. onViewCreated reads a
 * DetailInfo, holding the models and the current position, from the activity and the arguments; it
 * pops itself if that info is invalid, and otherwise opens the swipe container. The pager is built
 * only when the open animation finishes. The adapter calls back through IDetailPageHost:
 * createPage makes a FeedDetailFragment for FEED models, and putModel records the page position,
 * which fetchModel later uses to find the model. Each page change writes the position back into
 * detailInfo and turns swiping on for FEED pages and off for APP pages.
 */
package com.brarofen.ripple_framework.ripple.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarofen.logv3.toolkit.LogViewPager;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.fragment.BaseFragment;
import com.brarofen.ripple_framework.fragment.IDetailPageHost;
import com.brarofen.ripple_framework.model.DetailInfo;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleListHolder;
import com.brarofen.ripple_framework.util.DisplayUtil;
import com.brarofen.ripple_framework.view.RippleSwipeBackContainer;

public class DetailPagerFragment extends BaseFragment implements IDetailPageHost {

  protected DetailInfo detailInfo;
  private View foreground;
  private View background;
  private RippleSwipeBackContainer swipeContainer;
  protected LogViewPager pager;
  protected DetailPagerAdapter pagerAdapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with no parent, so the layout_* attributes on the layout's root view are not
    // applied.
    return inflater.inflate(R.layout.rip_detail_fragment, null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Must run first, because everything below reads detailInfo.
    loadDetailInfo();
    if (!detailInfo.isValid()) {
      // Returns before swipeContainer is set, so onBackPressed then returns false.
      getActivity().getSupportFragmentManager().popBackStack();
      return;
    }
    background = view.findViewById(R.id.background);
    foreground = view.findViewById(R.id.foreground);
    swipeContainer = (RippleSwipeBackContainer) getView().findViewById(R.id.swipe);
    swipeContainer.setBackgroundView(background);
    swipeContainer.setOnAnimListener(new RippleSwipeBackContainer.OnAnimListenerAdapter() {
      @Override
      public void onOpenAnimFinish() {
        // The pager and its pages are created only after the open animation, not during
        // onViewCreated.
        initPager();
      }

      @Override
      public void onOutAnimFinish() {
        // The pop happens when the close animation ends; popBackStackIfAdded skips it if the
        // fragment was already removed.
        popBackStackIfAdded();
      }
    });
    // The model at the starting position decides how the panel opens.
    Model firstModel = detailInfo.models().get(detailInfo.position());
    switch (firstModel.getType()) {
      case FEED:
        int headerOffset = (int) DisplayUtil.dpToPx(getActivity(), 80.0F);
        // Example: on a screen where 80dp is 240 px, the foreground starts 240 px down, and with
        // no anchor the panel opens from y 240.
        foreground.setY(headerOffset);
        // Opens from the clicked card's place when there is one.
        swipeContainer.open(detailInfo.getAnchor() != null ? detailInfo.getAnchor().top : headerOffset);
        break;
      default:
        swipeContainer.open();
        break;
    }
  }

  private void loadDetailInfo() {
    // The activity must implement RippleListHolder, or this cast throws.
    detailInfo = DetailInfo.readFrom((RippleListHolder) getActivity(), getArguments());
  }

  private void popBackStackIfAdded() {
    // Guards the delayed callback, since the animation can end after the fragment has lost its
    // activity or been removed.
    if (getActivity() == null || !isAdded()) {
      return;
    }
    getActivity().getSupportFragmentManager().popBackStack();
  }

  @Override
  protected boolean shouldInterceptView(View view) {
    return false;
  }

  @Override
  public boolean onBackPressed() {
    if (swipeContainer == null) {
      return false;
    }
    // Returns true at once; the pop follows in onOutAnimFinish.
    swipeContainer.close();
    return true;
  }

  private void initPager() {
    pager = (LogViewPager) getView().findViewById(R.id.view_pager);
    // Every page change goes through pageSelected.
    pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        pageSelected(position);
      }
    });
    // This fragment is the adapter's host, so the adapter gets its pages from createPage below.
    pagerAdapter = new DetailPagerAdapter(this, getChildFragmentManager());
    pager.setAdapter(pagerAdapter);
    getView().setFocusableInTouchMode(true);
    // The root view takes focus once the pager is ready.
    getView().requestFocus();
    fillAdapter();
  }

  protected void fillAdapter() {
    pagerAdapter.setData(detailInfo.models());
    pagerAdapter.notifyDataSetChanged();
    pager.setCurrentItem(detailInfo.position());
    // ViewPager does not fire onPageSelected when the item is already current (for example,
    // position 0 on a fresh pager), so pageSelected is called directly to apply the swipe state
    // for the first page.
    pageSelected(detailInfo.position());
  }

  protected void pageSelected(int position) {
    // Keeps detailInfo's position in step with the pager, so it always holds the page last
    // selected.
    detailInfo.setPosition(position);
    setSwipeEnabledForPosition(position);
  }

  @Override
  public Fragment createPage(int position) {
    // Only FEED models get a fragment here (an app gives its own pages for the others), so other
    // types return null, and putModel then fails on getArguments.
    Model model = detailInfo.models().get(position);
    BaseFragment fragment = null;
    switch (model.getType()) {
      case FEED:
        fragment = new FeedDetailFragment();
        break;
      default:
        break;
    }
    putModel(fragment, position);
    return fragment;
  }

  /**
   * The position is kept in the arguments, so fetchModel can map a recreated fragment back to its
   * model.
   */
  @Override
  public void putModel(Fragment fragment, int position) {
    // Arguments the fragment already has are kept; only the position key is added or replaced.
    Bundle arguments = fragment.getArguments();
    if (arguments == null) {
      arguments = new Bundle();
      fragment.setArguments(arguments);
    }
    arguments.putInt(EXTRA_POSITION, position);
  }

  @Override
  public Model fetchModel(Fragment fragment) {
    // Requires the fragment to have arguments, as putModel sets them; the position is read before
    // the validity check.
    int position = fragment.getArguments().getInt(EXTRA_POSITION);
    // Returns null instead of a model while detailInfo is missing or invalid.
    if (detailInfo == null || !detailInfo.isValid()) {
      return null;
    }
    return detailInfo.models().get(position);
  }

  private void setSwipeEnabledForPosition(int position) {
    Model model = detailInfo.models().get(position);
    // Example: paging from FEED to APP to a page of a third type leaves swiping off, because other
    // types keep the last setting.
    switch (model.getType()) {
      case FEED:
        swipeContainer.setEnabled(true);
        break;
      case APP:
        swipeContainer.setEnabled(false);
        break;
      default:
        break;
    }
  }

}
