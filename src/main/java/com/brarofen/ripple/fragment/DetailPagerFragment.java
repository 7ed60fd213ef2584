package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarofen.R;
import com.brarofen.logv3.toolkit.LogViewPager;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.view.SwipeBackContainer;
import com.brarofen.ripple_framework.fragment.BaseFragment;
import com.brarofen.ripple_framework.model.DetailInfo;
import com.brarofen.ripple_framework.model.Model;

import common.DensityUtils;
import common.DetailHost;
import common.DetailPageChangeListener;
import common.DetailPagerAdapter;
import common.ModelPagerHost;
import common.PagerAnimListener;

public class DetailPagerFragment extends BaseFragment implements ModelPagerHost {

  private DetailInfo detailInfo;
  private View foreground;
  private View background;
  private SwipeBackContainer swipeContainer;
  private LogViewPager viewPager;
  private DetailPagerAdapter pagerAdapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.rip_detail_fragment, null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    loadDetailInfo();
    // An invalid DetailInfo ends the page before any view is bound, so swipeContainer stays null
    // and onBackPressed returns false.
    if (!detailInfo.isValid()) {
      getActivity().getSupportFragmentManager().popBackStack();
      return;
    }
    background = view.findViewById(R.id.background);
    foreground = view.findViewById(R.id.foreground);
    swipeContainer = (SwipeBackContainer) getView().findViewById(R.id.swipe);
    swipeContainer.setBackgroundView(background);
    swipeContainer.setOnAnimListener(new PagerAnimListener(this));
    // The model at the current position decides how the container opens: feeds start pushed 80 dp
    // down and open from the header offset.
    Model firstModel = (Model) detailInfo.getModels().get(detailInfo.getCurrentPosition());
    switch (firstModel.getType()) {
      case FEED:
        int headerOffset = (int) DensityUtils.dpToPx(RippleApplication.getInstance(), 80.0F);
        foreground.setY(headerOffset);
        swipeContainer.open(detailInfo.getHeaderOffset());
        break;
      default:
        swipeContainer.open();
        break;
    }
  }

  private void loadDetailInfo() {
    detailInfo = DetailInfo.from((DetailHost) getActivity(), getArguments());
  }

  private void popBackStackIfAdded() {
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
    swipeContainer.close();
    return true;
  }

  private void initPager() {
    viewPager = (LogViewPager) getView().findViewById(R.id.view_pager);
    viewPager.setOnPageChangeListener(new DetailPageChangeListener(this));
    pagerAdapter = new DetailPagerAdapter(this, getChildFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    // The root view takes focus in touch mode so it can receive key events.
    getView().setFocusableInTouchMode(true);
    getView().requestFocus();
    pagerAdapter.setModels(detailInfo.getModels());
    pagerAdapter.notifyDataSetChanged();
    // Models are set and the adapter notified before the current item is chosen, so the index
    // exists in the pager.
    viewPager.setCurrentItem(detailInfo.getCurrentPosition());
    setSwipeEnabledForPosition(detailInfo.getCurrentPosition());
  }

  @Override
  public Fragment getItem(int position) {
    // Only FEED and APP models get a fragment, so other types return null, and setPositionArgument
    // then fails on getArguments.
    Model model = (Model) detailInfo.getModels().get(position);
    BaseFragment fragment = null;
    switch (model.getType()) {
      case FEED:
        fragment = new FeedDetailFragment();
        break;
      case APP:
        fragment = new AppDetailFragment();
        break;
      default:
        break;
    }
    setPositionArgument(fragment, position);
    return fragment;
  }

  /**
   * The position is kept in the arguments, so getModelForFragment can map a recreated fragment
   * back to its model.
   */
  public void setPositionArgument(Fragment fragment, int position) {
    Bundle arguments = fragment.getArguments();
    if (arguments == null) {
      arguments = new Bundle();
      fragment.setArguments(arguments);
    }
    arguments.putInt("position", position);
  }

  @Override
  public Model getModelForFragment(Fragment fragment) {
    // The position is read before the validity check, so the fragment must already carry arguments
    // from setPositionArgument.
    int position = fragment.getArguments().getInt("position");
    if (detailInfo == null || !detailInfo.isValid()) {
      return null;
    }
    return (Model) detailInfo.getModels().get(position);
  }

  /**
   * Feed pages allow swipe-back and app pages block it; other types leave the previous setting in
   * place.
   */
  private void setSwipeEnabledForPosition(int position) {
    Model model = (Model) detailInfo.getModels().get(position);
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
