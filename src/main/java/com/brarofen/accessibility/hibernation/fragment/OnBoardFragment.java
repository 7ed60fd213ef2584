package com.brarofen.accessibility.hibernation.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarofen.accessibility.hibernation.activity.BoosterActivityCallback;
import com.brarofen.accessibility.hibernation.view.PageDotIndicator;
import com.brarofen.ripple_framework.accessibility.R;

/**
 * Pages of tips on what the booster does; the start button leaves them for the booster screen.
 */
public class OnBoardFragment extends Fragment {

  private BoosterActivityCallback callback;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof BoosterActivityCallback) {
      callback = (BoosterActivityCallback) activity;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    callback = null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_hibernation_onboard, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    final String[] titles = getResources().getStringArray(R.array.hibernation_onboard_tips_title);
    final String[] contents = getResources().getStringArray(R.array.hibernation_onboard_tips_content);

    final PageDotIndicator indicator = (PageDotIndicator) view.findViewById(R.id.onboard_indicator);
    indicator.setPageCount(titles.length);
    indicator.setCurrentPage(0);

    ViewPager pager = (ViewPager) view.findViewById(R.id.onboard_tips);
    pager.setAdapter(new PagerAdapter() {
      @Override
      public int getCount() {
        return titles.length;
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
        return view == object;
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(container.getContext())
            .inflate(R.layout.view_hibernation_onboard_tip, container, false);
        ((TextView) page.findViewById(R.id.title)).setText(titles[position]);
        ((TextView) page.findViewById(R.id.text)).setText(contents[position]);
        container.addView(page);
        return page;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
      }
    });
    pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        indicator.setCurrentPage(position);
      }
    });

    view.findViewById(R.id.onboard_start).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The tips leave the back stack, so the booster screen is the one back closes.
        getFragmentManager().popBackStack();
        if (callback != null) {
          callback.showBoost();
        }
      }
    });
  }
}
