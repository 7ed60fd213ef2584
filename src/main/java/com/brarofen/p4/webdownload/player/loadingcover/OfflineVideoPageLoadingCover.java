/*
 * Offline variant of the loading cover that, once it hides, reveals a tips area with a direct-play
 * button. The loading timeout and onVideoSourceFound both lead to showPlayView, and the button
 * asks the conductor to start playback.
 */
package com.brarofen.p4.webdownload.player.loadingcover;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.logv3.toolkit.LogManager;
import com.brarofen.p4.webdownload.lib.R;
import com.brarofen.p4.webdownload.player.model.PlayExpMediaInfo;

public class OfflineVideoPageLoadingCover extends CommonVideoPageLoadingCover {

  private View offlinePlayContainer;
  private View offlinePlayBtn;

  public static OfflineVideoPageLoadingCover newInstance(Activity activity) {
    return (OfflineVideoPageLoadingCover) LayoutInflater.from(activity).inflate(R.layout.offline_video_page_loading_cover, null);
  }

  public OfflineVideoPageLoadingCover(Context context) {
    this(context, null);
  }

  public OfflineVideoPageLoadingCover(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The shorter constructors chain here with a null attribute set and a default style of 0.
   */
  public OfflineVideoPageLoadingCover(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    // The base class runs first so the loading page and fade animation are set up before this
    // class looks up its own views.
    super.onFinishInflate();

    offlinePlayContainer = findViewById(R.id.play_tips_layout);
    offlinePlayBtn = findViewById(R.id.direct_play_button);
    offlinePlayBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        startPlayOfflineVideo();
      }
    });

    // Tags the tips area and the button for view logging, as footer "offline" and menu item
    // "play".
    LogManager.getLogger().setViewPackageTag(offlinePlayContainer, ViewLogPackage.Element.FOOTER, null, "offline");
    LogManager.getLogger().setViewPackageTag(offlinePlayBtn, ViewLogPackage.Element.MENU_ITEM, null, "play");
  }

  private void startPlayOfflineVideo() {
    // conductor is the one PlayerFragment passes in through setPlayerConductor.
    conductor.startPlayMedia();
  }

  private void showPlayView() {
    hideCover();
    offlinePlayContainer.setVisibility(VISIBLE);
  }

  @Override
  protected void onLoadingTimeOut() {
    // super hides the cover and cancels the timeout first; the play tips are then shown.
    super.onLoadingTimeOut();
    showPlayView();
  }

  @Override
  public void onVideoSourceFound(PlayExpMediaInfo webMedia) {
    showPlayView();
  }
}
