/*
 * Drives the overlay controls of a VideoPlayView: loading spinner, cover mask, play icon, progress
 * bar, time labels and mute toggle. The constructor registers itself with the view and looks up
 * the child views once. The player calls onPreparePlay, onPlay, onPause and onCompletion as
 * playback changes; onPlay starts a handler loop that refreshes progress every second until
 * onPause stops it. setMediaPlayControl must run before the mute toggle or progress updates act on
 * a player. Play requests go through network checks and may ask for confirmation before playing.
 */
package com.brarofen.ripple.view.video2;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brarofen.R;
import com.brarofen.base.utils.TextUtil;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.video.MediaPlayConfig;
import com.brarofen.ripple.video.MediaPlayerControl;
import com.brarofen.ripple_framework.view.LoadingView;
import com.brarofen.ripple_framework.view.dialog.PhoenixAlertDialog;

public class BaseMediaController implements MediaController {

  /**
   * The progress bar's maximum, so positions are shown in thousandths of the duration.
   */
  private final static int MAX_PROGRESS = 1000;
  private final static int MILLIS_OF_HOUR = 60 * 60 * 1000;
  /**
   * A tenth of the progress bar; buffering tips are suppressed before playback reaches this point.
   */
  private final static int INIT_BUFFER_PROGRESS = 100;
  /**
   * Minimum gap, in milliseconds, between two buffering toasts.
   */
  private final static int BUFFERING_TIP_INTERVAL = 15 * 1000;
  private final static int SHOW_PROGRESS = 1;
  private static final String TAG = "RippleMediaPlay";

  protected VideoPlayView videoView;

  protected View maskView;
  protected View playView;

  protected ProgressBar progress;
  protected ImageView muteSwitch;
  protected View timeLayout;
  protected TextView duration;
  protected View progressLayout;
  protected TextView progressTime;
  protected TextView progressDuration;
  protected ImageView progressIcon;
  protected ProgressBar volumeProgress;
  protected LoadingView loadingView;
  protected View volumeProgressLayout;

  protected TextView time;

  protected MediaPlayerControl player;

  protected boolean isMuted;

  protected long currentDuration;
  protected boolean isDurationLongerThanOneHour;

  protected boolean showing;


  /**
   * Time of the last buffering toast; zero lets the first tip show at once.
   */
  private long lastBufferingTipShowTime = 0L;


  /**
   * Registers with the view before anything else, then finds the controls it manages.
   */
  public BaseMediaController(VideoPlayView videoView) {
    this.videoView = videoView;
    videoView.setMediaController(this);

    progress = (ProgressBar) videoView.findViewById(R.id.progress);
    muteSwitch = (ImageView) videoView.findViewById(R.id.mute);
    timeLayout = videoView.findViewById(R.id.time_layout);
    duration = (TextView) videoView.findViewById(R.id.duration);
    time = (TextView) videoView.findViewById(R.id.time);
    playView = videoView.findViewById(R.id.play);
    maskView = videoView.findViewById(R.id.mask);
    loadingView = (LoadingView) videoView.findViewById(R.id.loading);
    progressLayout = videoView.findViewById(R.id.progress_layout);
    progressTime = (TextView) videoView.findViewById(R.id.progress_time);
    progressDuration = (TextView) videoView.findViewById(R.id.progress_duration);
    progressIcon = (ImageView) videoView.findViewById(R.id.progress_icon);
    volumeProgress = (ProgressBar) videoView.findViewById(R.id.volume_progress);
    volumeProgressLayout = videoView.findViewById(R.id.volume_progress_layout);

    loadingView.applyWhiteColor();
    loadingView.dismiss();

    progress.setMax(MAX_PROGRESS);
  }

  @Override
  public void init() {
    videoView.init();

    progress.setVisibility(View.GONE);
    // The time layout may be absent from the layout, so every access to it checks for null.
    if (timeLayout != null)
      timeLayout.setVisibility(View.GONE);
  }

  @Override
  public void onGetFocus(boolean forceAutoPlay) {

    autoPlay(forceAutoPlay);
  }

  @Override
  public void onLoseFocus() {
    videoView.pause();
  }

  /**
   * A forced start goes through the network checks in clickToPlay. Otherwise playback starts only
   * when the auto-play setting allows it, with no checks.
   */
  private void autoPlay(boolean forceAutoPlay) {
    if (forceAutoPlay) {
      clickToPlay();
      return;
    }
    if (MediaPlayConfig.autoPlay()) {
      videoView.play();
    }
  }

  protected void clickToPlay() {
    clickToPlay(null);
  }

