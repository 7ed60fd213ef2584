/*
 * Controls a detail-page video with a fading overlay, a play/pause button and swipe gestures.
 * Tapping the view toggles the overlay, and the overlay hides itself 3000 ms after the last show
 * or play-button tap through a main-looper handler. A horizontal drag pauses playback and moves a
 * pending position, which is sought and resumed on release. A vertical drag sets the system music
 * volume through a progress bar. The show and dismiss animations share the animating flag, so a
 * new call is ignored while an animation runs.
 */
package com.brarofen.ripple.view.video2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brarofen.R;
import com.brarofen.base.utils.TextUtil;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.nirvana.framework.ui.aquery.AQuery;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.video.MediaPlayerControl;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.util.DisplayUtil;

/**
 * 详情页视频播放容器
 */
public class DetailMediaController extends BaseMediaController {

  private static final long ANIM_DURATION = 200;
  private static final long AUTO_SHOW_DURATION = 3000;

  private static final int MSG_DISMISS = 0;
  /**
   * Distance the bottom bar slides up from and the provider bar slides down from while the overlay
   * fades in.
   */
  private static final int TRANS_Y = AQuery.Utility.dip2pixel(RippleApplication.getInstance(), 60);
  private static final int MILLIS_OF_HOUR = 60 * 60 * 1000;
  /**
   * Range of the volume bar in pixels of vertical drag, for example 360 on a 1080px-wide screen,
   * so one pixel of drag moves the bar by one step.
   */
  private static final int MAX_VOLUME_PROGRESS =
      DisplayUtil.getScreenWidth(CommonDataContext.getInstance().getContext()) / 3;

  private View centerLayout;
  private View bottomLayout;
  private View providerLayout;

  private boolean isPlaying;

  private boolean animating;

  private ControllerHandler controllerHandler;
  private AnimatorListenerAdapter animatorListener;

  private static final int MIN_MOVE = 5;// 小于5不作processBar变化
  private static final int MIN_OFFSET = 10;

  /**
   * Position change for a swipe across the whole screen width: 50000, or 50 seconds, since
   * durations are measured in the same unit as MILLIS_OF_HOUR.
   */
  private static final int SEEK_UNIT = 50 * 1000 * 1000 / 1000;

  private float lastX;
  private float lastY;

  /**
   * Seek target built up over one drag; it is set from the player on ACTION_DOWN and only sent to
   * the video view on release.
   */
  private int position; // 用于控制快进快退

  private AudioManager audioManager;

  /**
   * True once a drag has changed the seek position or the volume; on release it is returned as the
   * consumed flag, so a drag is not also taken as a tap on the view.
   */
  private boolean isMoved;

