/*
 * Shows a swipe-back panel of app categories as tabs over a view pager. onViewCreated finds the
 * views, wires the close controls, registers with the shared event bus and opens the swipe
 * container; loadApps then starts an AppListRequest. When its callback reports success, setupTabs
 * gives the pager an adapter fed by that data source and attaches the sliding tabs. Back press, or
 * a tap on the close button or tab strip, starts the container's close, and its onClosed callback
 * pops the fragment off the back stack. The page change listener records the selected tab, which
 * onEventMainThread uses when it scrolls the list.
 */
package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brarofen.R;
import com.brarofen.base.log.Log;
import com.brarofen.logv3.toolkit.LogViewPager;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.view.SwipeBackContainer;
import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.fragment.BaseFragment;
import com.brarofen.ripple_framework.view.ObservableRecyclerView;
import com.brarofen.ripple_framework.view.slidingtab.SlidingTabLayout;

import common.AppContainer;
import common.AppDataSource;
import common.AppListRequest;
import common.AppsPagerAdapter;
import common.CustomUrlHandler;
import com.brarofen.ripple_framework.util.DisplayUtil;
import com.brarofen.ripple_framework.util.ViewUtils;

public class AppsFragment extends BaseFragment implements CustomUrlHandler {

  /**
   * Converted from dp to pixels once, during class initialization, with the application instance.
   */
  private static final int TAB_HEIGHT = (int) DisplayUtil.dpToPx(RippleApplication.getInstance(), 52.0F);
  /**
   * Converted once at class initialization and passed to AppsPagerAdapter in setupTabs.
   */
  private static final int PAGE_OFFSET = (int) DisplayUtil.dpToPx(RippleApplication.getInstance(), 100.0F);

