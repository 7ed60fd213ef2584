/*
 * Wraps an Android MediaPlayer with two states: currentState tracks what the player has reached,
 * and targetState records what callers asked for. This lets start, pause and seek requests made
 * before preparation be carried out by the prepared callback. setUrl opens a source, preferring a
 * cached local file, and prepares it asynchronously; the framework listeners then update state and
 * forward events to a single MediaPlayerListener. A static record manager lets saveState and
 * restoreState carry play intent and position for a URL across reopenings and across instances.
 */
package com.brarofen.ripple.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.brarofen.base.log.Log;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.util.FileUtil;
import com.brarofen.ripple.video.MediaPlayRecordManager.PlayRecord;

import java.io.File;
import java.io.IOException;

public class RippleMediaPlayer implements MediaPlayerControl {

  private static final String TAG = "RippleMediaPlayerControl";
  /**
   * Static, so saved states outlive any one player instance; records are keyed by URL.
   */
  private static MediaPlayRecordManager mediaPlayRecordManager = new MediaPlayRecordManager();

  private String url;
  private MediaPlayer mediaPlayer;
  private MediaPlayerListener listener;

  private int videoWidth;
  private int videoHeight;
  private int currentBufferPercentage;
  /**
   * Position in ms to seek to once prepared; 0 doubles as "no pending seek".
   */
  private int seekWhenPrepared;

  private View displayView;

  /**
   * Starts muted; createMediaPlayerIfNeeded applies this flag to every new player.
   */
  private boolean muted = true;

