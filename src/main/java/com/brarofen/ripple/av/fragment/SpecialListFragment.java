/*
 * Shows a special's app list under a banner bound from the fragment arguments, and fades a sticky
 * header in and out as the first row scrolls away. Items come from ChainedFetcher, which first
 * pages through the special-detail request. Once that request returns an empty page, it switches
 * to the special-list request and puts the shared placeholder model in front of that request's
 * first non-empty page. The adapter draws the placeholder as a divider row, so both sources appear
 * as one list split by a divider. onCreate must run before createListView, since the banner is
 * bound from the fields onCreate fills.
 */
package com.brarofen.ripple.av.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;

import com.brarofen.R;
import com.brarofen.ripple.av.model.AppCardModelImpl;
import com.brarofen.ripple.av.view.ContentListView;
import com.brarofen.ripple.av.view.GameSpecialBannerView;

import java.util.List;
import java.util.concurrent.ExecutionException;

import common.ApiFetcher;
import common.AppCardConverter;
import common.AppCardModel;
import common.CardAdapter;
import common.CardListAdapter;
import com.brarofen.ripple_framework.util.DisplayUtil;

import common.DataFetcher;
import common.SpecialDetailRequest;
import common.SpecialListRequest;

/**
 * 专题列表页面
 * 
 */
public class SpecialListFragment extends NetworkListAsyncloadFragment {
  /**
   * Sent with both requests; additionalParams goes only with the detail request.
   */
  private String alias;
  private String additionalParams;
  /**
   * True while a fade runs; updateStickyHeader ignores scroll events until the animation ends and
   * re-checks.
   */
  private boolean headerLocked = false;
  /**
   * Created only in createListView when a hidden sticky header exists; when it stays null,
   * onDataLoaded skips rebinding.
   */
  private GameSpecialBannerView bannerView;
  private String description;
  private String specialName;
  private String thumbUrl;
  private int specialType;
  private long appsCount;
  private long downloadCount;
  /**
   * Inflated at most once; non-null means the empty-list footer is already attached.
   */
  private View noMoreView;

  /**
   * Null when the layout has no sticky_header view, which turns off all header updates.
   */
  private View stickyHeaderView;

