/*
 * Runs a one-time onboarding sequence. A serializable Config decides which pages go into pageList,
 * and showNextPage moves through that list, hiding the previous page's views and starting the next
 * page's work. The matching pages find which installed apps are on a server top list, fetch
 * preview cards and recommendations, and then fly the preview icons and cards out of a scrolling
 * strip of installed apps. The follow choices kept in FollowModelHolder are sent to the server, or
 * saved locally when not logged in, before the listener is told and the fragment removes itself.
 * Network callbacks, AsyncTasks and delayed runnables all call back into showNextPage, so several
 * of them check isAdded or getView first.
 */
package com.brarofen.ripple.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.api.proto.OnboardResponse;
import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.appmanager.AppManager;
import com.brarofen.appmanager.LocalAppInfo;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.logv3.model.packages.TaskEvent;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.nirvana.framework.ui.CardPresenter;
import com.brarofen.nirvana.framework.ui.Presenter;
import com.brarofen.nirvana.framework.ui.aquery.AQuery;
import com.brarofen.nirvana.framework.ui.recycler.HeaderFooterAdapter;
import com.brarofen.nirvana.framework.ui.recycler.NirvanaRecyclerView;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.follow3.FollowItem;
import com.brarofen.ripple.follow3.FollowManager;
import com.brarofen.ripple.model.RippleApiDataList;
import com.brarofen.ripple.preference.CommonPref;
import com.brarofen.ripple.presenter.FollowCountPresenter;
import com.brarofen.ripple.presenter.factory.OnboardPresenterFactory;
import com.brarofen.ripple.util.ExceptionUtil;
import com.brarofen.ripple.util.OnboardUtil;
import com.brarofen.ripple.view.OnboardRecyclerView;
import com.brarofen.ripple.view.PercentAnimatorHelper;
import com.brarofen.ripple.view.Snackbar;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.adapter.CommonListAdapter;
import com.brarofen.ripple_framework.adapter.decoration.MarginItemDecoration;
import com.brarofen.ripple_framework.fragment.BaseFragment;
import com.brarofen.ripple_framework.http.Urls;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleDataFetcher;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.presenter.CommonPresenter;
import com.brarofen.ripple_framework.util.DisplayUtil;
import com.brarofen.ripple_framework.view.CheckedImageView;
import com.brarofen.ripple_framework.view.LoadingView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

public class OnboardFragment extends BaseFragment {
  /**
   * Flags that decide which pages initPageList includes. The config travels in the fragment
   * arguments as a Serializable, so every field must stay serializable.
   */
  public static class Config implements Serializable {
    private static final long serialVersionUID = -6867420427501576606L;
    public boolean showOverview;
    public boolean showMatching;
    public boolean showOffline;
    public boolean animOnly;

    public Config(boolean showOverview, boolean showMatching, boolean showOffline, boolean animOnly) {
      this.showOverview = showOverview;
      this.showMatching = showMatching;
      this.showOffline = showOffline;
      this.animOnly = animOnly;
    }

    /**
     * Returns true when matching, offline or anim-only is set. showOverview alone does not count,
     * so a config with only the overview flag reports nothing to show. The non-short-circuit |
     * evaluates all three flags, which makes no difference for plain booleans.
     */
    public boolean needShow() {
      return showMatching | showOffline | animOnly;
    }
  }

  /**
   * Pages in display order. getNextPage and initializePageUri compare ordinals, so the order of
   * declaration is the page order. logPage is the suffix used for the logging page URI, and START
   * and FINISH have an empty one.
   */
  private enum Page {
    START(""), OVERVIEW("overview"), LOADING("hello"), PREVIEW("matching"), RECOMMEND("more"),
    OFFLINE("offline"), FINISH("");
    String logPage;

    Page(String logPage) {
      this.logPage = logPage;
    }
  }

  /**
   * Anim-only config: the page list becomes START, LOADING, PREVIEW, FINISH, and submitAndFinish
   * skips the follow submission.
   */
  public static Config buildPlayConfig() {
    return new Config(false, false, false, true);
  }

  /**
   * The overview is shown only when called from login. Matching is shown only if the user
   * preference says onboarding was not shown yet, and offline only if the offline onboarding was
   * not shown yet.
   */
  public static Config buildOnboardConfig(boolean fromLogin) {
    return new Config(fromLogin, !RippleApplication.getInstance().getUserPref().ifOnboardShown(),
        !RippleApplication.getInstance().getCommonPref().isOfflineOnboardShown(), false);
  }

  public static Config buildShowMatchingConfig() {
    return new Config(false, true, false, false);
  }

  public static Config buildShowOfflineConfig() {
    return new Config(false, false, true, false);
  }

  /**
   * Caps the number of entries in previewMap that get a fly animation.
   */
  private static final int MAX_PREVIEW_COUNT = 12;
  /**
   * Caps the length of the rearranged installed strip built in prepareMatchingAnim.
   */
  private static final int MAX_INSTALL_COUNT = 100;
  /**
   * Milliseconds the overview stays on screen before it advances by itself.
   */
  private static final int OVERVIEW_DISPLAY_DURATION = 1500;

  private static final String TAG = "onboard";
  /**
   * The app's own package name, filtered out of the matched, followed and recommended lists.
   */
  private static final String PN_RIPPLE = RippleApplication.getInstance().getPackageName();
  private static final String KEY_ONBOARD_CONFIG = "onboard_config";

  /**
   * Package names of local apps. prepareMatchingAnim replaces the contents with the rearranged
   * strip order, which InstalledAdapter and startPreviewPage then use.
   */
  private final List<String> installedList = new ArrayList<String>();
  /**
   * Installed packages also found in the top list, kept in top-list order without duplicates, and
   * joined with commas as the pn parameter for the preview and recommend requests.
   */
  private final List<String> matchedList = new ArrayList<String>();
  /**
   * Models shown in the recommendation grid. prepareMatchingAnim marks every one of them as
   * followed before the grid appears.
   */
  private final List<Model> recommendList = new ArrayList<Model>();
  /**
   * Maps a package name to a preview model that has at least one sub-entity, with at most
   * MAX_PREVIEW_COUNT entries. Because it is a HashMap, iterating over it does not follow the
   * server order.
   */
  private final Map<String, Model> previewMap = new HashMap<String, Model>();

  /**
   * When true, showNextPage does nothing and submitFollowIfNeeded takes the branch that submits to
   * the server.
   */
  private boolean canceled = false;
  private boolean hasUnMatched = false;
  /**
   * Set when the preview page is left; after that, onResume no longer turns keep-screen-on back
   * on.
   */
  private boolean animFinished = false;
  /**
   * Number of entities in the preview response before filtering, shown in the matched tip text.
   */
  private int previewSize;

