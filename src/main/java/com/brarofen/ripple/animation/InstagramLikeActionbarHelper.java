/*
 * Slides an action bar up with the list's downward scroll and back with upward scroll. When
 * scrolling stops it snaps a half-open bar fully open or closed, and it reports an offset ratio
 * and visibility to one listener. In sticky mode it also keeps a pinned header in the bar that
 * shows the nearest sticky model at or above the list's top. The header is pushed out of the way
 * as the next sticky row arrives. The list is bound through bindObservableRecyclerView and must
 * use a ListAdapter and a LinearLayoutManager. All movement is driven by the scroll listener held
 * in the listener field.
 */
package com.brarofen.ripple.animation;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brarofen.R;
import com.brarofen.base.log.Log;
import com.brarofen.nirvana.framework.ui.CardPresenter;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.adapter.ListAdapter;
import com.brarofen.ripple.presenter.ChinesePublishTimePresenter;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.presenter.ChannelPresenter;
import com.brarofen.ripple_framework.presenter.CommonPresenter;
import com.brarofen.ripple_framework.presenter.DetailActionPresenter;
import com.brarofen.ripple_framework.util.DisplayUtil;
import com.brarofen.ripple_framework.view.ObservableRecyclerView;

/**
 *  There're two different sticky headers, one will be "sticky-channel-header", which is at the least view top;
 *  another one will be "title & pubdate" working like header of first child in RecyclerView.
 *  These two sticky heads are shown like this：
 *
 *   @
 *   @    |-----------------------|
 *   @    | sticky-channel-header |
 *   @    |-----------------------|      >>> Top bar sticky header: STICKY_HEADER_MAX_OFFSET
 *   @    |     header item's     |     
 *   @    |   title & pub-date    |      >>> Top bar max offset:TOP_BAR_MAX_OFFSET
 *   @    |-----------------------|     
 *   @    |  first model of list  |     
 *   @    |-----------------------|            ... ... ...
 */
public class InstagramLikeActionbarHelper {
  public interface ActionbarChangeListener {
    /**
     * Get the ratio about how much top bar offset, for example, ratio=(TOP_BAR_MAX_OFFSET)/TOP_BAR_MAX_OFFSET
     * has ratio 1.0;  Ratio=0 means top bar is total open
     */
    void onOffsetRatioChange(float ratio);
    void onVisibilityChange(boolean visible);
  }

  private static final int TOP_BAR_MAX_OFFSET = (int) DisplayUtil.dpToPx(RippleApplication.getInstance(), 56);
  private static final int STICKY_HEADER_MAX_OFFSET = (int) DisplayUtil.dpToPx(RippleApplication.getInstance(), 48);

  private View actionbar;
  private ObservableRecyclerView recyclerView;
  private int scrollDy;
  // ranges from -TOP_BAR_MAX_OFFSET (hidden) to 0 (fully shown)
  private int actionbarOffset = 0;
  private Model currentHeaderModel = null;
  private int headerOffset = 0;
  private ViewGroup stickyHeader;
  /**
   * Final and null when not sticky, so the header methods run only in sticky mode.
   */
  private final ViewGroup stickyHeaderContainer;
  private ActionbarChangeListener actionbarChangeListener;
  private boolean sticky;
  private ListAdapter adapter;

  /**
   * In sticky mode the action bar layout must contain the sticky header container and header ids.
   * The header starts hidden until the list has content.
   */
  public InstagramLikeActionbarHelper(View actionbar, boolean sticky) {
    this.actionbar = actionbar;
    this.sticky = sticky;
    if (sticky) {
      this.stickyHeaderContainer = (ViewGroup) actionbar.findViewById(R.id.title_bar_sticky_header_container);
      this.stickyHeader = (ViewGroup) actionbar.findViewById(R.id.title_bar_sticky_header);
      stickyHeader.setVisibility(View.GONE);
    } else {
      this.stickyHeaderContainer = null;
    }
  }

  /**
   * Scans forward from the first visible row for the first sticky model and binds it into the
   * existing header view. If no sticky model is found, or no row is visible (position -1), the
   * header keeps its old content.
   */
  private void fillStickyHeader() {
    if (sticky) {
      if (recyclerView.getChildCount() == 0) {
        stickyHeader.setVisibility(View.GONE);
      } else {
        stickyHeader.setVisibility(View.VISIBLE);
      }

      LinearLayoutManager lm= (LinearLayoutManager) recyclerView.getLayoutManager();
      int firstVisibleItemPosition = lm.findFirstVisibleItemPosition();
      if (firstVisibleItemPosition >= 0) {
        for (int i = firstVisibleItemPosition; i < adapter.getDataCount(); i ++) {
          Model item = adapter.getItem(i);
          if (isModelSticky(item)) {
            currentHeaderModel = item;
            bindModel();
            return;
          }
        }
      }
    }
  }

