/*
 * Abstract FrameLayout that shows a cover image and, when play is called, takes a
 * RippleMediaPlayer from the application pool by url, attaches one shared listener and keeps a
 * MediaController in step with play, prepare and pause states. Subclasses create the display
 * surface through prepareDisplayView and setDisplay, and report its arrival and loss through
 * onDisplayPrepared and onDisplayDestroyed. Because the surface and the player both become ready
 * asynchronously, isGoingToPlay holds a pending play request until the later of the two arrives.
 * Attach and detach, focus and network changes feed into the same pause and controller updates.
 */
package com.brarofen.ripple.view.video2;

import android.content.Context;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarofen.R;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.NetworkUtil;
import com.brarofen.base.utils.TextUtil;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.video.MediaPlayConfig;
import com.brarofen.ripple.video.MediaPlayRecordManager;
import com.brarofen.ripple.video.RippleMediaPlayer;
import com.brarofen.ripple.view.MediaPlayView;
import com.brarofen.ripple_framework.ReceiverMonitor;
import com.brarofen.ripple_framework.video.ViewFocusManager;
import com.brarofen.ripple_framework.view.ImageViewBinder;

public abstract class VideoPlayView extends FrameLayout implements MediaPlayView, ViewFocusManager.FocusableView,
                                                       ReceiverMonitor.NetworkChangeListener {
  private static final String TAG = "RippleMediaPlay";
  protected RippleMediaPlayer mediaPlayer;
  protected MediaController mediaController;
  protected String coverUrl;
  protected String url;
  private ImageView coverView;
  private TextView videoDuration;
  private ImageView muteSwitch;
  private View displayView;
  private int width;
  private int height;
  private boolean displaySizeAlreadySet;
  private int duration;
  private ViewFocusManager viewFocusManager;
  private boolean displayAvailable;
  private boolean isGoingToPlay;
  private RippleMediaPlayer.MediaPlayerListener mediaPlayerListener;
  private boolean isAttached;

  public VideoPlayView(Context context) {
    super(context);
  }

  public VideoPlayView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public VideoPlayView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    Log.d(TAG ,"on finish inflate " + this);
    coverView = (ImageView) findViewById(R.id.cover);
    videoDuration = (TextView) findViewById(R.id.video_duration);
    muteSwitch = (ImageView) findViewById(R.id.mute);
  }

  /**
   * When setWidthHeight gave a ratio, the height is forced from the measured width, for example a
   * spec width of 1080 with 1920x1080 gives 1080*1080/1920 = 607 after integer division. The cast
   * assumes the parent supplied FrameLayout.LayoutParams.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) getLayoutParams());
    int specWidth = View.MeasureSpec.getSize(widthMeasureSpec);
    if (width > 0 && height > 0) {
      layoutParams.height = specWidth * height / width;
      heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Prepares the view for reuse: the old player's display is cleared and the reference dropped, so
   * the next play takes a player from the pool again. Resetting displaySizeAlreadySet lets
   * renderVideoSize fit the display once more.
   */
  @Override
  public void init() {
    isGoingToPlay = false;
    if (mediaPlayer != null) {
      mediaPlayer.clearDisplay();
      mediaPlayer = null;
    }
    displaySizeAlreadySet = false;
    height = 0;
    width = 0;
  }

  @Override
  protected void onAttachedToWindow() {
    // The sync runs before the flag is set, so a reattached view first shows the controller state
    // of the player it still holds.
    super.onAttachedToWindow();
    syncViewStatus();
    isAttached = true;
    // Registered while attached only, so a detached view gets no network callbacks.
    ReceiverMonitor.getInstance().addNetworkChangeListener(this);
    Log.d(TAG, "attach " + this);
  }

  @Override
  protected void onDetachedFromWindow() {
    Log.d(TAG, "detach " + this);
    isAttached = false;
    ReceiverMonitor.getInstance().removeNetworkChangeListener(this);
    super.onDetachedFromWindow();
  }

  @Override
  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * The display view is hidden so the newly bound cover image is what the user sees; showCover
   * rebinds the stored url the same way.
   */
  @Override
  public void setCover(String coverUrl) {
    this.coverUrl = coverUrl;
    new ImageViewBinder().bindImageUrl(coverView, coverUrl, R.color.bg_image_loading);
    if (displayView != null) {
      displayView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * A positive duration only updates the text; it does not make a hidden label visible again,
   * which pause does when duration is positive.
   */
  public void setDuration(int duration) {
    this.duration = duration;
    if (duration > 0 && videoDuration != null) {
      videoDuration.setText(TextUtil.stringForTimeInMinutes(duration));
    } else if (duration <= 0 && videoDuration != null){
      videoDuration.setVisibility(View.GONE);
    }
  }

  public void setWidthHeight(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public void setMediaController(MediaController mediaController) {
    this.mediaController = mediaController;
  }

  protected abstract View prepareDisplayView();
  protected abstract void setDisplay(RippleMediaPlayer mediaPlayer);

  public void showCover() {
    setCover(coverUrl);
  }

  @Override
  public void setFocusManager(ViewFocusManager viewFocusManager) {
    this.viewFocusManager = viewFocusManager;
  }

  protected void seekTo(int msec) {
    if (mediaPlayer != null) { mediaPlayer.seekTo(msec); }
  }

  /**
   * Must run only with a non-null mediaController, which play checks first. The listener is built
   * once and reused when init swaps in another pooled player, and it is attached after the
   * controller gets the player.
   */
  private void ensureMediaPlayer() {
    if (mediaPlayer == null) {
      mediaPlayer = RippleApplication.getInstance().getMediaPlayerPool().take(url);
    }

    if (mediaPlayerListener == null) {
      mediaPlayerListener = new RippleMediaPlayer.MediaPlayerListener() {
        @Override
        public void onPrepared() { if (isGoingToPlay) { play(); }  }

        @Override
        public void onError(int what, int extra) {
          pause();
          Toast.makeText(getContext(), getContext().getString(R.string.video_error_unknown),
              Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCompletion() { mediaController.onCompletion(); }

        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight) {
          renderVideoSize(videoWidth, videoHeight);
        }
      };
    }

    syncViewStatus();
    mediaController.setMediaPlayControl(mediaPlayer);
    mediaPlayer.setMediaPlayerListener(mediaPlayerListener);
  }

  /**
   * The display is refitted only when a display view exists, and the controller is set to playing
   * only when the player is playing this view's url; any other state reports a pause.
   */
  private void syncViewStatus() {
    if (mediaPlayer != null && mediaController != null) {
      if (displayView != null) {
        renderVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
      }

      if (mediaPlayer.isInPlayback(url) && mediaPlayer.isPlaying()) {
        if (mediaPlayer.isPlaying()) {
          mediaController.onPlay();
        } else {
          mediaController.onPreparePlay();
        }
      } else {
        mediaController.onPause();
      }
    }
  }

  private void setVideo() {
    Log.d(TAG, "reset media player");
    mediaPlayer.setUrl(getContext(), url);
  }

  /**
   * State is saved and the listener removed before pausing, so a late onPrepared cannot restart a
   * suspended view.
   */
  @Override
  public void suspend() {
    Log.d(TAG, "suspend." + this);
    if (mediaPlayer != null) {
      mediaPlayer.saveState();
      mediaPlayer.setMediaPlayerListener(null);
    }
    pause();
  }

  @Override
  public void resume() {
    // Playback restarts only if the stored record for this url says it was playing.
    MediaPlayRecordManager.PlayRecord record = RippleMediaPlayer.getRecord(url);
    if (record != null && record.play) {
      play();
    }
  }

  @Override
  public void release() {
    pause();
    if (mediaPlayer != null) {
      mediaPlayer.release();
    }
  }

  /**
   * The pooled player may already be drawing into another view, so it is suspended and cleared
   * only when its display is this view.
   */
  protected void onDisplayDestroyed() {
    displayAvailable = false;
    Log.d(TAG, "on destroy. play? " + isGoingToPlay + "  " + this);
    if (mediaPlayer != null && mediaPlayer.getDisplayView() == this) {
      suspend();
      clearDisplay();
    }
    if (viewFocusManager != null) {
      viewFocusManager.onViewDestroy(this);
    }
  }

  /**
   * Finishes a play request that was waiting for the surface.
   */
  protected void onDisplayPrepared() {
    displayAvailable = true;
    Log.d(TAG, "on available " + isGoingToPlay + "  " + this);
    if (mediaPlayer != null && isGoingToPlay) {
      play();
    }
  }

  /**
   * Each early return leaves the player and controller untouched; a mobile network only warns and
   * still plays.
   */
  public void play() {
    if (url == null) {
      Toast.makeText(getContext(), R.string.video_error_url_null,
          Toast.LENGTH_SHORT).show();
      Log.e(TAG, "url is null!");
      return;
    }

    if (!NetworkUtil.isNetworkConnected(getContext())) {
      Toast.makeText(getContext(), R.string.video_error_no_network,
          Toast.LENGTH_SHORT).show();
      return;
    }

    if (NetworkUtil.isMobileNetworkConnected(getContext())) {
      Toast.makeText(getContext(), R.string.video_play_in_mobile_network,
          Toast.LENGTH_SHORT).show();
    }

    if (mediaController == null) {
      Log.e(TAG, "controller is null!");
      return;
    }
    ensureMediaPlayer();
    // The url is loaded only when the player is not already playing or preparing it, so resuming
    // the same video does not reload it.
    if (!mediaPlayer.isInPlaybackOrPrepare(url)) {
      setVideo();
    }

    // Four cases: no display yet (create it and wait for onDisplayPrepared), display not ready
    // (show it and wait), player not prepared (wait for onPrepared), or everything ready (attach
    // the display and start at once).
    if (displayView == null) {
      Log.d(TAG, "play. create display view");
      displayView = prepareDisplayView();
      isGoingToPlay = true;
      mediaController.onPreparePlay();
    } else if (!displayAvailable) {
      Log.d(TAG, "play. display not ready");
      isGoingToPlay = true;
      mediaController.onPreparePlay();
      displayView.setVisibility(View.VISIBLE);
    } else if (!mediaPlayer.isInPlaybackState()) {
      Log.d(TAG, "play. media player not ready");
      isGoingToPlay = true;
      mediaController.onPreparePlay();
      // The cover is replaced with black while the player prepares, so the old frame does not stay
      // over the video.
      coverView.setImageResource(android.R.color.black);
    } else {
      Log.d(TAG, "play. start directly");
      setDisplay();
      coverView.setImageResource(android.R.color.black);
      displayView.setVisibility(View.VISIBLE);
      mediaPlayer.start();
      mediaController.onPlay();
    }

    if (videoDuration != null) {
      videoDuration.setVisibility(View.GONE);
    }

    if (muteSwitch != null) {
      muteSwitch.setVisibility(View.VISIBLE);
    }
  }

  public void pause() {
    // Clearing the pending flag stops onPrepared and onDisplayPrepared from starting playback
    // after a pause.
    isGoingToPlay = false;
    if (mediaPlayer != null) {
      mediaPlayer.pause();
    }
    if (mediaController != null) { mediaController.onPause(); }

    if (videoDuration != null && duration > 0) {
      videoDuration.setVisibility(View.VISIBLE);
    }

    if (muteSwitch != null) {
      muteSwitch.setVisibility(View.GONE);
    }
  }

  public String getUrl() {
    return url;
  }

  public boolean isViewFocusable() {
    return viewFocusManager != null;
  }

  public boolean isViewFocus() {
    return viewFocusManager != null && viewFocusManager.isFocusView(this);
  }

  public void takeViewFocus() {
    if (viewFocusManager != null) {
      viewFocusManager.onViewClick(this);
    }
  }

  /**
   * Counts a pending play as playing, but only while the player is bound to this view's url, so a
   * pooled player that moved to another video reports false here.
   */
  public final boolean isPlaying() {
    return mediaPlayer != null && (mediaPlayer.isPlaying() || isGoingToPlay)
        && url != null && mediaPlayer.isInPlaybackOrPrepare(url);
  }

  /**
   * Skips reattaching when the player already draws into this view.
   */
  private void setDisplay() {
    if (mediaPlayer.getDisplayView() != this) {
      Log.d(TAG, "set display " + this);
      setDisplay(mediaPlayer);
    }
  }

  private void clearDisplay() {
    mediaPlayer.clearDisplay();
  }


  /**
   * Fits the video inside the view while keeping its aspect ratio, for example a 1920x1080 video
   * in a 1080x1080 view gives videoAspect 1.78 > 1.0, so width 1080 and height 1080/1.78 = 607.
   * Zero sizes before layout return before the flag is set, so a later call can still fit the
   * display; after one success it runs no more until init.
   */
  private void renderVideoSize(int videoWidth, int videoHeight) {
    if (videoWidth == 0 || videoHeight == 0 || displayView == null || getWidth() == 0 || getHeight() == 0) { return ; }
    if (displaySizeAlreadySet) { return; }
    displaySizeAlreadySet = true;
    int viewWidth = getWidth();
    int viewHeight = getHeight();
    float videoAspect = ((float) videoWidth) / videoHeight;
    float viewAspect = ((float) viewWidth) / viewHeight;
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) displayView.getLayoutParams();
    if (videoAspect > viewAspect) {
      params.width = viewWidth;
      params.height = (int) (viewWidth / videoAspect);
    } else if (viewAspect > videoAspect){
      params.height = viewHeight;
      params.width = (int) (viewHeight * videoAspect);
    } else {
      params.width = viewWidth;
      params.height = viewHeight;
    }
  }

  @Override
  public void loseFocus() {
    if (mediaController != null) {
      mediaController.onLoseFocus();
    }
  }

  @Override
  public void getFocus(boolean isClick) {
    if (mediaController != null) {
      mediaController.onGetFocus(isClick);
    }
  }

  @Override
  public boolean isAttached() {
    return isAttached;
  }

  @Override
  public View getView() {
    return this;
  }

  @Override
  public String toString() {
    // Identity hash in hex, so log lines can tell view instances apart.
    return Integer.toHexString(System.identityHashCode(this));
  }

  @Override
  public void onNetworkChange(NetworkInfo networkInfo) {
    if (mediaController != null) {
      mediaController.onNetworkChange();
    }
    // Losing wifi while playing, or while a play is pending, pauses with a message.
    if (!MediaPlayConfig.isWifiConnected() && isPlaying()) {
      Toast.makeText(getContext(), R.string.video_error_wifi_disconnected, Toast.LENGTH_SHORT).show();
      pause();
    }
  }
}