  /**
   * With no network, only a toast is shown. On Wi-Fi, or when the auto-play option reads 0, the
   * runnable runs if given, or the video plays. In every other case a dialog asks for confirmation
   * before playing; the cancel button does nothing.
   */
  protected final void clickToPlay(final Runnable playRunnable) {
    if (!MediaPlayConfig.isNetworkConnected()) {
      Toast.makeText(videoView.getContext(), R.string.video_error_no_network, Toast.LENGTH_SHORT)
          .show();
    } else if (MediaPlayConfig.isWifiConnected()
        || RippleApplication.getInstance().getCommonPref().getVideoAutoPlayOption() == 0) {
      if (playRunnable != null) {
        playRunnable.run();
      } else {
        videoView.play();
      }
    } else {
      new PhoenixAlertDialog.Builder(videoView.getContext())
          .setTitle(R.string.continue_play)
          .setMessage(R.string.confirm_continue_play_in_mobile)
          .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              videoView.play();
              if (playRunnable != null) {
                playRunnable.run();
              } else {
                videoView.play();
              }
            }
          })
          .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
          })
          .show();
    }
  }

  @Override
  public void onPreparePlay() {
    loadingView.show();
  }

  @Override
  public void onPlay() {
    loadingView.dismiss();
    maskView.setVisibility(View.GONE);

    startProgress();
  }

  @Override
  public void onPause() {
    maskView.setVisibility(View.VISIBLE);
    loadingView.dismiss();
    stopProgress();
  }

  /**
   * Rewinds to the start and shows the cover, leaving the bar full to mark the end.
   */
  @Override
  public void onCompletion() {
    videoView.pause();
    videoView.seekTo(0);
    videoView.showCover();

    progress.setProgress(MAX_PROGRESS);
    progress.setSecondaryProgress(MAX_PROGRESS);
  }

  @Override
  public void onNetworkChange() {

  }

  /**
   * The player must be non-null here; its current mute state sets both the icon and the isMuted
   * flag before the toggle is wired up.
   */
  @Override
  public void setMediaPlayControl(MediaPlayerControl playerControl) {
    player = playerControl;
    if (player.isMuted()) {
      setMuteOn();
    } else {
      setMuteOff();
    }
    if (muteSwitch != null) {
      muteSwitch.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          switchMute();
        }
      });
    }
  }

  public boolean isShowing() {
    return showing;
  }

  /**
   * The showing flag makes show and dismiss idempotent; show fills in progress at once instead of
   * waiting for the next tick.
   */
  public void show() {
    if (!showing) {
      progress.setVisibility(View.VISIBLE);

      setProgress();
      showing = true;
    }
  }

  public void dismiss() {
    if (showing) {
      progress.setVisibility(View.GONE);
      if (timeLayout != null)
        timeLayout.setVisibility(View.GONE);
      showing = false;
    }
  }

  /**
   * Each SHOW_PROGRESS message reposts itself one second later, so stopProgress must remove the
   * pending message to end the loop.
   */
  protected final void startProgress() {
    handler.sendEmptyMessage(SHOW_PROGRESS);
  }

  protected final void stopProgress() {
    handler.removeMessages(SHOW_PROGRESS);
  }

  private void switchMute() {
    if (isMuted) {
      setMuteOff();
    } else {
      setMuteOn();
    }
  }

  public void setMuteOn() {
    isMuted = true;
    if (muteSwitch != null) {
      muteSwitch.setImageResource(R.drawable.mute_on);
    }

    // The flag and icon change even before a player is attached; setMediaPlayControl later
    // overwrites them from the player's state.
    if (player != null) {
      player.mute(true);
    }
  }

  public void setMuteOff() {
    isMuted = false;
    if (muteSwitch != null) {
      muteSwitch.setImageResource(R.drawable.mute_off);
    }

    if (player != null) {
      player.mute(false);
    }
  }

  /**
   * Returns the current position in milliseconds, or 0 when there is no player or the duration is
   * not yet positive.
   */
  protected int setProgress() {
    if (player == null) {
      return 0;
    }

    int currentPosition = player.getCurrentPosition();
    int duration = player.getDuration();

    long currentDuration = this.currentDuration;
    this.currentDuration = duration;
    if (this.currentDuration <= 0) {
      return 0;
    }

    // The duration label is reformatted only when the duration changes. Durations under an hour
    // give zero whole hours and use the minutes format; longer ones use the full format, and the
    // position label follows the same choice.
    if (currentDuration != duration) {
      int hours = duration / MILLIS_OF_HOUR;
      if (hours == 0 && this.duration != null) {
        isDurationLongerThanOneHour = false;
        this.duration.setText(TextUtil.stringForTimeInMinutes(duration));
      } else {
        if (this.duration != null) {
          isDurationLongerThanOneHour = true;
          this.duration.setText(TextUtil.stringForTime(duration));
        }
      }
    }

    if (isDurationLongerThanOneHour) {
      if (time != null) {
        time.setText(TextUtil.stringForTime(currentPosition));
      }
    } else {
      if (time != null) {
        time.setText(TextUtil.stringForTimeInMinutes(currentPosition));
      }
    }

    // Widening to long avoids int overflow: a position of 3,000,000 ms times 1000 exceeds the int
    // range. Example: position 45,000 of 90,000 ms gives 500; a buffer of 40% gives secondary
    // progress 400.
    int pro = (int) ((long) currentPosition * MAX_PROGRESS / duration);
    int secondPro = player.getBufferPercentage() * MAX_PROGRESS / 100;
    if (progress != null) {
      progress.setProgress(pro);
      progress.setSecondaryProgress(secondPro);
    }

    // A tip appears when playback is past a tenth and ahead of the buffered point, at most every
    // 15 seconds. In the example, 500 is above 100 and 400 is below 500, so a toast shows if 15
    // seconds have passed.
    if (pro > INIT_BUFFER_PROGRESS
        && secondPro < pro
        && System.currentTimeMillis() - lastBufferingTipShowTime > BUFFERING_TIP_INTERVAL) {
      lastBufferingTipShowTime = System.currentTimeMillis();
      Toast.makeText(RippleApplication.getInstance(),
          R.string.video_buffering, Toast.LENGTH_SHORT).show();
    }

    return currentPosition;
  }

  /**
   * Created without a Looper, this handler runs on the thread that constructs the controller.
   */
  private Handler handler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case SHOW_PROGRESS:
          setProgress();
          sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
          break;
      }
    }
  };
}