  /**
   * Moves the scroll listener from any previous list to this one. The list's adapter is cast to
   * ListAdapter, and the header is filled right away.
   */
  public void bindObservableRecyclerView(ObservableRecyclerView recyclerView) {
    if (this.recyclerView != null) {
      this.recyclerView.removeOnScrollListener(listener);
    }
    recyclerView.addOnScrollListener(listener);
    this.adapter = (ListAdapter) recyclerView.getAdapter();
    this.recyclerView = recyclerView;
    fillStickyHeader();
  }

  private RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      // Snaps only when idle and the bar is partly hidden. As the offset is negative here, an
      // upward drag shorter than the hidden part hides the bar and a longer one shows it. A
      // downward or zero net drag hides it.
      if (newState == RecyclerView.SCROLL_STATE_IDLE && Math.abs(actionbarOffset) < TOP_BAR_MAX_OFFSET
          && Math.abs(actionbarOffset) > 0) {
        if (scrollDy < 0) {
          if (actionbarOffset < 0) {
            if (-scrollDy < -actionbarOffset) {
              hideActionBar();
            } else {
              showActionBar();
            }
          } else {
            showActionBar();
          }
        } else {
          if (actionbarOffset < 0) {
            hideActionBar();
          } else {
            if (scrollDy < -actionbarOffset) {
              hideActionBar();
            } else {
              showActionBar();
            }
          }
        }
      }
      // Reported on every state change, not only at idle. True only when the bar is fully open.
      if (actionbarChangeListener != null) {
        if (actionbarOffset == 0) {
          actionbarChangeListener.onVisibilityChange(true);
        } else {
          actionbarChangeListener.onVisibilityChange(false);
        }
      }

      if (newState == RecyclerView.SCROLL_STATE_IDLE) {
        scrollDy = 0;
      }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      scrollDy += dy;
      if (dy > 0) {
        scrollActionbar(dy);
      } else if (dy < 0) {
        scrollActionbar(dy);
      }

