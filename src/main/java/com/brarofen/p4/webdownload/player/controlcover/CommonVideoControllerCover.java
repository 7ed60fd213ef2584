/*
 * Drives a video player overlay: a top bar with back button and title, a bottom bar with
 * play/pause, seek bar and time labels, and a loading spinner. The player calls back into it:
 * onPrepared stores the duration and picks the time format, onProgress and onBufferingProgress
 * move the seek bar, and onStateChange swaps the play icon and spinner. show and hide animate the
 * bars and toggle the system bars, while a runnable on the shared UI handler hides the cover a
 * fixed delay later. The view must come from layout inflation with an Activity context, and
 * setMediaPlayer should precede user seeking and progress callbacks, since those paths call the
 * player directly.
 */
package com.brarofen.p4.webdownload.player.controlcover;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.DateUtil;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.base.utils.TextUtil;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.logv3.toolkit.LogManager;
import com.brarofen.p4.webdownload.lib.R;
import com.brarofen.p4.webdownload.player.core.PlayExpMediaPlayer;
import com.brarofen.p4.webdownload.player.model.MediaPlayerErrorType;
import com.brarofen.p4.webdownload.player.model.MediaPlayerState;
import com.brarofen.p4.webdownload.player.model.PlayExpMediaInfo;
import com.brarofen.p4.webdownload.util.WebDownloadUtil;

import java.util.Map;

public class CommonVideoControllerCover extends RelativeLayout implements ControllerCover {

  private static final String TAG = CommonVideoControllerCover.class.getSimpleName();

  /**
   * Milliseconds before hideCoverRunnable fires; each postDelayHideCover call restarts this
   * countdown.
   */
  private static final long HIDE_COVER_DELAY = 5000;
  /**
   * Milliseconds hide() waits before applying the fullscreen system UI flags.
   */
  private static final long HIDE_NAVIGATION_DELAY = 500;

  /**
   * Seek bar range. Positions map linearly to 0..duration, so 250 of a 120000 ms video means 30000
   * ms.
   */
  private static final int MAX_PROGRESS = 1000;

  private ImageView backIcon;
  private ImageView playButton;

  private PlayExpMediaPlayer mediaPlayer;

  private TextView currentTimeTextView;
  private SeekBar seekBar;

  private ProgressBar loadingView;

  private RelativeLayout topBar;
  private RelativeLayout bottomBar;

  private Animation topBarHideAnim;
  private Animation topBarShowAnim;
  private Animation bottomBarShowAnim;
  private Animation bottomBarHideAnim;
  private Animation fadeOutAnim;
  private Animation fadeInAnim;

  private MediaPlayerState currentState = MediaPlayerState.IDLE;

  /**
   * Starts true, so show() does nothing until hide() has run once.
   */
  private boolean isShowing = true;
  private boolean isPlayButtonAvailable = false;
  private boolean isLoading = false;
  /**
   * True from the start to the end of a seek bar drag; while set, onProgress is ignored so
   * playback ticks don't move the thumb under the finger.
   */
  private boolean isDragging = false;
  /**
   * Set in onPrepared; selects the hour format over the minutes format for the current time label.
   */
  private boolean isDurationLongerThanOneHour;
  /**
   * Duration in milliseconds from onPrepared, used to turn seek bar positions into times.
   */
  private long duration;
  /**
   * Computed once in the constructor; every system UI visibility change in this class is gated on
   * it.
   */
  private final boolean hasNavigationBar;

  /**
   * Attached only to bottomBarHideAnim, so the whole cover turns INVISIBLE once the bottom bar has
   * slid out. The change is posted rather than made inside the callback.
   */
  private final Animation.AnimationListener animatorListener = new Animation.AnimationListener() {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      WebDownloadUtil.getUIThreadHandler().post(new Runnable() {
        @Override
        public void run() {
          setVisibility(View.INVISIBLE);
        }
      });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
  };

