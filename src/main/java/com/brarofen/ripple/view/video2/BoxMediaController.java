/*
 * Wires a video player view inside a scrolling feed to the play button, the focus rules and a jump
 * to the full player page. A tap on a video that is already playing opens the player page with the
 * page list, the model id and the URL. Any other tap starts playback, and an unfocused video is
 * first scrolled into view by scrollToTop. The play button is shown only when playback is not
 * automatic, and the constructor, onNetworkChange and onPause keep that rule in step.
 */
package com.brarofen.ripple.view.video2;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brarofen.R;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.nirvana.framework.ui.aquery.AQuery;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple.video.MediaPlayConfig;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.PageContext;
import com.brarofen.ripple_framework.log.ConsumptionLogger;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.model.Model;

/**
 * 盒子视频播放容器
 */
public class BoxMediaController extends BaseMediaController {

  /**
   * Gives access to the page list handed to the player page; a tap on a playing video needs it and
   * its page list to be non-null before it navigates.
   */
  private PageContext context;
  private Model model;

  public BoxMediaController(VideoPlayView view, PageContext context, Model model) {
    super(view);
    this.context = context;
    this.model = model;
    // Called once here so the play button starts in line with the current auto-play setting before
    // any network change comes in.
    onNetworkChange();
    // 点击控制view播放，如果已经播放了，则进入播放页
    view.setOnClickListener(new LoggingClickListener() {

      @Override
      public boolean doClick(View v) {
        // A tap on a playing video never toggles pause; it navigates, or returns false when there
        // is no page list to navigate with.
        if (videoView.isPlaying()) {
          if (BoxMediaController.this.context != null
              && BoxMediaController.this.context.getPageList() != null) {
            NavigationManager nm = (NavigationManager) CommonDataContext.getInstance()
                .getServiceManager("navigation");
            nm.navigateToVideoPlay(BoxMediaController.this.videoView.getContext(),
                BoxMediaController.this.context.getPageList(),
                BoxMediaController.this.model.getId(), BoxMediaController.this.videoView.getUrl());
            setLogging(v, Logger.Module.BOX, ViewLogPackage.Element.BUTTON,
                ViewLogPackage.Action.REDIRECT, "video_player", null);
            return true;
          }
          return false;
        }

        // 没有焦点的，需要拿焦点先
        if (videoView.isViewFocusable() && !videoView.isViewFocus()) {
          BoxMediaController.this.clickToPlay();
        } else {
          BoxMediaController.super.clickToPlay();
        }

        setLogging(v, Logger.Module.BOX, ViewLogPackage.Element.BUTTON, ViewLogPackage.Action.PLAY,
            BoxMediaController.this.videoView.getUrl(), null);
        return true;
      }
    });
  }

  @Override
  public void onPlay() {
    super.onPlay();
    // The play button is hidden during playback and before it, so it can only come back through
    // onPause or onNetworkChange.
    playView.setVisibility(View.GONE);
    show();
  }

  @Override
  public void onPreparePlay() {
    super.onPreparePlay();
    playView.setVisibility(View.GONE);
    dismiss();
  }

  @Override
  public void onPause() {
    super.onPause();
    // 如果网络不自动播放，逻辑为暂停时显示
    if (!MediaPlayConfig.autoPlay()) {
      playView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onNetworkChange() {
    // 网络变化后，如果可以自动播放，则隐藏
    playView.setVisibility(MediaPlayConfig.autoPlay() ? View.GONE : View.VISIBLE);
  }

  @Override
  public void onGetFocus(boolean start) {
    super.onGetFocus(start);
    // The log key joins the model id and the URL with an underscore and is tagged as an automatic
    // box play.
    ConsumptionLogger.logPlayVideo(String.valueOf(model != null ? model.getId() : null) + "_"
        + videoView.getUrl(), "box_auto");
  }

  @Override
  protected void clickToPlay() {
    clickToPlay(new Runnable() {

      @Override
      public void run() {
        scrollToTop();
      }
    });
  }

  /**
   * 如果可以滑动到顶部，则，上移到roolView的顶部 如果不能，则topView在顶部醒目位置
   */
  private void scrollToTop() {

    View item = videoView;
    while (item != null && item.getParent() instanceof View) {
      if (item.getParent() instanceof RecyclerView) {
        break;
      }
      item = (View) item.getParent();
    }

    // No RecyclerView among the ancestors means there is nothing to scroll, so nothing else is
    // done.
    if (item == null || !(item.getParent() instanceof RecyclerView)) {
      return;
    }
    RecyclerView recyclerView = (RecyclerView) item.getParent();

    // The list can still scroll down, so the item is moved to 66dp below the top of the screen.
    // For example, with the item at screen y 500 and 66dp equal to 132px, the list scrolls by 368.
    if (recyclerView.canScrollVertically(1)) {
      int[] location = new int[2];
      item.getLocationOnScreen(location);
      location[1] -=
          AQuery.Utility.dip2pixel(videoView.getContext(), 66.0F);
      if (location[1] > 0) {
        recyclerView.smoothScrollBy(0, location[1]);
      } else {
        // When the item is already above that line the distance is negative, and the toolbar
        // height is taken off as well, so the scroll goes up far enough to bring it out from under
        // the toolbar.
        recyclerView.smoothScrollBy(
            0,
            location[1]
                - videoView.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.toolbar_height));
      }
    } else {
      // At the bottom of the list no scroll can bring the item up, so focus is taken at once, or
      // playback starts if focus is already held.
      if (!videoView.isViewFocus()) {
        videoView.takeViewFocus();
      } else if (!videoView.isPlaying()) {
        videoView.play();
      }
    }
  }
}