  private Config config;
  private FollowModelHolder followModelHolder;
  /**
   * Changed only through setPage, which leaves it alone once the view is gone.
   */
  private Page currentPage = Page.START;
  private List<Page> pageList;
  private OnboardListener onboardListener;

  private View overviewView;

  private ViewGroup matchedContainer;
  private ViewGroup recommendContainer;

  private RecyclerView recommendRecyclerView;
  private RecyclerView installedRecyclerView;
  /**
   * Built on the background thread in prepareMatchingAnim and read by InstalledIconPresenter.
   * Packages whose icon lookup fails have no entry.
   */
  private Map<String, Drawable> iconDrawableMap;
  private TextView actionButton;
  private LoadingView actionLoadingView;
  private LoadingView tipLoadingView;
  private TextView tipsTitleView;
  private TextView tipsSubTitleView;

  /**
   * Puts the Config in the arguments bundle so that onCreate can read it again after the fragment
   * is recreated.
   */
  public static OnboardFragment newInstance(Config config) {
    OnboardFragment fragment = new OnboardFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable(KEY_ONBOARD_CONFIG, config);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Follows getNextPage from START until FINISH. Example: overview off, matching on, offline on,
   * not anim-only gives START, LOADING, PREVIEW, RECOMMEND, OFFLINE, FINISH. The loop ends because
   * every step returns a page with a higher ordinal, or FINISH.
   */
  private void initPageList() {
    pageList = new ArrayList<Page>();
    Page page = Page.START;
    pageList.add(page);
    while (page != Page.FINISH) {
      page = getNextPage(page);
      pageList.add(page);
    }
  }

  /**
   * Returns the first page after the given one whose flag is on. In anim-only mode LOADING and
   * PREVIEW are always included and RECOMMEND and OFFLINE never are. Otherwise LOADING, PREVIEW
   * and RECOMMEND all depend on showMatching, and OFFLINE depends on showOffline.
   */
  private Page getNextPage(Page page) {
    if (config.animOnly) {
      return page.ordinal() < Page.OVERVIEW.ordinal() && config.showOverview ? Page.OVERVIEW
          : page.ordinal() < Page.LOADING.ordinal() ? Page.LOADING
              : page.ordinal() < Page.PREVIEW.ordinal() ? Page.PREVIEW : Page.FINISH;
    } else {
      return page.ordinal() < Page.OVERVIEW.ordinal() && config.showOverview ? Page.OVERVIEW
          : page.ordinal() < Page.LOADING.ordinal() && config.showMatching ? Page.LOADING
              : page.ordinal() < Page.PREVIEW.ordinal() && config.showMatching ? Page.PREVIEW
                  : page.ordinal() < Page.RECOMMEND.ordinal() && config.showMatching
                      ? Page.RECOMMEND
                      : page.ordinal() < Page.OFFLINE.ordinal() && config.showOffline ? Page.OFFLINE
                          : Page.FINISH;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needs arguments set by newInstance; a fragment made without them has no bundle to read.
    config = (Config) getArguments().getSerializable(KEY_ONBOARD_CONFIG);
    initPageList();
    // Before matching starts, clears the followed apps saved locally, on a background thread.
    if (config.showMatching) {
      asyncClearFollowedApps();
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = ViewUtils.inflate(container, R.layout.rip_fragment_onboard);
    overviewView = view.findViewById(R.id.overview);
    actionLoadingView = (LoadingView) view.findViewById(R.id.action_loading);
    tipLoadingView = (LoadingView) view.findViewById(R.id.tip_loading);
    matchedContainer = (ViewGroup) view.findViewById(R.id.matched_container);

    installedRecyclerView = (RecyclerView) matchedContainer.findViewById(R.id.recycler_view);
    // A horizontal strip of installed apps. Its scrolling drives the preview fly animations
    // through InstalledListOnScrollListener.
    installedRecyclerView.setLayoutManager(new OnboardRecyclerView.OnboardLayoutManager(
        getActivity(), LinearLayoutManager.HORIZONTAL, false));

    recommendContainer = (ViewGroup) view.findViewById(R.id.recommend_container);
    recommendRecyclerView = (RecyclerView) recommendContainer.findViewById(R.id.recycler_view);
    // A three-column grid, which matches the screen width divided by 3 in RecommendAdapter.
    recommendRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

    tipsTitleView = (TextView) view.findViewById(R.id.tips_title);
    tipsSubTitleView = (TextView) view.findViewById(R.id.tips_sub_title);
    actionButton = (TextView) view.findViewById(R.id.action_button);

    // Setting any click listener makes the containers clickable, so taps on their empty areas are
    // taken by them instead of reaching the views underneath.
    View.OnClickListener emptyClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {

      }
    };

    matchedContainer.setOnClickListener(emptyClickListener);
    recommendContainer.setOnClickListener(emptyClickListener);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // When the fragment is recreated from saved state, the onboarding is ended instead of rebuilt,
    // because the loaded lists and running animations are not kept in the saved state.
    if (savedInstanceState != null) {
      finishOnboard();
    } else {
      showNextPage();
    }
  }

  @Override
  public boolean onBackPressed() {
    return true;
  }

  public void setOnboardListener(OnboardListener onboardListener) {
    this.onboardListener = onboardListener;
  }

  /**
   * onboardMatchingDone fires when the preview page is left. onboardFinish fires when the
   * onboarding ends, and also when the server says onboarding was already shown.
   */
  public interface OnboardListener {
    public void onboardMatchingDone();
    public void onboardFinish();
  }

  /**
   * After updating the page, calls pageLoaded. With no view it does nothing at all.
   */
  private void setPage(Page page) {
    if (getView() != null) {
      currentPage = page;
      pageLoaded();
    }
  }

  /**
   * Advances to the entry after currentPage in pageList: first it tears down the page being left,
   * then it starts the new one. loadLocalFollowedApps sets PREVIEW directly, so the next call
   * continues from PREVIEW and skips the preview animation. In that case the PREVIEW teardown runs
   * and RECOMMEND (or FINISH) follows.
   */
  private void showNextPage() {
    final Page previousPage = currentPage;

    if (canceled) {
      return;
    }

    int currentIndex = pageList.indexOf(previousPage);
    // If the current page is already FINISH, the last entry, the onboarding is ended directly.
    if (currentIndex == pageList.size() - 1) {
      submitAndFinish();
      return;
    }

    // If the view is gone, setPage keeps the old currentPage, so the second switch sees the same
    // page as the first.
    setPage(pageList.get(currentIndex + 1));
    Log.d(TAG, "current page %s, next page %s", previousPage.name(), currentPage.name());

    switch (previousPage) {
      case OVERVIEW:
        playFadeOut(overviewView);
        break;
      case RECOMMEND:
        recommendContainer.setVisibility(View.INVISIBLE);
        break;
      // Leaving the preview ends the animation phase: keep-screen-on is dropped, the listener is
      // told matching is done, and the strip is hidden.
      case PREVIEW:
        animFinished = true;
        clearScreenOn();
        if (onboardListener != null) {
          onboardListener.onboardMatchingDone();
        }
        matchedContainer.setVisibility(View.INVISIBLE);
        break;
      default:
        break;
    }

    switch (currentPage) {
      case OVERVIEW:
        overviewView.setVisibility(View.VISIBLE);
        // The overview advances by itself after OVERVIEW_DISPLAY_DURATION ms; isAdded stops it
        // from advancing after the fragment is removed.
        overviewView.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (isAdded()) {
              showNextPage();
            }
          }
        }, OVERVIEW_DISPLAY_DURATION);
        break;
      case LOADING:
        matchedContainer.setVisibility(View.VISIBLE);
        // The load chain ends in prepareMatchingAnim, whose onPostExecute calls showNextPage to
        // move on to PREVIEW.
        startLoadLocalApps();
        break;
      case PREVIEW:
        updateActionButton(Page.PREVIEW);
        startPreviewPage();
        break;
      case RECOMMEND:
        updateActionButton(Page.RECOMMEND);
        startRecommendPage();
        break;
      case OFFLINE:
        updateActionButton(Page.OFFLINE);
        startOfflinePage();
        break;
      // FINISH lands here and ends the onboarding.
      default:
        submitAndFinish();
        break;
    }
  }

  /**
   * The button reads "next step" when a page other than FINISH still follows, and "start"
   * otherwise. Example: for START, LOADING, PREVIEW, RECOMMEND, FINISH, PREVIEW has index 2 and 4
   * < 5 gives next step; RECOMMEND has index 3 and 5 < 5 fails, giving start.
   */
  private void updateActionButton(Page page) {
    int index = pageList.indexOf(page);
    actionButton.setText(index + 2 < pageList.size() ? getString(R.string.next_step) : getString(R.string.action_start));
    if (page == Page.PREVIEW) {
      actionButton.setOnClickListener(new LoggingClickListener() {
        @Override
        public boolean doClick(View view) {
          // Draws the strip into a hardware layer while it fades out.
          matchedContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);

          Animation anim =
              AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
          anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
              if (isAdded()) {
                // Advances first, then resets to no layer the card views that flyItem set to
                // hardware layers.
                showNextPage();
                final ViewGroup cardParent =
                    (ViewGroup) getView().findViewById(R.id.card_anim_container);
                cardParent.post(new Runnable() {
                  @Override
                  public void run() {
                    for (int i = 0; i < cardParent.getChildCount(); i++) {
                      cardParent.getChildAt(i).setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                  }
                });
              }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
          });
          matchedContainer.startAnimation(anim);
          return false;
        }
      });
    } else if (page == Page.RECOMMEND || page == Page.OFFLINE) {
      actionButton.setOnClickListener(new LoggingClickListener() {
        @Override
        public boolean doClick(View view) {
          showNextPage();
          setLogging(view, Logger.Module.UI, ViewLogPackage.Element.BUTTON,
              ViewLogPackage.Action.REDIRECT, "box", null);
          return true;
        }
      });
    }
  }


  /**
   * A logged-in user first asks the server whether onboarding was already shown. If it was, the
   * preference is set and only the listener is told; the fragment itself is not removed here. Any
   * other answer, or an error, goes on to the local follow list.
   */
  private void startLoadLocalApps() {
    if (!AccountConfig.isLogin()) {
      loadLocalFollowedApps();
    } else {
      RippleDataFetcher<OnboardResponse> fetcher =
          new RippleDataFetcher<OnboardResponse>(
              "http://ripple.example/api/v1/onboard/get.proto", null, OnboardResponse.class);
      fetcher.setEnableCache(false);
      fetcher.fetch(new DataLoadListener<OnboardResponse>() {
        @Override
        public void onLoadingStart(Op op) {
        }

        @Override
        public void onLoadingSuccess(Op op, OpData<OnboardResponse> opData) {
          // Reads the first element of newData, so the response list must not be empty.
          OnboardResponse response = opData.newData.get(0);
          if (response != null) {
            Log.d(TAG, "query shown ? " + response.onboard_status);
          }
          if (response != null && response.onboard_status) {
            RippleApplication.getInstance().getUserPref().setOnboardShown();
            if (onboardListener != null) {
              onboardListener.onboardFinish();
            }
          } else {
            loadLocalFollowedApps();
          }
        }

        @Override
        public void onLoadingError(Op op, Exception e) {
          loadLocalFollowedApps();
        }
      });
    }
  }

  /**
   * If follows are saved locally, matching is skipped: the page jumps to PREVIEW, and the
   * recommend list gets those models, except the app's own. With previewMap empty,
   * prepareMatchingAnim's background step returns early and its onPostExecute moves past PREVIEW.
   * With no saved follows, the full installed-app matching runs.
   */
  private void loadLocalFollowedApps() {
    FollowManager followManager = RippleApplication.getInstance().getFollowManager();
    followManager.fetch("", new FollowManager.Loader() {
      @Override
      public void loaded(List<FollowItem> followItems) {
        if (followItems.isEmpty()) {
          loadLocalApps();
        } else {
          setPage(Page.PREVIEW);
          recommendList.clear();
          for (FollowItem item : followItems) {
            if (!PN_RIPPLE.equals(item.pn)) {
              recommendList.add(item.model);
            }
          }
          prepareMatchingAnim();
        }
      }
    });
  }

  private void loadLocalApps() {
    // The tip spinner stays until onPostExecute in prepareMatchingAnim dismisses it.
    tipLoadingView.show();
    AppManager appManager =
        (AppManager) CommonDataContext.getInstance().getServiceManager("app");
    appManager.getAllApps(new AppManager.Callback<List<LocalAppInfo>>() {
      @Override
      public void onResult(List<LocalAppInfo> result) {
        // Keeps only package names and clears earlier results, so a repeated callback does not add
        // entries twice.
        installedList.clear();
        for (LocalAppInfo localAppInfo : result) {
          installedList.add(localAppInfo.getPackageName());
        }
        loadAllFollowable();
      }
    });
  }

  /**
   * Matches installed apps against the server top list and logs task start and end events around
   * the match.
   */
  private void loadAllFollowable() {
    CommonDataContext.getInstance().getLogger().logTask(Logger.Module.WELCOME,
        TaskEvent.Action.MATCH_APPS, TaskEvent.Status.START, null, null, null);
    final RippleDataFetcher<HttpResponse> fetcher = new RippleDataFetcher<HttpResponse>(
        "http://ripple.example/api/v2/apps/topapplist.proto", HttpResponse.class);
    fetcher.setEnableCache(false);
    fetcher.fetch(new DataLoadListener<HttpResponse>() {
      @Override
      public void onLoadingStart(Op op) {

      }

      @Override
      public void onLoadingSuccess(Op op, OpData<HttpResponse> opData) {
        HttpResponse response = opData.newData.get(0);
        if (response != null && response.entity != null) {
          for (Entity entity : response.entity) {
            // Skips entities that have no app detail, since the package name comes from there.
            if (entity == null || entity.detail == null || entity.detail.app_detail == null) {
              continue;
            }
            String pn = entity.detail.app_detail.package_name;
            // Keeps apps that are installed, are not the app itself, and are not matched yet, so
            // matchedList follows the server order without duplicates.
            if (installedList.contains(pn) && !PN_RIPPLE.equals(pn)
                && !matchedList.contains(pn)) {
              recommendList.add(new Model(entity));
              matchedList.add(pn);
            }
          }
          // The end event carries the number of matched apps.
          CommonDataContext.getInstance().getLogger().logTask(Logger.Module.WELCOME,
              TaskEvent.Action.MATCH_APPS, TaskEvent.Status.END, TaskEvent.Result.SUCCESS, null,
              Long.valueOf(matchedList.size()));
          loadPreview();
        }
      }

      @Override
      public void onLoadingError(Op op, Exception e) {
        // A failed top-list request offers the user a retry.
        if (isAdded()) {
          // A snackbar action re-runs the whole top-list request.
          ExceptionUtil.toastLoadingError(getActivity(), e, new Snackbar.ActionClickListener() {
            @Override
            public void onActionClick(Snackbar snackbar) {
              loadAllFollowable();
            }
          });
        }
      }
    }, this);
  }

  /**
   * Asks for preview content for the matched packages. Example: matchedList [a.b, c.d] is sent as
   * pn=a.b,c.d.
   */
  private void loadPreview() {
    Map<String, String> params = new HashMap<String, String>();
    params.put("pn", TextUtils.join(",", matchedList));
    RippleDataFetcher<HttpResponse> fetcher = new RippleDataFetcher<HttpResponse>(
        1, "http://ripple.example/api/v1/onboard/preview.proto", params, HttpResponse.class);
    fetcher.setEnableCache(false);
    fetcher.fetch(new DataLoadListener<HttpResponse>() {

      @Override
      public void onLoadingStart(Op op) {

      }

      @Override
      public void onLoadingSuccess(Op op, OpData<HttpResponse> opData) {
        HttpResponse response = opData.newData.get(0);
        if (isAdded()) {
          if (response != null && response.entity != null) {
            // Counts every returned entity, including ones skipped below, and this number appears
            // in the matched tip.
            previewSize = response.entity.size();
            for (Entity entity : response.entity) {
              String pn = entity.detail.app_detail.package_name;
              // One preview package that is not installed is enough to switch the tip text to the
              // unmatched wording.
              if (!hasUnMatched && !installedList.contains(pn)) {
                hasUnMatched = true;
              }
              // Entities without sub-entities are skipped, because startPreviewPage and
              // startOfflinePage read the first sub-model.
              if (CollectionUtils.isEmpty(entity.sub_entity)) {
                continue;
              }
              previewMap.put(pn, new Model(entity));
              // Stops after MAX_PREVIEW_COUNT previews have been kept.
              if (previewMap.size() >= MAX_PREVIEW_COUNT) {
                break;
              }
            }
          }
          Log.d(TAG, "preview size is " + previewMap.size());
          loadRecommend();
        }
      }

      @Override
      public void onLoadingError(Op op, Exception e) {
        if (isAdded()) {
          ExceptionUtil.toastLoadingError(getActivity(), e, new Snackbar.ActionClickListener() {
            @Override
            public void onActionClick(Snackbar snackbar) {
              loadPreview();
            }
          });
        }
      }
    });
  }

  /**
   * When the page list has no RECOMMEND page, as in anim-only mode, the request is skipped and the
   * flow goes straight to preparing the animation.
   */
  private void loadRecommend() {
    if (!pageList.contains(Page.RECOMMEND)) {
      prepareMatchingAnim();
      return;
    }

    Map<String, String> params = new HashMap<String, String>();
    String pn = TextUtils.join(",", matchedList);
    params.put("pn", pn);

    Log.d(TAG, "total %d, matched %d=(strlen = %d)%s", installedList.size(), matchedList.size(),
        pn.length(), pn);

    RippleDataFetcher<HttpResponse> fetcher = new RippleDataFetcher<HttpResponse>(
        1, "http://ripple.example/api/v1/onboard/new_recommend.proto", params, HttpResponse.class);
    fetcher.setEnableCache(false);
    fetcher.fetch(new DataLoadListener<HttpResponse>() {
      @Override
      public void onLoadingStart(Op op) {

      }

      @Override
      public void onLoadingSuccess(Op op, OpData<HttpResponse> opData) {
        // An empty newData list, a null response or a null entity list is treated as an error,
        // which offers a retry.
        if (CollectionUtils.isEmpty(opData.newData)) {
          onLoadingError(op, new Exception());
        } else {
          HttpResponse response = opData.newData.get(0);
          if (response != null && response.entity != null) {
            for (Entity entity : response.entity) {
              Model model = new Model(entity);
              // Server recommendations are appended after the matched models loadAllFollowable
              // already put in the list, so the grid shows matched installed apps first.
              if (!PN_RIPPLE.equals(model.getPackageName())) {
                recommendList.add(model);
              }
            }
            prepareMatchingAnim();
          } else {
            onLoadingError(op, new Exception());
          }
        }
      }

      @Override
      public void onLoadingError(Op op, Exception e) {
        // The snackbar action repeats the recommend request with the same matched list.
        ExceptionUtil.toastLoadingError(getActivity(), e, new Snackbar.ActionClickListener() {
          @Override
          public void onActionClick(Snackbar snackbar) {
            loadRecommend();
          }
        });
      }
    }, this);
  }

  /**
   * onPreExecute, on the UI thread, builds the recommendation grid with every model pre-followed,
   * unless in anim-only mode. doInBackground reorders installedList so the preview apps are spread
   * through the strip, and loads every icon. onPostExecute hides the spinner and advances to the
   * next page.
   */
  private void prepareMatchingAnim() {
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected void onPreExecute() {
        if (!config.animOnly) {
          RecommendAdapter adapter = new RecommendAdapter();
          followModelHolder = new FollowModelHolder();
          for(int i = 0; i < recommendList.size(); i++) {
            followModelHolder.follow(recommendList.get(i));
          }
          adapter.setData(recommendList);
          recommendRecyclerView.setAdapter(adapter);
        }
      }

      @Override
      protected Void doInBackground(Void... voids) {
        List<String> newInstalledList = new ArrayList<String>();
        // The installed apps that are not previews, in installed order, used as filler between the
        // preview apps.
        Queue<String> unMatchedList = new LinkedList<String>(installedList);
        unMatchedList.removeAll(previewMap.keySet());

        // The strip holds at most MAX_INSTALL_COUNT entries.
        int totalCount = Math.min(installedList.size(), MAX_INSTALL_COUNT);

        Log.d(TAG, "total count %d, installed %d, preview %d, unmatched %d",
            totalCount,
            installedList.size(), previewMap.size(), unMatchedList.size());

        // With no previews there is nothing to spread, and icons are not loaded either.
        if (previewMap.size() == 0) {
          return null;
        }

        // Spread the preview apps evenly among the other installed apps
        int interval = totalCount * 5 / 6 / previewMap.size();
        // Example: 60 installed apps and 4 previews give interval 60*5/6/4 = 12 and before 60-48 =
        // 12. The strip is then 12 filler apps, followed by each preview with 11 fillers after it,
        // 60 entries in all, so the previews fall in the last five sixths.
        int before = totalCount - previewMap.size() * interval;

        for (int i = 0; i < before; i++) {
          newInstalledList.add(unMatchedList.poll());
        }

        // Uses the key order of previewMap; startPreviewPage later reads installedList in the same
        // resulting order.
        for (String pn : previewMap.keySet()) {
          newInstalledList.add(pn);
          for (int i = 0; i < interval - 1; i++) {
            newInstalledList.add(unMatchedList.poll());
          }
        }

        // From here on installedList holds the strip order that InstalledAdapter displays.
        installedList.clear();
        installedList.addAll(newInstalledList);

        iconDrawableMap = new HashMap<String, Drawable>();
        PackageManager pm =
            RippleApplication.getInstance().getPackageManager();
        for (String pn : installedList) {
          try {
            // Packages not found by the package manager are logged and left out of the map.
            iconDrawableMap.put(pn, pm.getApplicationIcon(pn));
          } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
          }
        }

        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        // Does nothing if the fragment was removed or its view destroyed while the background work
        // ran.
        if (isAdded() && getView() != null) {
          tipLoadingView.dismiss();
          showNextPage();
        }
      }
    }.execute();
  }

  /**
   * With no previews the page is skipped at once. For each preview, a hidden icon view and card
   * view are added in installedList order, which is the order in which scrolling reaches them.
   * That lets flyItem's running index match child i with the i-th preview met.
   */
  private void startPreviewPage() {
    if(previewMap == null || previewMap.size() == 0) {
      showNextPage();
      return;
    }

    matchedContainer.setVisibility(View.VISIBLE);

    ViewGroup iconParent = (ViewGroup) getView().findViewById(R.id.icon_anim_container);
    ViewGroup cardParent = (ViewGroup) getView().findViewById(R.id.card_anim_container);

    for (String pn : installedList) {
      if (previewMap.containsKey(pn)) {
        ViewGroup iconView = (ViewGroup) ViewUtils.inflate(cardParent, R.layout.rip_item_onboard_installed);
        OnboardPresenterFactory.createAppIconPresenter(iconView).bind(previewMap.get(pn));
        ViewGroup cardView;

        // Uses the first sub-model, which loadPreview made sure exists.
        Model model = previewMap.get(pn).getSubModels().get(0);
        // TEXT_VENTI uses a picture-and-text card when it has images and a text card otherwise.
        // The short and grande text templates use a text card. Every other template uses a picture
        // card.
        switch (model.getListViewTemplate()) {
          case TEXT_VENTI:
            if(CollectionUtils.isEmpty(model.getCoversOrImages())) {
              cardView = (ViewGroup) ViewUtils.inflate(cardParent, R.layout.rip_onboard_card_text);
            } else {
              cardView = (ViewGroup) ViewUtils.inflate(cardParent, R.layout.rip_onboard_card_pic_text);
            }
            break;
          case SHORT_TEXT_VENTI:
          case TEXT_GRANDE:
          case SHORT_TEXT_GRANDE:
            cardView = (ViewGroup) ViewUtils.inflate(cardParent, R.layout.rip_onboard_card_text);
            break;
          default:
            cardView = (ViewGroup) ViewUtils.inflate(cardParent, R.layout.rip_onboard_card_pic);
            break;
        }

        OnboardPresenterFactory.createImageTextPresenter(cardView)
            .bind(previewMap.get(pn).getSubModels().get(0));

        ((FrameLayout.LayoutParams) iconView.getLayoutParams()).gravity = Gravity.BOTTOM|Gravity.RIGHT;
        ((FrameLayout.LayoutParams) iconView.getLayoutParams()).rightMargin =
            AQuery.Utility.dip2pixel(iconParent.getContext(), 20);

        ((FrameLayout.LayoutParams)cardView.getLayoutParams()).gravity=Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;

        // Kept invisible until flyItem reveals and animates them.
        iconView.setVisibility(View.INVISIBLE);
        cardView.setVisibility(View.INVISIBLE);

        iconParent.addView(iconView);
        cardParent.addView(cardView);
      }
    }

    InstalledAdapter installedAdapter = new InstalledAdapter();
    installedRecyclerView.setAdapter(installedAdapter);
    installedAdapter.setData(installedList);
    installedRecyclerView
        .addItemDecoration(new MarginItemDecoration(0, DisplayUtil.getScreenWidth(getActivity()), 0));
    // The scroll listener reads the anim containers and their measured width when it is created,
    // so it is built after the views are added.
    installedRecyclerView.addOnScrollListener(new InstalledListOnScrollListener());
    // Scrolling smoothly to the last item makes onScrolled pass over every position, so each
    // preview flies once. When the scroll goes idle, the listener advances the page.
    installedRecyclerView.smoothScrollToPosition(installedList.size() - 1);

    // The unmatched wording takes priority whenever any preview package is not installed.
    if (hasUnMatched) {
      tipsTitleView.setText(R.string.onboard_unmatched_tip);
      tipsSubTitleView.setText(R.string.onboard_unmatched_tip_tail);
    } else {
      tipsTitleView.setText(getString(R.string.onboard_matched_tip, previewSize));
      tipsSubTitleView.setText(R.string.onboard_matched_tip_tail);
    }
  }

  /**
   * Replaces the tip texts with the action button and shows the recommendation grid.
   */
  private void startRecommendPage() {
    playFadeOut(tipsSubTitleView);
    playFadeOut(tipsTitleView);
    playFadeIn(actionButton);
    recommendContainer.setVisibility(View.VISIBLE);
  }

  /**
   * The button stays disabled until the offline animation ends. Without previews, as in an
   * offline-only config, follows are submitted first and then the box feed supplies the example
   * card. Otherwise the example is the first preview sub-model that has images, or failing that
   * the last one checked.
   */
  private void startOfflinePage() {
    actionButton.setEnabled(false);
    tipsTitleView.setVisibility(View.GONE);
    tipsSubTitleView.setVisibility(View.GONE);

    Model offlineExampleModel = null;
    if (previewMap == null || previewMap.isEmpty()) {
      actionLoadingView.setVisibility(View.VISIBLE);
      submitFollowIfNeeded(new Runnable() {
        @Override
        public void run() {
          loadBoxForOffline();
        }
      });
      return;
    }

    Model m = null;
    for (Model model : previewMap.values()) {
      m = model.getSubModels().get(0);
      if (!CollectionUtils.isEmpty(m.getCoversOrImages())) {
        offlineExampleModel = m;
        break;
      }
    }
    // m is the last sub-model visited, used when none had images.
    if (offlineExampleModel == null) {
      offlineExampleModel = m;
    }

    startOfflineAnim(offlineExampleModel);
  }

  /**
   * Picks the first FEED item that has covers as the example, or else the last FEED item seen,
   * which may be null; then startOfflineAnim binds no card. The listener is removed after use so
   * later loads of the list do not restart the animation. If the fragment was removed meanwhile,
   * the onboarding is ended instead.
   */
  private void loadBoxForOffline() {
    final RippleApiDataList dataList = new RippleApiDataList(Urls.getBoxUrl());
    dataList.registerDataLoadListener(new DataLoadListener() {
      @Override
      public void onLoadingStart(Op op) {

      }

      @Override
      public void onLoadingSuccess(Op op, OpData opData) {
        if (isAdded()) {
          playFadeOut(actionLoadingView);
          playFadeIn(actionButton);
          Model offlineExampleModel = null;
          Model feedModel = null;

          for (Model m : dataList.getItems()) {
            if (m.getType() != ContentTypeEnum.ContentType.FEED) {
              continue;
            }
            feedModel = m;
            if (!CollectionUtils.isEmpty(m.getCoversOrImages())) {
              offlineExampleModel = m;
              break;
            }
          }

          if (offlineExampleModel == null) {
            offlineExampleModel = feedModel;
          }

          startOfflineAnim(offlineExampleModel);
          dataList.unregisterDataLoadListener(this);
        } else {
          submitAndFinish();
        }
      }

      @Override
      public void onLoadingError(Op op, Exception e) {
        if (isAdded()) {
          ExceptionUtil.toastLoadingError(getActivity(), e, new Snackbar.ActionClickListener() {
            @Override
            public void onActionClick(Snackbar snackbar) {
              // Retry reloads the box list, and the same listener handles the result.
              dataList.refresh();
            }
          });
        }
      }
    });

    dataList.loadMore();
  }

  /**
   * Marks the offline onboarding as shown and fits the example card to the screen. If the view
   * height minus 255dp is less than 300dp, two placeholders are hidden and the cover shrinks by
   * the pixel difference between 300dp and 258dp. Then a staggered fade runs, and a switch for
   * offline prefetch is shown.
   */
  private void startOfflineAnim(Model offlineExampleModel) {
    // The view may already be gone
    if (getView() == null) {
      submitAndFinish();
      return;
    }

    RippleApplication.getInstance().getCommonPref().setOfflineOnboardShown();

    Context context = RippleApplication.getInstance();
    ViewGroup offlineCard = (ViewGroup) getView().findViewById(R.id.card_offline);
    // The room left for the card is the measured view height minus 255dp of fixed content around
    // it.
    int maxHeight = getView().getMeasuredHeight() - AQuery.Utility.dip2pixel(context, 255);
    int currentHeight = AQuery.Utility.dip2pixel(context, 300);
    if (maxHeight < currentHeight) {
      offlineCard.findViewById(R.id.placeholder1).setVisibility(View.GONE);
      offlineCard.findViewById(R.id.placeholder2).setVisibility(View.GONE);
      int currentHeightWithoutPlaceHolder = AQuery.Utility.dip2pixel(context, 258);
      if (currentHeightWithoutPlaceHolder < currentHeight) {
        LinearLayout.LayoutParams coverParams =
            (LinearLayout.LayoutParams) offlineCard.findViewById(R.id.cover).getLayoutParams();
        coverParams.height -= currentHeight - currentHeightWithoutPlaceHolder;
      }
    }
    if (offlineExampleModel != null) {
      OnboardPresenterFactory.createOfflinePresenter(offlineCard).bind(offlineExampleModel);

    }

    getView().findViewById(R.id.offline_container).setVisibility(View.VISIBLE);
    final View settingAutoOffline = getView().findViewById(R.id.setting_auto_offline_on);
    final CheckedImageView switchButton =
        (CheckedImageView) getView().findViewById(R.id.offline_indicator);
    final View offlineTip = getView().findViewById(R.id.offline_tip);
    final View offlineMark = getView().findViewById(R.id.offline_mark);
    final View offlineMarkBg = getView().findViewById(R.id.offline_mark_bg);
    settingAutoOffline.setAlpha(0f);
    offlineTip.setAlpha(0f);
    offlineMark.setAlpha(0f);
    offlineMarkBg.setAlpha(0f);
    offlineCard.setAlpha(0.8f);

    // The card dims from 0.8 to 0.3 starting at 1s; the tip and mark fade in at 1.5s; the setting
    // row fades in at 2.5s and enables the button when it ends, about 3.5s in.
    offlineCard.animate().alpha(0.3f).setStartDelay(1000).setDuration(1000).start();
    offlineTip.animate().alpha(1f).setStartDelay(1500).setDuration(1000).start();
    offlineMark.animate().alpha(1f).setStartDelay(1500).setDuration(1000).start();
    offlineMarkBg.animate().alpha(1f).setStartDelay(1500).setDuration(1000).start();
    settingAutoOffline.animate().alpha(1f).setStartDelay(2500).setDuration(1000)
        .setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            actionButton.setEnabled(true);
          }
        })
        .start();

    final CommonPref commonPref = RippleApplication.getInstance().getCommonPref();
    // The preference is forced to true before the switch reads it, so the switch always starts
    // checked.
    commonPref.putBoolean("PREFETCH_OFFLINE", true);
    switchButton.setChecked(commonPref.getBoolean("PREFETCH_OFFLINE"));

    switchButton.setOnClickListener(new LoggingClickListener() {
      @Override
      public boolean doClick(View view) {
        // Flips the switch, saves the new state, calls resetEnable on the offline environment
        // watcher, and logs 1 for on and 0 for off.
        switchButton.toggle();
        commonPref.putBoolean("PREFETCH_OFFLINE", switchButton.isChecked());
        RippleApplication.getInstance().getOfflineEnvironmentWatcher().resetEnable();
        setLogging(view, Logger.Module.WELCOME, ViewLogPackage.Element.BUTTON,
            ViewLogPackage.Action.TOGGLE, "offline", switchButton.isChecked() ? 1L : 0L);
        return true;
      }
    });
  }

  /**
   * In anim-only mode nothing is submitted. Otherwise the button fades and follows are submitted
   * before the onboarding ends.
   */
  private void submitAndFinish() {
    if (!config.animOnly) {
      if (isAdded()) playFadeOut(actionButton);
      submitFollowIfNeeded(new Runnable() {
        @Override
        public void run() {
          finishOnboard();
        }
      });
    } else {
      finishOnboard();
    }
  }

  /**
   * Tells the listener first, then removes the fragment.
   */
  private void finishOnboard() {
    if (onboardListener != null) {
      onboardListener.onboardFinish();
    }
    finish();
  }

  /** The onboarding takes itself off the screen it was put on. */
  private void finish() {
    if (isAdded()) {
      // commitAllowingStateLoss lets the removal go ahead even when it runs from an async callback
      // after the activity saved its state.
      getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
  }

  /**
   * Collects the package names of followed models. When logged in or canceled, it adds the locally
   * saved list, read off the UI thread, and submits everything; the callback runs after success.
   * When not logged in, it saves the list in the background and runs the callback at once, without
   * waiting for the save.
   */
  private void submitFollowIfNeeded(final Runnable callback) {
    final List<String> followedList = new ArrayList<String>();

    if (followModelHolder != null) {
      followedList.addAll(followModelHolder.getFollowedApps());
    }

    if (AccountConfig.isLogin() || canceled) {
      new AsyncTask<Void, Void, List<String>>() {
        @Override
        protected List<String> doInBackground(Void... voids) {
          return OnboardUtil.getFollowedApps(RippleApplication.getInstance());
        }

        @Override
        protected void onPostExecute(List<String> strings) {
          super.onPostExecute(strings);
          if (!CollectionUtils.isEmpty(strings)) {
            Log.d(TAG, "load followed list %d", strings.size());
            // The saved names are appended without removing duplicates.
            followedList.addAll(strings);
          }
          submitFollow(followedList, callback);
        }
      }.execute();
    } else {
      Log.d(TAG, "not login save followed list %d", followedList.size());
      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
          OnboardUtil.saveFollowedApps(RippleApplication.getInstance(), followedList);
          return null;
        }
      }.execute();

      if (callback != null) {
        callback.run();
      }
    }
  }

  /**
   * On success, clears the locally saved follows, marks onboarding as shown, hides the spinner and
   * runs the callback. On error, the snackbar retries with the same list and callback.
   */
  private void submitFollow(final List<String> followedList, final Runnable callback) {
    actionLoadingView.show();
    OnboardUtil.createSubmitFollowFetcher(followedList).fetch(
        new DataLoadListener<HttpResponse>() {
          @Override
          public void onLoadingStart(Op op) {
          }

          @Override
          public void onLoadingSuccess(Op op, OpData<HttpResponse> opData) {
            asyncClearFollowedApps();
            RippleApplication.getInstance().getUserPref().setOnboardShown();

            actionLoadingView.dismiss();
            if (callback != null) {
              callback.run();
            }
          }

          @Override
          public void onLoadingError(Op op, Exception e) {
            ExceptionUtil.toastLoadingError(getActivity(), e, new Snackbar.ActionClickListener() {
              @Override
              public void onActionClick(Snackbar snackbar) {
                submitFollow(followedList, callback);
              }
            });
          }
        }, this);
  }

  /**
   * Binds a logging URI only for pages strictly between OVERVIEW and FINISH; the welcome URI gets
   * logPage appended, for example matching for PREVIEW.
   */
  @Override
  protected boolean initializePageUri(View view) {
    if (currentPage.ordinal() > Page.OVERVIEW.ordinal() && currentPage.ordinal() < Page.FINISH.ordinal()) {
      CommonDataContext.getInstance()
          .getLogger()
          .bindToPage(view,
              String.format("%s/%s", "ripple://welcome", currentPage.logPage));
      return true;
    } else {
      return false;
    }
  }

  /**
   * Runs the clear on an AsyncTask so the UI thread does not do the storage work.
   */
  private void asyncClearFollowedApps() {
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... voids) {
        OnboardUtil.clearFollowedApps(RippleApplication.getInstance());
        return null;
      }
    }.execute();
  }

  /**
   * A card whose icon view shows the drawable loaded for the package name.
   */
  private CardPresenter createInstalledPresenter(ViewGroup view) {
    return new CardPresenter(view)
        .add(R.id.icon, new InstalledIconPresenter());
  }

  /**
   * Makes the view visible before the animation starts, so the fade-in can be seen.
   */
  private void playFadeIn(final View view) {
    view.setVisibility(View.VISIBLE);
    Animation fadeIn =
        AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
    view.startAnimation(fadeIn);
  }

  /**
   * The view becomes GONE only when the fade ends, so it stays laid out until then.
   */
  private void playFadeOut(final View view) {
    Animation fadeOut =
        AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
    fadeOut.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    view.startAnimation(fadeOut);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Keeps the screen on while the matching animation has not finished; onPause always clears the
    // flag.
    if (!animFinished) {
      setScreenOn();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    clearScreenOn();
  }

  @Override
  protected boolean isSystemBarEnabled() {
    return true;
  }

  private void setScreenOn() {
    if (isAdded()) {
      getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  private void clearScreenOn() {
    if (isAdded()) {
      getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  /**
   * One item type with a fixed width of 70dp, whose data items are package names.
   */
  private class InstalledAdapter extends HeaderFooterAdapter<String> {

    @Override
    protected CardPresenter onCreateDataViewPresenter(ViewGroup parent, int viewType) {
      ViewGroup view = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_item_onboard_installed);
      view.getLayoutParams().width = AQuery.Utility.dip2pixel(parent.getContext(), 70);
      return createInstalledPresenter(view);
    }

    @Override
    protected int getDataItemViewType(int position) {
      return 0;
    }
  }

  /**
   * Created in startPreviewPage after the anim views are added. It measures the icon row once,
   * starts a fly animation the first time each preview position scrolls into view, and advances
   * the page one second after scrolling settles.
   */
  private class InstalledListOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Cards get a random rotation of up to this many degrees either way.
     */
    private static final int MAX_ROTATE = 20;
    /**
     * animPlayed records that at least one fly started; lastIndex is the last position checked;
     * index is the next child to animate.
     */
    private boolean animPlayed = false;
    private int lastIndex = -1;
    private int index;
    private Random random = new Random(System.currentTimeMillis());

    private ViewGroup iconParent;
    private ViewGroup cardParent;
    private int iconWidth;
    private int iconMarginRight;
    private int iconMarginBottom;
    private int cardMarginBottom;

    public InstalledListOnScrollListener() {
      super();
      iconParent = (ViewGroup) getView().findViewById(R.id.icon_anim_container);
      cardParent = (ViewGroup) getView().findViewById(R.id.card_anim_container);
      Context context = getActivity();
      iconWidth = AQuery.Utility.dip2pixel(context, 20);
      // Centers the row of preview icons: (container width minus count times icon width) / 2,
      // minus 20dp. Example: 1080px wide, 4 previews, 60px icons and a 60px margin give
      // (1080-240)/2 - 60 = 360.
      iconMarginRight = (iconParent.getMeasuredWidth() - previewMap.size() * iconWidth) / 2
          - AQuery.Utility.dip2pixel(context, 20);
      iconMarginBottom = AQuery.Utility.dip2pixel(context, 60);
      cardMarginBottom = AQuery.Utility.dip2pixel(context, 260);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      // Waits for the scroll to settle after at least one fly. After one second it drops the
      // icons' hardware layers and advances.
      if (newState == RecyclerView.SCROLL_STATE_IDLE && animPlayed) {
        recyclerView.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (isAdded()) {
              for (int i = 0; i < iconParent.getChildCount(); i++) {
                iconParent.getChildAt(i).setLayerType(View.LAYER_TYPE_NONE, null);
              }
              showNextPage();
            }
          }
        }, 1000);
      }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      int position =
          ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

      // Checks each newly revealed position once. Example: lastIndex 5 and last visible 9 check
      // positions 6 to 9, then lastIndex becomes 9.
      if (lastIndex < position) {
        for (int i = lastIndex + 1; i <= position; i++) {
          String pn = (String) ((NirvanaRecyclerView.Adapter) recyclerView.getAdapter()).getData()
              .get(i);
          if (previewMap.containsKey(pn)) {
            flyItem(pn);
          }
        }
        lastIndex = position;
      }
    }

    /**
     * Reveals the icon and card at the running index and animates them over 500ms with hardware
     * layers on. It assumes the children were added in the order the previews appear in the strip.
     */
    private void flyItem(String pn) {
      animPlayed = true;
      final View iconView = iconParent.getChildAt(index);
      final View cardView = cardParent.getChildAt(index);

      iconView.setVisibility(View.VISIBLE);
      cardView.setVisibility(View.VISIBLE);

      cardView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      iconView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

      ValueAnimator animator = ValueAnimator.ofFloat(0, 1);

      // Icons are placed bottom-right with a right margin, so icon i moves left into its slot.
      // Example: 4 icons, width 60, margin 360: icon 0 moves -(3*60+360) = -540 and icon 3 moves
      // -360.
      final int iconTransX = -((previewMap.size() - index - 1) * iconWidth + iconMarginRight);
      final Point iconTargetTrans = new Point(
          iconTransX,
          0 - iconMarginBottom);

      final Point cardTargetTrans = new Point(
          0,
          0 - cardMarginBottom);

      // A random rotation in the range -20 to just under 20 degrees.
      final int cardRotation = (int) (random.nextFloat() * MAX_ROTATE * 2 - MAX_ROTATE);
      animator.setDuration(500);
      // Each frame scales translation, alpha, scale and rotation by percent as it goes from 0 to
      // 1, so the views grow from nothing to their targets.
      PercentAnimatorHelper.setRender(animator, new PercentAnimatorHelper.Render() {
        @Override
        public void render(float percent, boolean finish) {
          iconView.setTranslationX(iconTargetTrans.x * percent);
          iconView.setTranslationY(iconTargetTrans.y * percent);
          iconView.setAlpha(percent);

          cardView.setTranslationX(cardTargetTrans.x * percent);
          cardView.setTranslationY(cardTargetTrans.y * percent);
          cardView.setScaleX(percent);
          cardView.setScaleY(percent);
          cardView.setAlpha(percent);
          cardView.setRotation(cardRotation * percent);
        }
      });

      animator.start();

      // Moves on to the next icon and card pair for the next preview scrolled into view.
      index++;
    }
  }

  private class RecommendAdapter extends CommonListAdapter {

    /** The width of one of the grid's three columns, read from the screen once. */
    private int columnWidth;

    /**
     * Works out the width once, on the first call; zero means it has not been computed yet.
     */
    private void ensureScreenSize(Context context) {
      if (columnWidth == 0) {
        columnWidth = DisplayUtil.getScreenWidth(context) / 3;
      }
    }

    @Override
    protected CardPresenter createDataViewPresenter(ViewGroup parent,
        TemplateTypeEnum.TemplateType template) {
      ensureScreenSize(parent.getContext());
      View view = ViewUtils.inflate(parent, R.layout.rip_round_follow_app);
      // Each cell shows the icon, the title, the follow count and a follow toggle.
      return new CardPresenter(view)
          .add(R.id.icon, new CommonPresenter())
          .add(R.id.title, new CommonPresenter())
          .add(R.id.follow_count, new FollowCountPresenter())
          .add(R.id.follow, new RecommendPresenter());
    }
  }

  /**
   * Shows and toggles follow state through followModelHolder, which prepareMatchingAnim creates
   * before it attaches the adapter.
   */
  private class RecommendPresenter extends BasePresenter {
    @Override
    protected void bind(final Model model) {
      final Checkable view = (Checkable) helper().getView();
      view.setChecked(followModelHolder.isFollowed(model));
      View.OnClickListener onClickListener = new LoggingClickListener() {
        @Override
        public boolean doClick(View v) {
          // The new state is the opposite of the current membership, and the view is set from the
          // holder afterwards so it always matches.
          boolean followed = !followModelHolder.isFollowed(model);
          if (followed) {
            followModelHolder.follow(model);
          } else {
            followModelHolder.unFollow(model);
          }

          view.setChecked(followModelHolder.isFollowed(model));
          return false;
        }
      };
      helper().clicked(onClickListener);
    }
  }

  /**
   * Follow choices kept as a set of models, so following the same model twice keeps one entry.
   */
  private class FollowModelHolder {

    private Set<Model> followedModels = new HashSet<Model>();

    public void follow(Model model) {
      followedModels.add(model);
    }

    public void unFollow(Model model) {
      followedModels.remove(model);
    }

    public boolean isFollowed(Model model) {
      return followedModels.contains(model);
    }

    /**
     * Maps followed models to package names through their app detail; the order follows the
     * HashSet and is not defined.
     */
    public List<String> getFollowedApps() {
      List<String> apps = new ArrayList<String>();
      for (Model model : followedModels) {
        apps.add(model.getAppDetail().package_name);
      }
      return apps;
    }
  }

  private class InstalledIconPresenter extends Presenter {
    @Override
    protected void bind(Object model) {
      // Looks up the preloaded icon by package name; a package without an entry gets a null
      // drawable.
      helper().image(iconDrawableMap.get(model));
    }
  }
}
