/*
 * Shows a pager of detail pages for feed and app entries. fillAdapter loads the models, moves to
 * the starting position and runs the page-selected handling for it. createPage builds a feed or
 * app detail fragment by model type. Selecting an APP page records a visit and shows the detail
 * tip once. The tip helper is bound to the activity content view in onViewCreated and cleared in
 * onDestroyView.
 */
package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.brarofen.R;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.animation.TipsHelper;
import com.brarofen.ripple.preference.CommonPref;
import com.brarofen.ripple_framework.ripple.fragment.DetailPagerFragment;

public class RippleDetailPagerFragment extends DetailPagerFragment {
  private TipsHelper tipsHelper;
  private CommonPref commonPref;

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    commonPref = RippleApplication.getInstance().getCommonPref();
    // Bound to the activity's content view, so the tip can overlay the whole screen and not only
    // this fragment.
    tipsHelper = new TipsHelper((ViewGroup) getActivity().findViewById(android.R.id.content));
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    tipsHelper.clear();
  }

  private void showTips(final String title) {
    // Once the tip has been shown, later app pages only dismiss a tip that is still visible.
    if (commonPref.isDetailTipsShown()) {
      tipsHelper.dismissTipsView(true, true);
    } else {
      // The flag is set before the delayed post, so quick page switches never schedule a second
      // tip.
      commonPref.setDetailTipsShown(true);
      // The tip appears after 1000 ms; the isAdded check drops it if the fragment was detached
      // meanwhile.
      getView().postDelayed(new Runnable() {
        @Override
        public void run() {
          if (isAdded()) {
            tipsHelper.showTips(getView(), getString(R.string.apps_detail_tips, title),
                TipsHelper.Direction.Bottom, null, false);
          }
        }
      }, 1000);
    }
  }

  @Override
  protected void fillAdapter() {
    pagerAdapter.setData(detailInfo.models());
    pagerAdapter.notifyDataSetChanged();
    pager.setCurrentItem(detailInfo.position());
    // Called directly so the starting page gets the same visit and tip handling as a page reached
    // by swiping.
    pageSelected(detailInfo.position());
  }

  public Fragment createPage(int position) {
    Fragment fragment = null;
    switch (detailInfo.models().get(position).getType()) {
    case FEED:
      fragment = new RippleFeedDetailFragment();
      break;
    case APP:
      fragment = new AppDetailFragment();
      break;
    default:
      break;
    }
    putModel(fragment, position);
    return fragment;
  }

  @Override
  protected void pageSelected(int position) {
    super.pageSelected(position);
    switch (detailInfo.models().get(position).getType()) {
    case APP:
      // Records a visit to the app's package before the tip step.
      RippleApplication.getInstance().getFollowManager().visit(detailInfo.models().get(position).getPackageName());
      showTips(detailInfo.models().get(position).getTitle());
      break;
    }
  }
}