  /**
   * Auto-hide task. It does nothing if the cover is already hidden, and while the spinner is up it
   * reschedules itself instead of hiding.
   */
  private final Runnable hideCoverRunnable = new Runnable() {
    @Override
    public void run() {
      if (isShowing) {
        if (isLoading) {
          postDelayHideCover();
        } else {
          hide();
        }
      }
    }
  };

  /**
   * Whether the device has soft keys is read once here, before onFinishInflate uses it.
   */
  public CommonVideoControllerCover(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    hasNavigationBar = SystemUtil.hasSoftKeys(context);
  }

  /**
   * The layout root must be this class for the cast to hold. The Activity context matters because
   * click and system UI handlers cast getContext() to Activity.
   */
  public static CommonVideoControllerCover newInstance(Activity activity) {
    return (CommonVideoControllerCover) LayoutInflater.from(activity)
        .inflate(R.layout.common_video_controller_cover, null);
  }

  public CommonVideoControllerCover(Context context) {
    this(context, null);
  }

  public CommonVideoControllerCover(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @Override
  public void setMediaPlayer(PlayExpMediaPlayer mediaPlayer) {
    this.mediaPlayer = mediaPlayer;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  protected void onFinishInflate() {
    // Runs after inflation, so every child view looked up here exists; the animations are loaded
    // last.
    topBar = (RelativeLayout) findViewById(R.id.top_bar);
    bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);

    backIcon = (ImageView) findViewById(R.id.back);
    backIcon.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ((Activity) getContext()).onBackPressed();
      }
    });

    playButton = (ImageView) findViewById(R.id.play_btn);
    playButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mediaPlayer != null) {
          if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
          } else {
            mediaPlayer.resume();
          }
        }
      }
    });

    currentTimeTextView = (TextView) findViewById(R.id.current_time);

    // Consuming every touch on the bars keeps taps there from reaching the cover's own click
    // listener, which would toggle visibility.
    topBar.setOnTouchListener(new OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        //Blocking the event
        return true;
      }
    });

    bottomBar.setOnTouchListener(new OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        //Blocking the event
        return true;
      }
    });

    // A tap on the open area toggles the cover.
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isShowing) {
          hide();
        } else {
          show();
        }
      }
    });

    seekBar = (SeekBar) findViewById(R.id.seek_bar);
    seekBar.setMax(MAX_PROGRESS);
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Live preview during a user drag: only the time label and thumb change; the player seeks
        // on release.
        if (mediaPlayer != null && fromUser && isDragging) {
          // Multiplication happens in long because duration is long, e.g. 500 * 60000 / 1000 =
          // 30000 ms.
          int time = (int) ((seekBar.getProgress() * duration) / MAX_PROGRESS);
          updateProgress(time);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        isDragging = true;
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        isDragging = false;
        int time = (int) ((seekBar.getProgress() * duration) / MAX_PROGRESS);
        // The seek is issued once, when the finger lifts, using the final thumb position.
        mediaPlayer.seekTo(time);
        updateProgress(time);
      }
    });

    loadingView = (ProgressBar) findViewById(R.id.loading_view);

    // Whenever the system bars come back, for example after the user swipes them in, the cover is
    // shown too.
    if (hasNavigationBar) {
      ((Activity) getContext()).getWindow().getDecorView()
          .setOnSystemUiVisibilityChangeListener(
              new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                  // SYSTEM_UI_FLAG_VISIBLE is 0, so this matches only when no hide flags remain,
                  // i.e. the bars are fully back.
                  if (visibility == View.SYSTEM_UI_FLAG_VISIBLE && !isShowing) {
                    show();
                  }
                }
              });
    }

    LogManager.getLogger().setModuleTag(this, "controller");
    LogManager.getLogger().setViewPackageTag(backIcon, ViewLogPackage.Element.MENU_ITEM, null, "back");
    LogManager.getLogger().setViewPackageTag(playButton, ViewLogPackage.Element.BUTTON, null, "play");

    initAnim();
  }

  private void initAnim() {
    topBarHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.video_top_bar_up_anim);
    topBarShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.video_top_bar_down_anim);
    bottomBarShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.video_bottom_bar_up_anim);
    bottomBarHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.video_bottom_bar_down_anim);
    // Only this animation carries the end listener, so the cover goes invisible a single time per
    // hide.
    bottomBarHideAnim.setAnimationListener(animatorListener);
    fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_quickly);
    fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_quickly);
  }

  /**
   * Guarded by isLoading so repeated calls don't redo the swap; the spinner replaces the play
   * button.
   */
  private void showLoadingView() {
    if (!isLoading) {
      if (GlobalConfig.isDebug()) {
        Log.d(TAG, "showLoadingView ");
      }
      loadingView.setVisibility(View.VISIBLE);
      playButton.setVisibility(View.GONE);
      isLoading = true;
    }
  }

  /**
   * Reverse of showLoadingView, likewise a no-op unless the spinner is up.
   */
  private void hideLoadingView() {
    if (isLoading) {
      if (GlobalConfig.isDebug()) {
        Log.d(TAG, "hideLoadingView state: " + currentState);
      }
      loadingView.setVisibility(View.GONE);
      playButton.setVisibility(View.VISIBLE);
      isLoading = false;
    }
  }

  private void postDelayHideCover() {
    Handler handler = WebDownloadUtil.getUIThreadHandler();
    // Removing first keeps at most one pending hide queued.
    handler.removeCallbacks(hideCoverRunnable);
    handler.postDelayed(hideCoverRunnable, HIDE_COVER_DELAY);
  }

  private void cancelDelayHideCover() {
    WebDownloadUtil.getUIThreadHandler().removeCallbacks(hideCoverRunnable);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void hideNavigationBar() {
    if (hasNavigationBar) {
      // Delayed so the flags apply after the hide animations have started.
      WebDownloadUtil.getUIThreadHandler().postDelayed(new Runnable() {
        @Override
        public void run() {
          ((Activity) getContext()).getWindow().getDecorView()
              .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
      }, HIDE_NAVIGATION_DELAY);
    }
  }

  /**
   * The text uses the format chosen in onPrepared, but the bar position divides by the player's
   * own duration, e.g. 45000 of 180000 ms gives 250.
   */
  private void updateProgress(long milliSeconds) {
    if (isDurationLongerThanOneHour) {
      currentTimeTextView.setText(TextUtil.stringForTime(milliSeconds));
    } else {
      currentTimeTextView.setText(TextUtil.stringForTimeInMinutes(milliSeconds));
    }
    long duration = mediaPlayer.getDuration();
    // A zero or negative duration leaves the bar untouched, avoiding division by zero.
    if (duration > 0) {
      // use long to avoid overflow
      seekBar.setProgress((int) (MAX_PROGRESS * milliSeconds / duration));
    }
  }

  @Override
  public View getView() {
    return this;
  }

  @Override
  protected void onDetachedFromWindow() {
    // Stops a queued hide from running against a detached view.
    cancelDelayHideCover();
    super.onDetachedFromWindow();
  }

  @Override
  public void show() {
    if (!isShowing) {
      cancelDelayHideCover();
      postDelayHideCover();
      if (hasNavigationBar) {
        ((Activity) getContext()).getWindow().getDecorView()
            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
      }

      topBar.startAnimation(topBarShowAnim);
      bottomBar.startAnimation(bottomBarShowAnim);
      // The state from onStateChange decides which centre element fades in: preparing, seeking and
      // idle show the spinner, any other state the play button.
      if (currentState == MediaPlayerState.PREPARING || currentState == MediaPlayerState.SEEKING || currentState == MediaPlayerState.IDLE) {
        loadingView.startAnimation(fadeInAnim);
        showLoadingView();
      } else {
        playButton.startAnimation(fadeInAnim);
        hideLoadingView();
      }
      isShowing = true;
      // Made visible after the animations start; the end of a previous hide animation set it
      // INVISIBLE.
      setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void hide() {
    if (isShowing) {
      hideNavigationBar();

      topBar.startAnimation(topBarHideAnim);
      bottomBar.startAnimation(bottomBarHideAnim);
      if (isPlayButtonAvailable) {
        playButton.startAnimation(fadeOutAnim);
      }

      //for loadingView
      if (playButton.getVisibility() == View.VISIBLE) {
        playButton.startAnimation(fadeOutAnim);
        hideLoadingView();
      } else {
        loadingView.startAnimation(fadeOutAnim);
        showLoadingView();
      }

      isShowing = false;
      postDelayHideCover();
    }
  }

  @Override
  public boolean isShowing() {
    return isShowing;
  }

  @Override
  public void setCanSkipped(boolean canDrag) {
    // Enables or disables the seek bar, and with it user seeking.
    seekBar.setEnabled(canDrag);
  }

  @Override
  public void onVideoSourceFound(PlayExpMediaInfo mediaInfo) {

  }

  @Override
  public void onPageStarted(String url) {

  }

  @Override
  public void onPageFinished(String url) {
  }

  @Override
  public void onReceiveTitle(String title) {
    ((TextView) findViewById(R.id.title)).setText(title);
  }

  @Override
  public void onPlay(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media) {
    // When the cover was already showing, show() does nothing, so the countdown is restarted here.
    show();
    postDelayHideCover();
  }

  @Override
  public void onPause(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media) {
    // Only reveals the cover; an already scheduled hide still stands.
    show();
  }

  @Override
  public void onPlayOver(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media) {
  }

  @Override
  public void onPrepared(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media, int duration) {
    // Whole hours decide the format: zero hours uses minutes format, 1 to 9 uses the hour format,
    // and 10 or more also uses it but shows zero as the total.
    TextView totalTimeTextView = (TextView) findViewById(R.id.total_time);
    this.duration = duration;
    int hours = (int) (duration / DateUtil.HOUR);
    if (hours == 0) {
      isDurationLongerThanOneHour = false;
      totalTimeTextView.setText(TextUtil.stringForTimeInMinutes(duration));
    } else if (hours < 10 && hours >= 1) {
      isDurationLongerThanOneHour = true;
      totalTimeTextView.setText(TextUtil.stringForTime(duration));
    } else {
      isDurationLongerThanOneHour = true;
      totalTimeTextView.setText(TextUtil.stringForTime(0));
    }
  }

  @Override
  public void onStateChange(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media, MediaPlayerState newState, MediaPlayerState oldState, boolean internalTrigger, Map<String, String> extra) {
    if (GlobalConfig.isDebug()) {
      Log.d(TAG, "onStateChange " + newState);
    }
    // Kept so show() can choose between spinner and play button later.
    currentState = newState;

    switch (currentState) {
      case PLAYING:
        playButton.setBackgroundResource(R.drawable.player_pause_btn_selector);
        break;
      case SEEKING:
      case PREPARING:
        // Resource 0 clears the button background while the spinner stands in for it.
        playButton.setBackgroundResource(0);
        break;
      default:
        playButton.setBackgroundResource(R.drawable.player_play_btn_selector);
        break;
    }
    // Leaving a loading state drops the spinner and restarts the auto-hide countdown.
    if (newState == MediaPlayerState.PREPARING || newState == MediaPlayerState.SEEKING) {
      if (!isLoading) {
        showLoadingView();
      }
    } else if (isLoading) {
      hideLoadingView();
      postDelayHideCover();
    }
  }

  @Override
  public void onError(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media, MediaPlayerErrorType errorType, String errorMessage, String extra) {
  }

  @Override
  public void onProgress(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media, int milliSeconds) {
    if (!isDragging) {
      updateProgress(milliSeconds);
    }
  }

  @Override
  public void onBufferingProgress(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media, int bufferingPercent) {
    // Percent is scaled to the seek bar range, e.g. 37 becomes 370.
    seekBar.setSecondaryProgress(bufferingPercent * MAX_PROGRESS / 100);
  }
}
