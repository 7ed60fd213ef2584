/*
 * Shows new apps as an overlay list fragment that slides in when its view is built and removes
 * itself after sliding out. The hardware back key, the toolbar arrow and the close_apps view all
 * go through onBackPressed, which starts closeAppsAnimation. The end of the open animation sets
 * the expanded flag and the end of the close animation clears it. The close animation then also
 * removes the fragment from its fragment manager. A DataObservable observer registered on the list
 * presenter invalidates the item decorations whenever data arrives.
 */
package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brarofen.R;
import com.brarofen.ripple.adapter.decoration.AppsItemDecoration;
import com.brarofen.ripple.model.RippleApiDataList;
import com.brarofen.ripple.model.processor.AppsDataProcessor;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.model.Model;

import com.brarofen.nirvana.framework.network.page.DataList;
import common.DataObservable;

public class NewAppsFragment extends ListFragment {

  private View rootView;
  private boolean expanded = false;
  private View closeAppsView;
  private DataObservable.Observer dataObserver;


  public static Bundle createArguments() {
    // As in FeedFragment, createDataList ignores its url parameter and uses its own fixed
    // endpoint.
    return ListFragment.buildArguments("ripple://items", "http://service.example/api/v2/apps/allsections.proto");
  }

  public NewAppsFragment() {
    super();
    setArguments(createArguments());
    setOverlay(true);
  }


  @Override
  public boolean onBackPressed() {
    // Always returns true, so the back press is consumed here and the fragment is removed only
    // when the close animation ends.
    super.onBackPressed();
    closeAppsAnimation();
    return true;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.rip_fragment_new_apps;
  }

  @Override
  protected DataList<Model> createDataList(String url) {
    return new RippleApiDataList("http://service.example/api/v2/apps/allsections.proto", new AppsDataProcessor());
  }

  @Override
  protected CharSequence getTitle() {
    return getActivity().getString(R.string.discovery);
  }


  @Override
  protected RecyclerView.ItemDecoration createRecyclerHelper() {
    return new AppsItemDecoration();
  }

  private void openAppsAnimation() {
    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_apps_open);
    animation.setAnimationListener(new AnimationEndListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        // Expanded becomes true only when the open animation finishes, not when it starts.
        setExpanded(NewAppsFragment.this, true);
      }
    });
    rootView.startAnimation(animation);

    Animation alphaAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
    // Setting the duration after loading overrides whatever the resource defines, giving a 300 ms
    // fade.
    alphaAnimation.setDuration(300);
    closeAppsView.startAnimation(alphaAnimation);
  }

  private void closeAppsAnimation() {
    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_apps_close);
    animation.setAnimationListener(new AnimationEndListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        setExpanded(NewAppsFragment.this, false);
        // The fragment may no longer be added when the animation ends; commitAllowingStateLoss
        // lets the removal go through even after the state was saved.
        if (isAdded()) {
          getFragmentManager().beginTransaction().remove(NewAppsFragment.this)
              .commitAllowingStateLoss();
        }
      }
    });
    rootView.startAnimation(animation);

    Animation alphaAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.feed_fab_out);
    alphaAnimation.setAnimationListener(new AnimationEndListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        // The close view is hidden only after its fade finishes, so it stays visible while fading.
        closeAppsView.setVisibility(View.GONE);
      }
    });
    alphaAnimation.setDuration(300);
    closeAppsView.startAnimation(alphaAnimation);
  }

  @Override
  protected void initViews(View view, Bundle savedInstanceState) {
    super.initViews(view, savedInstanceState);

    // These calls need the inherited toolbar, which the parent's initViews must have set up.
    toolbar.setNavigationIcon(R.drawable.back_black);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Goes through onBackPressed so the arrow closes with the same animation as the back key.
        onBackPressed();
      }
    });
    toolbar.setTitle(R.string.discovery);
    toolbar.inflateMenu(R.menu.rip_search);
    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() != R.id.search) {
          return false;
        }
        NavigationManager nm =
            (NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
        // Only the search item is handled; any other menu id returns false.
        nm.navigateToSearch(getActivity(), 0);
        return true;
      }
    });

    dataObserver = new DataObservable.Observer() {
      @Override
      public void update(Object data) {
        // The sections' decoration follows the sections loaded.
        if (data != null && recyclerView != null) {
          recyclerView.invalidateItemDecorations();
        }
      }
    };
    // A call with null does nothing, because the observer ignores null data; it is made before the
    // observer is registered.
    dataObserver.update(null);
    listPresenter.addObserver(dataObserver);
    rootView = view.findViewById(R.id.root);
    closeAppsView = view.findViewById(R.id.close_apps);
    // rootView and closeAppsView are assigned before openAppsAnimation runs, since both animations
    // start on them.
    closeAppsView.setOnClickListener(closeAppsListener);
    openAppsAnimation();
  }

  /**
   * A field initializer, so the listener already exists when initViews attaches it.
   */
  private View.OnClickListener closeAppsListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      onBackPressed();
    }
  };

  /**
   * Empty start and repeat callbacks let each use override only onAnimationEnd.
   */
  private abstract static class AnimationEndListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
  }

  @Override
  protected void onDataListCreated(DataList pageLoader) {
    super.onDataListCreated(pageLoader);
    // dataObserver is created in initViews, so this relies on initViews having run before the data
    // list is created.
    dataObserver.setActive(true);
  }

  public static View getRootView(NewAppsFragment newAppsFragment) {
    return newAppsFragment.rootView;
  }

  public static boolean setExpanded(NewAppsFragment newAppsFragment, boolean expanded) {
    newAppsFragment.expanded = expanded;
    // Returns the value just set, not the previous one.
    return expanded;
  }

  public static View getCloseAppsView(NewAppsFragment newAppsFragment) {
    return newAppsFragment.closeAppsView;
  }

  public static boolean isExpanded(NewAppsFragment newAppsFragment) {
    return newAppsFragment.expanded;
  }
}
