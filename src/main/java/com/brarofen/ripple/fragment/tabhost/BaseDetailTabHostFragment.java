/*
 * Drives a collapsible header on detail tab pages. After the activity is created it finds the
 * header and scroll containers, waits for the header's first non-zero height to set the scroll
 * range, and moves the header as the content scrolls. It then calls the subclass's onContentReady
 * on the main thread.
 */
package com.brarofen.ripple.fragment.tabhost;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.brarofen.R;
import com.brarofen.ripple.view.ScrollDownLayout;

@Deprecated
public abstract class BaseDetailTabHostFragment extends TabHostFragment {

  /**
   * Both containers are set in onActivityCreated and are null before it.
   */
  public FrameLayout headerContainer;
  public ScrollDownLayout scrollContainer;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    headerContainer = (FrameLayout) getContentView().findViewById(R.id.header_container);
    scrollContainer = (ScrollDownLayout) getContentView().findViewById(R.id.scroll_container);
    // A listener is added only while the observer is alive.
    if (scrollContainer.getViewTreeObserver() != null
        && scrollContainer.getViewTreeObserver().isAlive()) {
      scrollContainer.getViewTreeObserver().addOnGlobalLayoutListener(
          new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              // Once the header is laid out, the content may scroll over its height.
              if (headerContainer.getHeight() > 0) {
                // The listener is removed after the first non-zero height, so the range is set
                // once; passes with a zero height keep waiting.
                scrollContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                expandScroll(headerContainer.getHeight());
              }
            }
          });
    }
    ScrollDownLayout.OnScrollChangedListener listener = new ScrollDownLayout.OnScrollChangedListener() {
      @Override
      public void onScrollChanged(float offset) {
        updateHeaderTranslation(offset);
      }
    };
    scrollContainer.setOnScrollChangedListener(listener);
    // Runs after both listeners are attached.
    runWhenReady();
  }

  /**
   * Calls dispatchContentReady directly, with no activity or thread check.
   */
  public static void notifyReady(BaseDetailTabHostFragment fragment) {
    fragment.dispatchContentReady();
  }

  public void expandScroll(int headerScrollHeight) {
    // The header's height becomes the scroll range, and the layout is then enabled and opened.
    scrollContainer.setMaxOffset(headerScrollHeight);
    scrollContainer.setEnable(true);
    scrollContainer.setToOpen();
  }

  // Moves the header according to the scroll progress.
  public void updateHeaderTranslation(float offset) {
    int headerScrollHeight = scrollContainer.getMaxOffset();
    // With a 300-pixel range, offset 1 gives translation 0, offset 0.5 gives -150, and offset 0
    // gives -300.
    ViewCompat.setTranslationY(headerContainer, (offset - 1) * headerScrollHeight);
  }

  protected final void runWhenReady() {
    Activity activity = getActivity();
    // With no activity, or one that is finishing, onContentReady is not called.
    if (activity == null || activity.isFinishing()) {
      return;
    }
    // Off the main thread the call is posted to the UI thread; on it, the call runs at once.
    if (Looper.getMainLooper() != Looper.myLooper()) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          dispatchContentReady();
        }
      });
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