  private FrameLayout slidingTabContainer;
  private SlidingTabLayout slidingTabLayout;
  private SwipeBackContainer swipeContainer;
  private AppsPagerAdapter pagerAdapter;
  private LogViewPager viewPager;
  private View backgroundMask;
  private View closeAppsButton;
  private View background;
  private AppDataSource dataSource;
  private HomeScrollFragment homeScrollFragment;
  /**
   * Updated by pageChangeListener; it starts at 0, the first tab.
   */
  private int selectedPosition = 0;
  private ObservableRecyclerView recyclerView;
  private String listUrl = null;
  private boolean tabsReady = false;
  private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
  };
  /**
   * Set only in the success callback; until then onEventMainThread does not scroll.
   */
  private boolean dataLoaded = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return ViewUtils.inflate(container, R.layout.rip_fragment_apps);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    bindViews(view);
    bindClickListeners();
    // Paired with the unregister in onDestroyView, so the fragment receives events only while its
    // view exists.
    AppContainer.getInstance().getEventBus().register(this);
    // The panel starts opening before loading begins, so it appears while the list is still being
    // fetched.
    swipeContainer.open();
    loadApps();
  }

  @Override
  protected boolean shouldInterceptView(View view) {
    return false;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    AppContainer.getInstance().getEventBus().unregister(this);
  }

  @Override
  public boolean onBackPressed() {
    // Null only before onViewCreated has bound the views; in that case the back press is not
    // consumed.
    if (swipeContainer == null) {
      return false;
    }
    // Returns true at once; the pop happens later, when the close animation calls onClosed.
    swipeContainer.close();
    return true;
  }

  private void loadApps() {
    // A new data source is made for each load, and the callback below is the only place its result
    // is used.
    dataSource = new AppListRequest("http://api.example/api/v2/apps/index.proto");
    dataSource.setCallback(new AppDataSource.Callback() {
      @Override
      public void onLoaded() {
        // Set before setupTabs, so it stays true even when setupTabs returns early for a finishing
        // activity.
        dataLoaded = true;
        setupTabs();
      }

      @Override
      public void onError(Exception e) {
        // Failures are only logged: no tabs are built and the load is not retried.
        Log.d("AppsFragment", "apps not loaded: %s", e);
      }
    });
    // The callback is set before load starts, so a result that arrives during load still reaches
    // it.
    dataSource.load();
  }

  private void setupTabs() {
    // The callback can arrive after the activity is gone or finishing; building the pager then is
    // skipped.
    if (getActivity() == null || getActivity().isFinishing()) {
      return;
    }
    // Uses the child fragment manager, so the tab pages live inside this fragment and are removed
    // with it.
    pagerAdapter = new AppsPagerAdapter(getChildFragmentManager(), PAGE_OFFSET);
    pagerAdapter.setDataSource(dataSource);
    viewPager.setAdapter(pagerAdapter);
    slidingTabLayout.setColorState(getResources().getColorStateList(R.color.selector_sliding_tab));
    slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
      @Override
      public int getIndicatorColor(int position) {
        return getResources().getColor(R.color.explore_app_color_normal);
      }

      @Override
      public int getDividerColor(int position) {
        // Zero is the fully transparent color int, so no visible dividers are drawn.
        return 0;
      }
    });
    slidingTabLayout.setViewPager(viewPager);
    // Registered on the tab layout rather than directly on the pager; selection changes reach
    // pageChangeListener through it.
    slidingTabLayout.setOnPageChangeListener(pageChangeListener);
    schedulePagerLayout();
    tabsReady = true;
  }

  private void schedulePagerLayout() {
    // Posts a requestLayout 10 ms later, giving the pager a fresh layout pass after its adapter
    // and tabs were set up.
    viewPager.postDelayed(new Runnable() {
      @Override
      public void run() {
        viewPager.requestLayout();
      }
    }, 10);
  }

  private void bindViews(View rootView) {
    // Looked up through getView(), which during onViewCreated returns the same root that is passed
    // in as rootView.
    swipeContainer = (SwipeBackContainer) getView().findViewById(R.id.swipe);
    swipeContainer.setOnAnimListener(new SwipeBackContainer.OnAnimListener() {
      @Override
      public void onClosed() {
        // The fragment is popped only when the close animation reports that it ended.
        popBackStack();
      }
    });
    viewPager = (LogViewPager) rootView.findViewById(R.id.view_pager);
    backgroundMask = rootView.findViewById(R.id.background_mask);
    swipeContainer.setBackgroundView(backgroundMask);
    background = rootView.findViewById(R.id.background);
    slidingTabContainer = (FrameLayout) rootView.findViewById(R.id.sliding_tab_container);
    slidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tab);
    closeAppsButton = rootView.findViewById(R.id.close_apps);
  }

  private void bindClickListeners() {
    View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Both controls act exactly like the back button and start the close animation.
        onBackPressed();
      }
    };
    closeAppsButton.setOnClickListener(listener);
    slidingTabContainer.setOnClickListener(listener);
  }

  @Override
  public boolean onCustomUrl(String uri) {
    // Returns false for every uri.
    return false;
  }

  // Once the apps list has loaded, lines the home list up with the selected position.
  public void onEventMainThread(EventBusManager.Event data) {
    // Example: with selectedPosition 2 and a scroll offset of 5, the list scrolls by 2 - 5 = -3 on
    // the y axis. The offset is read again inside the posted runnable, so the value used can
    // differ from the one logged.
    if (data.type == EventBusManager.Type.APP_FRAGMENT_LOADED) {
      if (homeScrollFragment == null) {
        return;
      }
      // All three must hold: listUrl is set, it equals the event's object, and the list has
      // loaded. Because equals is called on listUrl, a null event object is simply not equal.
      if (listUrl != null && listUrl.equals(data.obj) && dataLoaded) {
        Log.d("AppsFragment", "onEventMainThread listUrl=%s  data.obj=%s diff=%s", listUrl, data.obj, selectedPosition - homeScrollFragment.getScrollOffset());
        recyclerView.post(new Runnable() {
          @Override
          public void run() {
            recyclerView.scrollBy(0, selectedPosition - homeScrollFragment.getScrollOffset());
          }
        });
      }
    }
  }

  private void popBackStack() {
    if (getActivity() == null) {
      return;
    }
    getActivity().getSupportFragmentManager().popBackStack();
  }

  /**
   * Although declared last, this is a field initializer, so it exists from construction and is
   * non-null when setupTabs registers it.
   */
  private ViewPager.SimpleOnPageChangeListener pageChangeListener =
      new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
          selectedPosition = position;
        }
      };

}
