/*
 * play stops whatever runs, then asks the loader for a track and link; start builds a MediaPlayer
 * that prepares asynchronously, and onPrepared starts it, tells the listener and schedules the
 * progress task. Load failures, bad data sources and player errors all reach the listener through
 * fail as onPrepareFail, and completion as onPlayOver. The MediaPlayer exists only between start
 * and releasePlayer, and the prepared flag marks when it may be controlled.
 */
package com.brarofen.walkman.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;

import com.brarofen.image.ImageManager;
import com.brarofen.walkman.model.Song;
import com.brarofen.walkman.model.Track;

import java.io.IOException;

import app.SongQueue;
import common.LogUtil;

/**
 * Plays songs with Android's MediaPlayer on the thread that made it (the service's player thread),
 * reporting the progress every second while playing. When a song starts, the cover of the next
 * song of the queue is fetched into the image cache.
 */
public class PlayerCoreImpl implements PlayerCore, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnBufferingUpdateListener {

  private static final long PROGRESS_INTERVAL = 1000;

  private final Context context;
  private final SongQueue queue;
  /**
   * Bound to the looper of the constructing thread, so progressTask runs there.
   */
  private final Handler handler = new Handler();
  private final PlayerLoader loader = new PlayerLoader();
  private PlayerEventListener listener;
  private MediaPlayer mediaPlayer;
  /**
   * True only from onPrepared until releasePlayer; pause, resume, seekTo and getPosition check it
   * so they never touch a null or unprepared player.
   */
  private boolean prepared;
  private Track track;

  private final Runnable progressTask = new Runnable() {
    @Override
    public void run() {
      if (listener != null) {
        // Milliseconds are divided down to whole seconds, e.g. 65400 ms reports 65, paired with
        // the track's duration in seconds.
        listener.onProgressChange(mediaPlayer.getCurrentPosition() / 1000, track.duration);
      }
      // Reposts itself each second; it stops only through removeCallbacks in pause, onCompletion
      // or releasePlayer.
      handler.postDelayed(this, PROGRESS_INTERVAL);
    }
  };

  public PlayerCoreImpl(Context context, SongQueue queue) {
    this.context = context;
    this.queue = queue;
  }

  @Override
  public void setListener(PlayerEventListener listener) {
    this.listener = listener;
  }

  @Override
  public void play(Song song) {
    // Cancelling the loader first drops the answer of an earlier load, and the old player is
    // released before a new one is made.
    stop();
    loader.load(song, new PlayerLoader.PlayerLoadListener() {
      @Override
      public void onLoaded(Track loaded, String playUri) {
        start(loaded, playUri);
      }

      @Override
      public void onLoadFailed(Track failed) {
        fail(failed, failed.errorExtra1);
      }
    });
  }

  private void start(Track track, String playUri) {
    this.track = track;
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    mediaPlayer.setOnPreparedListener(this);
    mediaPlayer.setOnCompletionListener(this);
    mediaPlayer.setOnErrorListener(this);
    mediaPlayer.setOnBufferingUpdateListener(this);
    try {
      mediaPlayer.setDataSource(playUri);
      mediaPlayer.prepareAsync();
    } catch (IOException e) {
      // A player whose data source or prepare failed is released at once rather than kept.
      releasePlayer();
      fail(track, e.toString());
    } catch (RuntimeException e) {
      releasePlayer();
      fail(track, e.toString());
    }
  }

  private void fail(Track track, String error) {
    LogUtil.log("walkman_event", "play fail : " + error);
    this.track = track;
    if (listener != null) {
      listener.onPrepareFail(track);
    }
  }

  @Override
  public void onPrepared(MediaPlayer player) {
    prepared = true;
    // A non-positive duration keeps the one the loader took from the song; 215300 ms becomes 215.
    if (player.getDuration() > 0) {
      track.duration = player.getDuration() / 1000;
    }
    player.start();
    if (listener != null) {
      listener.onPlayStart(track);
    }
    handler.post(progressTask);
    // Only the one next song's cover is fetched, and only when it has one.
    for (Song next : queue.getUpcomingSongs(1)) {
      if (next.songDetail != null && !TextUtils.isEmpty(next.songDetail.originAlbumCover)) {
        ImageManager.getInstance(context).load(next.songDetail.originAlbumCover).fetch();
      }
    }
  }

  @Override
  public void onCompletion(MediaPlayer player) {
    handler.removeCallbacks(progressTask);
    if (listener != null) {
      listener.onPlayOver();
    }
  }

  @Override
  public boolean onError(MediaPlayer player, int what, int extra) {
    releasePlayer();
    // Joins both codes, e.g. what 1 and extra 2 give "1,2".
    track.errorExtra2 = what + "," + extra;
    fail(track, track.errorExtra2);
    // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
    return true;
  }

  @Override
  public void onBufferingUpdate(MediaPlayer player, int percent) {
    if (listener != null) {
      listener.onBufferingProgressChange(percent);
    }
  }

  @Override
  public void pause() {
    // The isPlaying check makes a second pause do nothing.
    if (prepared && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
      handler.removeCallbacks(progressTask);
    }
  }

  @Override
  public void resume() {
    if (prepared && !mediaPlayer.isPlaying()) {
      mediaPlayer.start();
      handler.post(progressTask);
    }
  }

  @Override
  public void stop() {
    loader.cancel();
    releasePlayer();
  }

  @Override
  public void release() {
    stop();
    // Unlike stop, release also clears the track, so getTrack returns null afterwards.
    track = null;
  }

  private void releasePlayer() {
    handler.removeCallbacks(progressTask);
    prepared = false;
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }

  @Override
  public void seekTo(int millis) {
    if (prepared) {
      mediaPlayer.seekTo(millis);
    }
  }

  @Override
  public long getPosition() {
    return prepared ? mediaPlayer.getCurrentPosition() : 0;
  }

  @Override
  public Track getTrack() {
    return track;
  }
}