      // At the very top of the list the header is hidden. Once the list can scroll up again, it is
      // refilled, reset to no translation and shown.
      if (sticky) {
        if (ViewCompat.canScrollVertically(recyclerView, -1)) {
          if (stickyHeader.getVisibility() == View.GONE) {
            fillStickyHeader();
            ViewCompat.setTranslationY(stickyHeader, 0);
            stickyHeader.setVisibility(View.VISIBLE);
          }
        } else {
          stickyHeader.setVisibility(View.GONE);
        }

        if (dy > 0) {
          // Header positions are updated only while the bar is fully shown or fully hidden.
          if (actionbarOffset >= 0 || actionbarOffset <= -TOP_BAR_MAX_OFFSET) {
            // Probes the row sitting at the header's bottom edge. Returning on a null model also
            // skips the rest of onScrolled.
            View v = recyclerView.findChildViewUnder(0, STICKY_HEADER_MAX_OFFSET);
            int childAdapterPosition = recyclerView.getChildAdapterPosition(v);
            Model model = adapter.getItem(childAdapterPosition);
            if (model == null) return;

            // in other cases, if current header is at the invisible area,
            // need to change to next model
            if (isModelSticky(model) && v.getTop() >= 0) {
              int offset = -STICKY_HEADER_MAX_OFFSET + v.getTop();
              ViewCompat.setTranslationY(stickyHeader, offset);
              headerOffset = offset;
            } else {
              // Once the sticky row has passed, the header shows that row's model, or the last
              // sticky model above the probed row. A fresh rip_feed_provider view is inflated for
              // it.
              Model header = isModelSticky(model) ? model : findLastHeaderModel(childAdapterPosition);
              if (header != currentHeaderModel) {
                ViewGroup item = (ViewGroup) ViewUtils.inflate(recyclerView.getContext(), R.layout.rip_feed_provider);
                updateStickyHeaderContent(item, header);
                currentHeaderModel = header;
              } else if (headerOffset != 0) {
                ViewCompat.setTranslationY(stickyHeader, 0);
                headerOffset = 0;
              }
            }
          }
        } else if (dy < 0) {
          if (actionbarOffset >= 0 || actionbarOffset <= -TOP_BAR_MAX_OFFSET) {
            // Scrolling up probes lower, at the bottom of the bar plus the header, because the bar
            // is fully shown or fully hidden here.
            View v = recyclerView.findChildViewUnder(0, STICKY_HEADER_MAX_OFFSET + TOP_BAR_MAX_OFFSET);
            int childAdapterPosition = recyclerView.getChildAdapterPosition(v);
            Model model = adapter.getItem(childAdapterPosition);
            if (model == null) return;

            if (isModelSticky(model)) {
              // A sticky row still below the bar means the header should show the previous sticky
              // model. The header is then pulled down with the row. For example, with a bar height
              // of 168 and a header height of 144, a row top of 200 gives an offset of 32 and a
              // translation of -112.
              if (v.getTop() >= TOP_BAR_MAX_OFFSET) {
                model = findLastHeaderModel(childAdapterPosition);
              }

              if (v.getTop() >= TOP_BAR_MAX_OFFSET) {
                int offset = -TOP_BAR_MAX_OFFSET + v.getTop();
                ViewCompat.setTranslationY(stickyHeader, -STICKY_HEADER_MAX_OFFSET + offset);
                headerOffset = offset;
              }
              if (model != currentHeaderModel) {
                // Reuses the current header view: it is removed from the container and added back
                // with the new model bound.
                updateStickyHeaderContent(stickyHeader, model);
              }
            } else {
              if (headerOffset != 0) {
                ViewCompat.setTranslationY(stickyHeader, 0);
                headerOffset = 0;
              }
            }
          }
        }
      }
    }
  };

  /**
   * Walks backward from the row above the given position. It returns null when nothing sticky
   * precedes it, or when the position is negative, such as -1 for a missing view.
   */
  private Model findLastHeaderModel(int childAdapterPosition) {
    if (childAdapterPosition < 0) {
      Log.e(getClass().getName(), "childAdapterPosition is negative.");
      return null;
    }
    for (int i = childAdapterPosition - 1; i >= 0; i --) {
      Model item = adapter.getItem(i);
      if (isModelSticky(item)) {
        return item;
      }
    }
    return null;
  }

  private void scrollActionbar(int dy) {
    // Clamped to [-TOP_BAR_MAX_OFFSET, 0]. The ratio is then 0 when fully open and 1 when hidden;
    // for example, an offset of -28 against a maximum of 56 gives 0.5.
    int newOffset = actionbarOffset - dy;
    if (newOffset > 0) {
      newOffset = 0;
    } else if (newOffset < -TOP_BAR_MAX_OFFSET) {
      newOffset = -TOP_BAR_MAX_OFFSET;
    }

    ViewCompat.setTranslationY(actionbar, newOffset);
    actionbarOffset = newOffset;

    if (actionbarChangeListener != null) {
      float ratio = Math.abs((float)actionbarOffset / (float)TOP_BAR_MAX_OFFSET);
      actionbarChangeListener.onOffsetRatioChange(ratio);
    }
  }

  /**
   * A null model is logged and ignored, leaving the old header in place. Otherwise the container
   * is cleared so that it only ever holds this one header, sized to the sticky header height.
   */
  private void updateStickyHeaderContent(ViewGroup newStickyHeader, Model model) {
    if (model == null) {
      Log.e(getClass().getName(), "Model is null, need to check");
      return;
    }
  
    stickyHeaderContainer.removeAllViews();
    stickyHeaderContainer.addView(newStickyHeader, new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, STICKY_HEADER_MAX_OFFSET));
    stickyHeader = newStickyHeader;
    currentHeaderModel = model;
    bindModel();
  }

  /**
   * Builds a new presenter set on each call and binds currentHeaderModel, which must already be
   * set. The last presenter hides the icon view when the model has no icon.
   */
  private void bindModel() {
      CardPresenter present = new CardPresenter(stickyHeader)
              .add(R.id.icon, new CommonPresenter())
              .add(R.id.title, new CommonPresenter())
              .add(R.id.channel, new ChannelPresenter())
              .add(R.id.publish_date, new ChinesePublishTimePresenter())
              .add(new DetailActionPresenter())
              .add(new BasePresenter() {
                @Override
                protected void bind(Model model) {
                  if (TextUtils.isEmpty(model.getIcon())) {
                    helper().id(R.id.icon).gone();
                  } else {
                    helper().id(R.id.icon).visible();
                  }
                }
              });
    present.bind(currentHeaderModel);
  }

  private void showActionBar() {
    // Scrolls by the negative offset, so onScrolled brings the offset back to 0.
    recyclerView.smoothScrollBy(0, actionbarOffset);
  }

  private void hideActionBar() {
    // Scrolls the rest of the bar's height, so the offset reaches -TOP_BAR_MAX_OFFSET.
    recyclerView.smoothScrollBy(0, TOP_BAR_MAX_OFFSET + actionbarOffset);
  }

  /**
   * The model must be non-null.
   */
  private boolean isModelSticky(Model model) {
    return model.isSticky();
  }

  public void setActionbarChangeListener(ActionbarChangeListener actionbarChangeListener) {
    this.actionbarChangeListener = actionbarChangeListener;
  }
}