  private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
    public void onPrepared(MediaPlayer mp) {
      currentState = State.PREPARED;

      videoWidth = mp.getVideoWidth();
      videoHeight = mp.getVideoHeight();

      // State is already PREPARED here, so seekTo applies the deferred position at once and clears
      // it.
      int seekToPosition = seekWhenPrepared;
      if (seekToPosition != 0) {
        seekTo(seekToPosition);
      }
      if (videoWidth != 0 && videoHeight != 0) {
        Log.i(TAG, "video size: " + videoWidth + ", " + videoHeight + " " + String.valueOf(targetState));
      }

      // targetState may have been set by start, pause or restoreState while preparing; any other
      // target leaves the player prepared but not started.
      if (targetState == State.PLAYING) {
        start();
      } else if (targetState == State.PAUSED) {
        pause();
      }

      if (listener != null) {
        listener.onPrepared();
      }
    }
  };

  private MediaPlayer.OnVideoSizeChangedListener sizeChangedListener =
      new MediaPlayer.OnVideoSizeChangedListener() {
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
      videoWidth = mp.getVideoWidth();
      videoHeight = mp.getVideoHeight();
      if (videoWidth != 0 && videoHeight != 0) {
        Log.i(TAG, "video size: " + videoWidth + ", " + videoHeight);
      }

      if (listener != null) {
        listener.onVideoSizeChanged(videoWidth, videoHeight);
      }
    }
  };

  private MediaPlayer.OnCompletionListener completionListener =
      new MediaPlayer.OnCompletionListener() {
    public void onCompletion(MediaPlayer mp) {
      currentState = State.PLAYBACK_COMPLETED;
      targetState = State.PLAYBACK_COMPLETED;
      if (listener != null) {
        listener.onCompletion();
      }
    }
  };

  private MediaPlayer.OnErrorListener errorListener =
      new MediaPlayer.OnErrorListener() {
    public boolean onError(MediaPlayer mp, int frameworkErr, int implErr) {
      Log.d(TAG, "error: " + frameworkErr + ", " + implErr);

      currentState = State.ERROR;
      targetState = State.ERROR;

      if (listener != null) {
        listener.onError(frameworkErr, implErr);
      }

      // The listener hears of the error before release tears down the player and clears the
      // display; returning true marks the error as handled, so MediaPlayer does not also call
      // OnCompletion.
      release();

      return true;
    }
  };

  private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener =
      new MediaPlayer.OnBufferingUpdateListener() {
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
      currentBufferPercentage = percent;
    }
  };

  /**
   * ERROR, IDLE and PREPARING are the states in which the player may not be queried or controlled
   * directly.
   */
  private enum State {
    ERROR,
    IDLE,
    PREPARING,
    PREPARED,
    PLAYING,
    PAUSED,
    PLAYBACK_COMPLETED
  }

  private State currentState = State.IDLE;
  private State targetState = State.IDLE;

  public static MediaPlayRecordManager.PlayRecord getRecord(String url) {
    return mediaPlayRecordManager.getRecord(url);
  }

  /**
   * Reopens only when this same URL is not already preparing or playing, so repeated binds to one
   * URL keep the current playback.
   */
  public void setUrl(Context context, String url) {
    if (!isInPlaybackOrPrepare(url)) {
      this.url = url;
      openVideo(context);
    }
  }

  public void setMediaPlayerListener(MediaPlayerListener listener) {
    this.listener = listener;
  }

  /**
   * The intent is stored even when the player cannot start yet, so the prepared callback can act
   * on it.
   */
  public void start() {
    if (isInPlaybackState()) {
      Log.d(TAG, "start play directly");
      mediaPlayer.start();
      currentState = State.PLAYING;
    }
    targetState = State.PLAYING;
  }

  @Override
  public void pause() {
    // Only a player that is actually playing is paused; the intent is recorded regardless.
    if (isInPlaybackState()) {
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.pause();
        currentState = State.PAUSED;
      }
    }
    targetState = State.PAUSED;
  }

  /**
   * -1 signals that the duration is not yet known.
   */
  public int getDuration() {
    if (isInPlaybackState()) {
      return mediaPlayer.getDuration();
    }
    return -1;
  }

  public int getCurrentPosition() {
    if (isInPlaybackState()) {
      return mediaPlayer.getCurrentPosition();
    }
    return 0;
  }

  /**
   * Before preparation the position is deferred to onPrepared; otherwise it is applied and any
   * deferred seek is cleared.
   */
  public void seekTo(int msec) {
    if (isInPlaybackState()) {
      mediaPlayer.seekTo(msec);
      seekWhenPrepared = 0;
    } else {
      seekWhenPrepared = msec;
    }
  }

  /**
   * Relative seek by mSeconds (negative goes back), clamped to [0, duration]. For example, at 3000
   * with -5000 it seeks to 0. It acts only while PLAYING, so a paused player ignores it.
   */
  public void fastForwordAndDown(int mSeconds) {
    if (mediaPlayer != null) {
      int curPosition;
      curPosition = mediaPlayer.getCurrentPosition() + mSeconds;
      if (curPosition < 0) {
        curPosition = 0;
      }
      if (curPosition > mediaPlayer.getDuration()) {
        curPosition = mediaPlayer.getDuration();
      }
      if (currentState == State.PLAYING) {
        mediaPlayer.seekTo(curPosition);
      }
    }
  }

  public boolean isPlaying() {
    return isInPlaybackState() && mediaPlayer.isPlaying();
  }

  /**
   * Value from the last buffering update; reset clears it to 0.
   */
  public int getBufferPercentage() {
    if (mediaPlayer != null) {
      return currentBufferPercentage;
    }
    return 0;
  }

  public boolean canPause() {
    return true;
  }

  public boolean canSeekBackward() {
    return true;
  }

  public boolean canSeekForward() {
    return true;
  }

  @Override
  public void mute(boolean mute) {
    if (mute) {
      if (mediaPlayer != null) {
        mediaPlayer.setVolume(0f, 0f);
      }
    } else {
      if (mediaPlayer != null) {
        mediaPlayer.setVolume(1f, 1f);
      }
    }
    // Stored even without a player so that the next player created picks it up.
    this.muted = mute;
  }

  @Override
  public boolean isMuted() {
    return muted;
  }

  /**
   * setSurface requires API level 14.
   */
  @TargetApi(14)
  public void setDisplay(Surface surface, View displayView) {
    // Creating the player here lets a surface be attached before setUrl is called.
    createMediaPlayerIfNeeded();
    mediaPlayer.setSurface(surface);
    this.displayView = displayView;
  }

  public void setDisplay(SurfaceHolder surfaceHolder, View displayView) {
    createMediaPlayerIfNeeded();
    mediaPlayer.setDisplay(surfaceHolder);
    this.displayView = displayView;
  }

  public void clearDisplay() {
    if (mediaPlayer != null) {
      mediaPlayer.setDisplay(null);
    }

    displayView = null;
  }

  public View getDisplayView() {
    return displayView;
  }

  /**
   * True while preparing or ready for the given URL; a null URL never matches.
   */
  public boolean isInPlaybackOrPrepare(String url) {
    return isInPlaybackStateOrPrepare() && url != null && url.equals(this.url);
  }

  public boolean isInPlayback(String url) {
    return isInPlaybackState() && url != null && url.equals(this.url);
  }

  /**
   * addRecord ignores a URL that already has a record, so the first unrestored save is the one
   * kept. Before preparation the pending target and the deferred seek are saved instead of live
   * values.
   */
  public void saveState() {
    if (isInPlaybackState()) {
      mediaPlayRecordManager.addRecord(url, new PlayRecord(mediaPlayer.isPlaying(), getCurrentPosition()));
    } else {
      mediaPlayRecordManager.addRecord(url, new PlayRecord(State.PLAYING == targetState, seekWhenPrepared));
    }
  }

  /**
   * Consumes the record. Before preparation, start only sets the target and seekTo defers the
   * position, so both take effect in onPrepared.
   */
  public void restoreState() {
    PlayRecord record = mediaPlayRecordManager.getRecord(url);
    if (record != null) {
      if (record.play) {
        start();
      }
      seekTo(record.position);
    }
  }

  public int getVideoWidth() {
    return videoWidth;
  }

  public int getVideoHeight() {
    return videoHeight;
  }

  private void openVideo(Context ctx) {
    // reset clears the target and the deferred seek, so it must run before restoreState; in the
    // reverse order the restored intent and position would be wiped.
    reset();

    createMediaPlayerIfNeeded();
    restoreState();

    try {
      // A cached copy at FileUtil's path is used when it exists; otherwise the URL is streamed.
      File cachefile = new File(FileUtil.getVideoFilePath(url));
      if (cachefile.exists()) {
        mediaPlayer.setDataSource(ctx, Uri.parse(cachefile.getAbsolutePath()));
      } else {
        mediaPlayer.setDataSource(url);
      }
      mediaPlayer.prepareAsync();
      currentState = State.PREPARING;
    } catch (IOException ex) {
      Log.e(TAG, "Unable to open content: " + url, ex);
      currentState = State.ERROR;
      targetState = State.ERROR;
    } catch (IllegalArgumentException ex) {
      Log.e(TAG, "Unable to open content: " + url, ex);
      currentState = State.ERROR;
      targetState = State.ERROR;
    }
  }

  /**
   * Returns an existing player to IDLE and drops size, buffer and pending seek; without a player
   * nothing changes.
   */
  public void reset() {
    if (mediaPlayer != null) {
      this.currentBufferPercentage = 0;
      mediaPlayer.reset();
      videoWidth = 0;
      videoHeight = 0;
      currentState = State.IDLE;
      targetState = State.IDLE;
      seekWhenPrepared = 0;
    }
  }

  /**
   * After release a new player is created lazily by the next setDisplay or openVideo.
   */
  public void release() {
    clearDisplay();

    if (mediaPlayer != null) {
      reset();
      mediaPlayer.release();
      mediaPlayer = null;

      currentState = State.IDLE;
      targetState = State.IDLE;
    }
  }

  /**
   * Wires every listener once per player and applies the stored mute flag. It also keeps the
   * screen on and holds a bright wake lock while playing.
   */
  private void createMediaPlayerIfNeeded() {
    if (mediaPlayer == null) {
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.setOnPreparedListener(preparedListener);
      mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
      mediaPlayer.setOnCompletionListener(completionListener);
      mediaPlayer.setOnErrorListener(errorListener);
      mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
      mediaPlayer.setLooping(MediaPlayConfig.defaultLoop());
      mediaPlayer.setScreenOnWhilePlaying(true);
      mediaPlayer.setWakeMode(RippleApplication.getInstance(), PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
      mute(muted);
    }
  }

  /**
   * True in PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED with a live player.
   */
  public boolean isInPlaybackState() {
    return (mediaPlayer != null &&
        currentState != State.ERROR &&
        currentState != State.IDLE &&
        currentState != State.PREPARING);
  }

  private boolean isInPlaybackStateOrPrepare() {
    return (mediaPlayer != null &&
        currentState != State.ERROR &&
        currentState != State.IDLE);
  }

  /**
   * Events forwarded from the framework listeners; onError arrives before the player is released.
   */
  public interface MediaPlayerListener {
    public void onVideoSizeChanged(int videoWidth, int videoHeight);
    public void onPrepared();
    public void onCompletion();
    public void onError(int frameworkError, int implError);
  }

}
