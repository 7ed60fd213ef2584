/*
 * Gives a TabFragment the same collapsible header. The containers are found in onViewCreated, and
 * onActivityCreated hands layout, scroll and ready handling to DetailLayoutListener,
 * DetailScrollListener and DetailReadyRunnable, each built with this fragment. Subclasses supply
 * onContentReady.
 */
package com.brarofen.ripple.fragment.tabhost;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.brarofen.R;
import com.brarofen.ripple.view.ScrollDownLayout;
import com.brarofen.ripple_framework.fragment.TabFragment;

import common.DetailLayoutListener;
import common.DetailReadyRunnable;
import common.DetailScrollListener;

@Deprecated
public abstract class BaseDetailTabHostFragment2 extends TabFragment {

  public FrameLayout headerContainer;
  protected ScrollDownLayout scrollContainer;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // They are looked up here so onActivityCreated, which runs later, can use them.
    headerContainer = (FrameLayout) view.findViewById(R.id.header_container);
    scrollContainer = (ScrollDownLayout) view.findViewById(R.id.scroll_container);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (scrollContainer.getViewTreeObserver() != null
        && scrollContainer.getViewTreeObserver().isAlive()) {
      // A listener is added only while the observer is alive.
      scrollContainer.getViewTreeObserver().addOnGlobalLayoutListener(new DetailLayoutListener(this));
    }
    DetailScrollListener listener = new DetailScrollListener(this);
    scrollContainer.setOnScrollChangedListener(listener);
    // Runs after the scroll listener is set.
    runWhenReady();
  }

  /**
   * Calls dispatchContentReady directly, with no activity or thread check.
   */
  public static void notifyReady(BaseDetailTabHostFragment2 fragment) {
    fragment.dispatchContentReady();
  }

  public void expandScroll(int headerScrollHeight) {
    scrollContainer.setMaxOffset(headerScrollHeight);
    scrollContainer.setEnable(true);
    scrollContainer.setToOpen();
  }

  // Moves the header according to the scroll progress.
  public void updateHeaderTranslation(float offset) {
    int headerScrollHeight = scrollContainer.getMaxOffset();
    // With a 200-pixel range, offset 0.25 gives translation -150 and offset 1 gives 0.
    ViewCompat.setTranslationY(headerContainer, (offset - 1) * headerScrollHeight);
  }

  protected final void runWhenReady() {
    Activity activity = getActivity();
    // With no activity, or one that is finishing, onContentReady is not called.
    if (activity == null || activity.isFinishing()) {
      return;
    }
    if (Looper.getMainLooper() != Looper.myLooper()) {
      // Off the main thread the work is posted to the UI thread; on it, dispatch runs at once.
      activity.runOnUiThread(new DetailReadyRunnable(this));
    } else {
      dispatchContentReady();
    }
  }

  public abstract void onContentReady();

  private boolean canDispatch() {
    // Always true, so every dispatch reaches onContentReady.
    return true;
  }

  private void dispatchContentReady() {
    if (!canDispatch()) {
      return;
    }
    onContentReady();
  }
}