  private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // Fires on every scroll step; the visibility checks in updateStickyHeader keep this from
      // restarting a fade that already matches the state.
      updateStickyHeader(view);
    }
  };

  /**
   * One shared instance matched by identity in the adapter, so an equal-looking model built
   * elsewhere is never drawn as the divider.
   */
  private static final AppCardModel placeholderModel = new AppCardModelImpl(null, null, null);

  @Override
  protected CardAdapter createAdapter() {
    return createCallbacks();
  }

  protected CardListAdapter createCallbacks() {
    return new CardListAdapter<AppCardModel>() {
      @Override
      protected View getCardView(int position, View convertView, ViewGroup parent) {
        // The placeholder marks where the second part of the chain starts: a divider row.
        if (getItems().get(position) == getPlaceholderModel()) {
          return LayoutInflater.from(parent.getContext()).inflate(R.layout.av_special_divider,
              parent, false);
        }
        // A recycled divider row carries id special_divider and must not be reused as a card, so
        // it is dropped and the card is built afresh; divider rows themselves are always inflated
        // new.
        return super.getCardView(position, convertView == null
            || convertView.getId() == R.id.special_divider ? null : convertView, parent);
      }
    };
  }

  private void updateStickyHeader(final AbsListView view) {
    if (headerLocked || stickyHeaderView == null || view == null || view.getChildCount() <= 0) {
      return;
    }
    int top = view.getChildAt(0).getTop();
    // headerHeight is kept in dp and converted back to pixels for both tests. With a 120dp first
    // child, the header appears once top is below -dpToPx(80).
    int headerHeight = DisplayUtil.pxToDp(getActivity(), view.getChildAt(0).getHeight());
    // 首项滚动到只剩 40dp 可见时显示悬浮头部
    if (top < -DisplayUtil.dpToPx(getActivity(), headerHeight - 40)) {
      // Returning when already shown stops each scroll event from restarting the fade-in.
      if (stickyHeaderView.getVisibility() == View.VISIBLE)
        return;
      AlphaAnimation anim = new AlphaAnimation(0f, 1f);
      anim.setDuration(200);
      anim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          // Locks out further scroll-driven changes until the fade finishes.
          headerLocked = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          headerLocked = false;
          // Re-checks with the position reached during the fade, so a scroll back up that arrived
          // while locked still hides the header.
          updateStickyHeader(view);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });
      stickyHeaderView.setVisibility(View.VISIBLE);
      stickyHeaderView.startAnimation(anim);
    } else if (top > -DisplayUtil.dpToPx(getActivity(), headerHeight)
        && view.getFirstVisiblePosition() == 0) {
      if (stickyHeaderView.getVisibility() == View.GONE)
        return;
      AlphaAnimation anim = new AlphaAnimation(1f, 0f);
      anim.setDuration(200);
      anim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          headerLocked = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // GONE is set only after the fade so the header stays drawn while it fades out.
          stickyHeaderView.setVisibility(View.GONE);
          headerLocked = false;
          updateStickyHeader(view);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

      });
      stickyHeaderView.startAnimation(anim);
    }
  }

  @Override
  protected ContentListView createListView(View view) {
    ContentListView contentListView = super.createListView(view);
    stickyHeaderView = view.findViewById(R.id.sticky_header);
    // The banner header and scroll listener are attached only when the layout has a sticky header
    // that starts hidden; otherwise the list gets no banner.
    if (stickyHeaderView != null && stickyHeaderView.getVisibility() == View.GONE) {
      // init static header view
      bannerView = GameSpecialBannerView.newInstance(getActivity());
      bannerView.bindData(thumbUrl, specialType, specialName, description, appsCount, downloadCount);
      contentListView.addHeaderView(bannerView);
      contentListView.setOnScrollListener(scrollListener);
    }
    return contentListView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments every field stays null or zero, and the banner is bound with those values.
    Bundle bundle = getArguments();
    if (bundle != null) {
      alias = bundle.getString("special_alias");
      additionalParams = bundle.getString("additional_params");
      description = bundle.getString("special_desc");
      specialName = bundle.getString("special_name");
      thumbUrl = bundle.getString("special_thumb");
      specialType = bundle.getInt("special_type");
      appsCount = bundle.getLong("special_apps_count");
      downloadCount = bundle.getLong("special_download");
    }
  }

  @Override
  protected void onDataLoaded(int id, int offset, DataFetcher.Result data) {
    super.onDataLoaded(id, offset, data);
    if (bannerView != null) {
      // Rebinds after each load, always with the same argument values.
      bannerView.bindData(thumbUrl, specialType, specialName, description, appsCount, downloadCount);
    }
    if (data.items.isEmpty()) {
      // addNoMoreFooter acts only when the adapter holds no cards at all, so an empty later page
      // after real cards adds nothing.
      addNoMoreFooter();
    }
  }

  @Override
  protected void onPrepareLoad() {
  }

  @Override
  protected DataFetcher createFetcher() {
    return new ChainedFetcher();
  }

  private void addNoMoreFooter() {
    // The noMoreView check makes this run once, and the activity check skips it after the fragment
    // is detached.
    if (getCardAdapter().getCount() == 0 && noMoreView == null && getActivity() != null) {
      noMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.aa_free_traffic_no_more_layout,
          null);
      if (noMoreView != null) {
        // Inserted at index 0 of footerContainer.
        footerContainer.addFooter(0, noMoreView);
      }
    }
  }

  /**
   * 链式专题列表项获取方式：<br>
   * <ul>
   * <li>第一部分使用{@link ApiFetcher}获取</li>
   * <li>第一部分没有更多内容后切换到{@link SpecialAppsFetcher}，并在其内容前插入一个占位项</li>
   * </ul>
   * 
   */
  public final class ChainedFetcher extends DataFetcher<AppCardModel> {

    /**
     * All fetch, cancel and destroy calls go to this; it is never null after construction.
     */
    private DataFetcher<AppCardModel> currentFetcher;
    /**
     * Items from finished fetchers plus the placeholder; subtracted from outer offsets to get the
     * current fetcher's offset.
     */
    private int loadedCount = 0;
    /**
     * Items the current fetcher has returned so far, folded into loadedCount when the next fetcher
     * takes over.
     */
    private int pendingCount = 0;
    /**
     * Set on each switch and cleared once the placeholder has been inserted.
     */
    private boolean needsHeader = false;
    /**
     * Allows exactly one switch to the special-list fetcher; after it createNextFetcher returns
     * null.
     */
    private boolean firstPage = true;

    private ChainedFetcher() {
      // currentFetcher is still null here, so this yields the special-detail fetcher and the throw
      // below is not reached from this path.
      currentFetcher = createNextFetcher();
      if (currentFetcher == null) {
        throw new NullPointerException("getNextFetcher must return at least one fetcher");
      }
    }

    @Override
    protected List<AppCardModel> loadItems(int offset, int limit) {
      // Items come from the wrapped fetchers through the overridden fetch methods, so these base
      // hooks just throw if called.
      throw new UnsupportedOperationException("what happened?");
    }

    @Override
    protected String getCacheKey() {
      throw new UnsupportedOperationException("what happened?");
    }

    private DataFetcher<AppCardModel> createNextFetcher() {
      // Null current gives the detail fetcher, the first switch gives the list fetcher, and any
      // later call gives null, ending the chain.
      if (getCurrentFetcher() == null) {
        return new ApiFetcher<AppCardModel>(new SpecialDetailRequest(alias, additionalParams),
            new AppCardConverter());
      } else {
        if (firstPage == true) {
          firstPage = false;
          return new ApiFetcher<AppCardModel>(new SpecialListRequest(alias, "m/special_list"),
              new AppCardConverter());
        }
        return null;
      }
    }

    private void deliverResult(int id, int offset, int limit, DataFetcher.Result<AppCardModel> data,
        DataFetcher.Callback<AppCardModel> callback, boolean fromCacheOnly) {
      // The placeholder goes in front of the first non-empty page after a switch. It is then
      // counted in loadedCount, so later inner offsets skip it.
      pendingCount += data.items.size();
      if (needsHeader && !data.items.isEmpty()) {
        data.items.add(0, placeholderModel);
        loadedCount++;
        needsHeader = false;
      }
      // An empty page restarts the same outer offset on the next fetcher. Example: the detail
      // fetcher gives 10 items, then an empty page at outer offset 10; the switch makes
      // loadedCount 10, so the list fetcher is asked for inner offset 0. If it returns 5 items,
      // the placeholder makes 6 and loadedCount 11, so outer offset 16 maps to inner 5.
      if (data.items.isEmpty() && advanceFetcher()) {
        fetch(offset, limit, callback, fromCacheOnly);
      } else {
        // With no fetcher left, the empty page is passed on so the fragment sees the end of the
        // list.
        callback.onDataLoaded(offset, limit, data);
      }
    }

    private void deliverError(int id, int offset, ExecutionException e,
        DataFetcher.Callback<AppCardModel> callback) {
      // Errors are forwarded with the outer offset and never cause a switch to the next fetcher.
      callback.onError(offset, e);
    }

    private boolean advanceFetcher() {
      DataFetcher<AppCardModel> previousFetcher = currentFetcher;
      DataFetcher<AppCardModel> nextFetcher = createNextFetcher();
      if (nextFetcher == null) {
        // At the end of the chain the current fetcher is cancelled but stays current, so later
        // fetches still go to it.
        cancelFetcher(previousFetcher);
        return false;
      }
      currentFetcher = nextFetcher;
      switchFetcher(previousFetcher, nextFetcher);
      return true;
    }

    private void switchFetcher(DataFetcher<AppCardModel> fetcherToDeactivate,
        DataFetcher<AppCardModel> fetcherToActivate) {
      fetcherToDeactivate.cancel();
      // Sets up the placeholder for the new source and starts its offsets after everything already
      // delivered.
      needsHeader = true;
      loadedCount += pendingCount;
      pendingCount = 0;
    }

    private void cancelFetcher(DataFetcher<AppCardModel> fetcher) {
      fetcher.cancel();
    }

    @Override
    public synchronized void fetch(int offset, int limit, DataFetcher.Callback<AppCardModel> callback) {
      fetch(offset, limit, callback, false);
    }

    @Override
    public synchronized void fetch(int offset, int limit,
        final DataFetcher.Callback<AppCardModel> callback, final boolean fromCacheOnly) {
      // 当前获取器的偏移量不包含之前获取器已加载的数量
      currentFetcher.fetch(offset - loadedCount, limit,
          new DataFetcher.Callback<AppCardModel>() {
            @Override
            public void onDataLoaded(int innerOffset, int innerLimit,
                DataFetcher.Result<AppCardModel> data) {
              // loadedCount is read before deliverResult may add the placeholder, so the outer
              // offset matches the position the request asked for.
              deliverResult(innerOffset, innerOffset + loadedCount, innerLimit, data, callback,
                  fromCacheOnly);
            }

            @Override
            public void onError(int innerOffset, ExecutionException e) {
              deliverError(innerOffset, innerOffset + loadedCount, e, callback);
            }
          }, fromCacheOnly);
    }

    @Override
    public synchronized void cancel() {
      // Only the current fetcher is cancelled or destroyed; an earlier one was already cancelled
      // when it was replaced.
      currentFetcher.cancel();
    }

    @Override
    public void destroy() {
      currentFetcher.destroy();
    }

    public DataFetcher<AppCardModel> getCurrentFetcher() {
      return currentFetcher;
    }

  };

  /**
   * Exposes the shared instance so callers can test rows by identity, as the adapter does.
   */
  public static AppCardModel getPlaceholderModel() {
    return placeholderModel;
  }

}
