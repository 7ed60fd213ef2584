/*
 * Full-screen overlay that hides the web page while it loads and fades away once playback begins
 * or a five-second timeout fires. Each onPageStarted makes the loading page visible again and
 * re-arms the timeout on the shared UI-thread handler. onPlay or the timeout calls hideCover,
 * which starts the fade and cancels the pending timeout. The isLoadingPageShowing flag tracks
 * visibility and is cleared only after the fade animation ends. Most player callbacks are left
 * empty so subclasses can override the ones they need, as the offline cover does.
 */
package com.brarofen.p4.webdownload.player.loadingcover;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.log.Log;
import com.brarofen.p4.webdownload.lib.R;
import com.brarofen.p4.webdownload.player.conductor.PlayerConductor;
import com.brarofen.p4.webdownload.player.model.MediaPlayerErrorType;
import com.brarofen.p4.webdownload.player.model.MediaPlayerState;
import com.brarofen.p4.webdownload.player.model.PlayExpMediaInfo;
import com.brarofen.p4.webdownload.util.WebDownloadUtil;

import java.util.Map;

/**
 * 视频loading覆盖层view
 */

public class CommonVideoPageLoadingCover extends RelativeLayout implements PageLoadingCover {

  private static final String TAG = "VideoPageLoadingCover";
  /**
   * Delay in milliseconds, 5 * 1000 = 5000, after which the cover hides itself if playback has not
   * started.
   */
  private static final long HIDE_WEB_VIEW_LOADING_TIME_OUT = 5 * 1000L;

  /**
   * Set by PlayerFragment after inflation; protected so subclasses can start playback through it.
   */
  protected PlayerConductor conductor;
  private View loadingPage;
  private Animation fadeOutAnim;
  /**
   * Starts true, so the first hideCover call fades the page even with no earlier onPageStarted.
   */
  private boolean isLoadingPageShowing = true;

  public CommonVideoPageLoadingCover(Context context) {
    super(context);
  }

  public CommonVideoPageLoadingCover(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CommonVideoPageLoadingCover(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public static CommonVideoPageLoadingCover newInstance(Activity activity) {
    // The layout's root element must be this class or the cast fails with ClassCastException;
    // inflating with a null parent leaves the view unattached.
    return (CommonVideoPageLoadingCover) LayoutInflater.from(activity).inflate(R.layout.common_video_page_loading_cover, null);
  }

  @Override
  public void setPlayerConductor(PlayerConductor conductor) {
    this.conductor = conductor;
  }

  @Override
  protected void onFinishInflate() {
    loadingPage = findViewById(R.id.loading_page);
    fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_quickly);
    fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Visibility and the flag change only after the fade ends, posted to the UI-thread
        // handler; until then isLoadingPageShowing stays true.
        WebDownloadUtil.getUIThreadHandler().post(new Runnable() {
          @Override
          public void run() {
            loadingPage.setVisibility(GONE);
            isLoadingPageShowing = false;
          }
        });
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });

    loadingPage.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes every touch on the loading page, keeping taps from reaching the
        // web page beneath while it shows.
        return true;
      }
    });

  }

  @Override
  public View getView() {
    return this;
  }

  /**
   * Subclasses override this to add behaviour once the cover hides, as the offline cover does.
   */
  protected void onLoadingTimeOut() {
    if (GlobalConfig.isDebug()) {
      Log.d(TAG, "onLoadingTimeOut");
    }
    hideCover();
  }

  protected void hideCover() {
    if (loadingPage != null && isLoadingPageShowing) {
      loadingPage.startAnimation(fadeOutAnim);
    }
    // Cancelling here stops a still-pending timeout from firing another hide after playback has
    // already hidden the cover.
    WebDownloadUtil.getUIThreadHandler().removeCallbacks(loadingTimeOutRunnable);
  }

  /**
   * Kept as one field so removeCallbacks matches the exact instance that postDelayed queued.
   */
  private final Runnable loadingTimeOutRunnable = new Runnable() {
    @Override
    public void run() {
      onLoadingTimeOut();
    }
  };

  @Override
  public void onVideoSourceFound(PlayExpMediaInfo webMedia) {
  }

  @Override
  public void onPageStarted(String url) {
    if (GlobalConfig.isDebug()) {
      Log.d(TAG, "onPageStarted: " + url);
    }
    // Every page start re-shows the cover and arms a new timeout; an earlier pending timeout is
    // removed first.
    if (loadingPage != null) {
      // Restoring visibility is needed only after a completed fade has set the page GONE.
      if (!isLoadingPageShowing) {
        isLoadingPageShowing = true;
        loadingPage.setVisibility(VISIBLE);
      }
    }
    WebDownloadUtil.getUIThreadHandler().removeCallbacks(loadingTimeOutRunnable);
    WebDownloadUtil.getUIThreadHandler().postDelayed(loadingTimeOutRunnable, HIDE_WEB_VIEW_LOADING_TIME_OUT);
  }

  @Override
  public void onPageFinished(String url) {
  }

  @Override
  public void onReceiveTitle(String title) {
  }

  @Override
  public void onStateChange(PlayExpMediaInfo webMedia, PlayExpMediaInfo.Media playVideo,
                            MediaPlayerState state, MediaPlayerState previousState, boolean internalTrigger,
                            Map<String, String> statusInfo) {
  }

  @Override
  public void onPrepared(PlayExpMediaInfo webMedia, PlayExpMediaInfo.Media playVideo, int duration) {
  }

  @Override
  public void onPlay(PlayExpMediaInfo webMedia, PlayExpMediaInfo.Media playVideo) {
    // Playback starting is the normal way the cover goes away before the timeout.
    hideCover();
  }

  @Override
  public void onPause(PlayExpMediaInfo webMedia, PlayExpMediaInfo.Media playVideo) {
  }

  @Override
  public void onBufferingProgress(PlayExpMediaInfo webMedia, PlayExpMediaInfo.Media playVideo, int percent) {
  }

  @Override
  public void onProgress(PlayExpMediaInfo webMedia, PlayExpMediaInfo.Media playVideo, int milliseconds) {
  }

  @Override
  public void onPlayOver(PlayExpMediaInfo webMedia, PlayExpMediaInfo.Media playVideo) {
  }

  @Override
  public void onError(PlayExpMediaInfo webMedia, PlayExpMediaInfo.Media playVideo, MediaPlayerErrorType errorType,
                      String whatMessage, String extraMessage) {
  }
}