  public DetailMediaController(VideoPlayView view) {
    super(view);

    // The base show is called here, while centerLayout and the handler are still unset, so the
    // overridden show with its animation and timer is not used at this point.
    super.show();
    volumeProgress.setMax(MAX_VOLUME_PROGRESS);

    centerLayout = view.findViewById(R.id.center_layout);
    bottomLayout = view.findViewById(R.id.bottom_layout);
    providerLayout = view.findViewById(R.id.provider);

    controllerHandler = new ControllerHandler(Looper.getMainLooper());
    animatorListener = new AnimatorListenerAdapter() {

      @Override
      public void onAnimationEnd(Animator animation) {
        if (!showing) {
          centerLayout.setVisibility(View.INVISIBLE);
        }
      }
    };
    playView.setOnClickListener(new LoggingClickListener() {

      @Override
      public boolean doClick(View v) {
        // Each tap on the play button restarts the 3000 ms countdown, so the overlay stays while
        // the user is using it.
        startDismissTimer();
        if (videoView.isPlaying()) {
          videoView.pause();
          setLogging(v, Logger.Module.UI, ViewLogPackage.Element.BUTTON,
              ViewLogPackage.Action.PAUSE, videoView.getUrl(), null);
        } else {
          videoView.play();
          setLogging(v, Logger.Module.UI, ViewLogPackage.Element.BUTTON,
              ViewLogPackage.Action.PLAY, videoView.getUrl(), null);
        }
        return true;
      }
    });
    view.setOnClickListener(new LoggingClickListener() {

      @Override
      public boolean doClick(View v) {
        if (isShowing()) {
          DetailMediaController.this.dismiss();
        } else {
          DetailMediaController.this.show();
        }
        return false;
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (null == player) {
          return false;
        }
        float tempX;
        float tempY;
        float offsetX;
        float offsetY;
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            lastX = event.getX();
            lastY = event.getY();
            // The drag starts from the player's current position, and the play state is saved so
            // that release only resumes a video that was playing before.
            position = player.getCurrentPosition();
            isMoved = false;
            isPlaying = player.isPlaying();// 变化前视频是否播放
            break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            // A visible seek overlay means the drag was a seek, so the pending position is now
            // applied.
            if (progressLayout.getVisibility() == View.VISIBLE) {
              progressLayout.setVisibility(View.GONE);
              videoView.seekTo(position);
              if (isPlaying) {
                player.start();
              }
            }
            if (volumeProgressLayout.getVisibility() == View.VISIBLE) {
              volumeProgressLayout.setVisibility(View.GONE);
            }
            return isMoved;
          case MotionEvent.ACTION_MOVE:
            tempX = event.getX();
            tempY = event.getY();
            offsetX = tempX - lastX;
            // Reversed on purpose so that dragging upward gives a positive offset and raises the
            // volume.
            offsetY = lastY - tempY;
            // Moves under 5px on both axes are ignored without updating lastX and lastY, so small
            // moves add up until one passes the threshold.
            if (Math.abs(offsetX) < MIN_MOVE && Math.abs(offsetY) < MIN_MOVE) {
              return false;
            }
            lastX = event.getX();
            lastY = event.getY();
            // A seek wins when the move is mostly horizontal or a seek is already under way, but
            // never while the volume bar is up, so a drag that starts as one kind keeps that kind.
            if ((Math.abs(offsetX) > Math.abs(offsetY)
                || progressLayout.getVisibility() == View.VISIBLE)
                && volumeProgressLayout.getVisibility() != View.VISIBLE) { // 防止正在调音乐时候下意识误调视频进度
              isMoved = true;
              float seekOnceOffset = offsetX / (DisplayUtil.getScreenWidth(v.getContext()));
              // The pixel offset becomes a fraction of screen width times SEEK_UNIT. For example,
              // 108px on a 1080px screen is 0.1, which moves 5000, clamped by getPosition.
              position = getPosition(position, (int) (SEEK_UNIT * seekOnceOffset));
              int durationHours = player.getDuration() / MILLIS_OF_HOUR;
              // Videos under an hour show their times in minute form; longer ones use the form
              // with hours.
              if (durationHours == 0) {
                progressDuration.setText(TextUtil.stringForTimeInMinutes(player.getDuration()));
                progressTime.setText(TextUtil.stringForTimeInMinutes(position));
              } else {
                progressDuration.setText(TextUtil.stringForTime(player.getDuration()));
                progressTime.setText(TextUtil.stringForTime(position));
              }
              if (progressLayout.getVisibility() != View.VISIBLE) {
                progressLayout.setVisibility(View.VISIBLE);
              }
              if (volumeProgressLayout.getVisibility() == View.VISIBLE) {
                volumeProgressLayout.setVisibility(View.GONE);
              }
              if (offsetX > 0) {
                progressIcon.setImageResource(R.drawable.forward);
              } else {
                progressIcon.setImageResource(R.drawable.backward);
              }
              // The player is paused during the seek drag, and release seeks to the final position
              // and restarts it if needed.
              if (player.isPlaying()) {
                player.pause();
              }
            } else if (Math.abs(offsetY) > Math.abs(offsetX)
                || volumeProgressLayout.getVisibility() == View.VISIBLE) { // 防止正在调视频进进度时候下意识误调音乐
              // A seek already under way blocks volume changes for the rest of the drag.
              if (progressLayout.getVisibility() == View.VISIBLE) {
                break;
              }
              // 上下滑动会调节系统media音量
              isMoved = true;
              if (audioManager == null) {
                audioManager = (AudioManager) v.getContext().getSystemService(Context.AUDIO_SERVICE);
              }
              int streamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
              int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
              if (volumeProgressLayout.getVisibility() != View.VISIBLE) {
                volumeProgressLayout.setVisibility(View.VISIBLE);
              }
              if (progressLayout.getVisibility() == View.VISIBLE) {
                progressLayout.setVisibility(View.GONE);
              }
              // The bar's own value is the base once it is above zero; when it is zero, the base
              // comes from the system volume. For example, with max 360, 15 steps and volume 5 the
              // base is 120, a 30px upward drag gives 150, and the index is 150*15/360 = 6.
              int prog =
                  (int) ((float) (volumeProgress.getProgress() > 0 ? volumeProgress.getProgress()
                      : (MAX_VOLUME_PROGRESS * currentVolume / streamVolume)) + offsetY);
              if (prog < 0) {
                prog = 0;
              } else if (prog > MAX_VOLUME_PROGRESS) {
                prog = MAX_VOLUME_PROGRESS;
              }
              volumeProgress.setProgress(prog);
              int index = prog * streamVolume / MAX_VOLUME_PROGRESS;
              audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
            }
            return false;
          default:
            return false;
        }
        return false;
      }
    });
  }

  /**
   * Every time a player is attached here, the base attach is followed by setMuteOff, so detail
   * playback does not start muted.
   */
  @Override
  public void setMediaPlayControl(MediaPlayerControl playerControl) {
    super.setMediaPlayControl(playerControl);
    setMuteOff();
  }

  /**
   * Keeps the seek target between 0 and the player's duration, for example 3000 plus an offset of
   * -5000 gives 0.
   */
  private int getPosition(int old, int offset) {
    int position = old + offset;
    if (position < 0) {
      position = 0;
    }
    if (position > player.getDuration()) {
      position = player.getDuration();
    }
    return position;
  }

  @Override
  public void init() {
    videoView.init();
    // Shows the overlay right after init, so the controls appear and the auto-dismiss countdown
    // starts.
    show();
  }

  @Override
  public void onPreparePlay() {
    super.onPreparePlay();
    // The pause icon is set while the button is hidden, so it is already right when onPlay shows
    // it.
    playView.setVisibility(View.INVISIBLE);
    ((ImageView) playView).setImageResource(R.drawable.pause_white);
  }

  @Override
  public void onPlay() {
    super.onPlay();
    playView.setVisibility(View.VISIBLE);
    ((ImageView) playView).setImageResource(R.drawable.pause_white);
  }

  @Override
  public void onPause() {
    super.onPause();
    playView.setVisibility(View.VISIBLE);
    ((ImageView) playView).setImageResource(R.drawable.play_white);
  }

  @Override
  public void show() {
    // The countdown restarts even when the overlay is already shown or still animating, so each
    // call delays the automatic dismiss.
    startDismissTimer();
    if (!animating && !showing) {
      showing = true;
      animating = true;
      centerLayout.setVisibility(View.VISIBLE);
      ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
      animator.setDuration(ANIM_DURATION);
      centerLayout.setVisibility(View.VISIBLE);
      bottomLayout.setVisibility(View.VISIBLE);
      providerLayout.setVisibility(View.VISIBLE);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          float value = (Float) animation.getAnimatedValue();
          centerLayout.setAlpha(value);
          bottomLayout.setAlpha(value);
          providerLayout.setAlpha(value);
          // At value 0 the bars sit TRANS_Y away from their place and at 1 they are in place, so
          // they slide in as they fade.
          bottomLayout.setTranslationY(TRANS_Y * (1 - value));
          providerLayout.setTranslationY(-TRANS_Y * (1 - value));
        }
      });
      animator.addListener(new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
          animating = false;
        }
      });
      animator.start();
    }
  }

  @Override
  public void dismiss() {
    if (!animating && showing) {
      showing = false;
      animating = true;
      // Removes any pending dismiss message so a dismiss already started is not requested again by
      // the timer.
      controllerHandler.removeCallbacksAndMessages(null);
      centerLayout.setVisibility(View.VISIBLE);
      ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
      animator.setDuration(ANIM_DURATION);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          float value = (Float) animation.getAnimatedValue();
          centerLayout.setAlpha(value);
          bottomLayout.setAlpha(value);
          providerLayout.setAlpha(value);
          bottomLayout.setTranslationY(TRANS_Y * (1 - value));
          providerLayout.setTranslationY(-TRANS_Y * (1 - value));
        }
      });
      animator.addListener(new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
          // The layouts become invisible only at the end of the fade, so they keep their space and
          // can fade back in without a layout change.
          centerLayout.setVisibility(View.INVISIBLE);
          bottomLayout.setVisibility(View.INVISIBLE);
          providerLayout.setVisibility(View.INVISIBLE);
          animating = false;
        }
      });
      animator.start();
    }
  }

  private void startDismissTimer() {
    // Only one dismiss is ever pending, because earlier callbacks and messages are removed before
    // the new one is posted.
    controllerHandler.removeCallbacksAndMessages(null);
    controllerHandler.sendEmptyMessageDelayed(MSG_DISMISS, AUTO_SHOW_DURATION);
  }

  /**
   * Runs on the main looper, so the delayed dismiss touches the views on the UI thread.
   */
  private class ControllerHandler extends Handler {

    public ControllerHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_DISMISS:
          DetailMediaController.this.dismiss();
          break;
      }
    }
  }

}
