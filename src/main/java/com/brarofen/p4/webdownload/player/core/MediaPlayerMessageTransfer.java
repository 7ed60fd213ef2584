/*
 * Sits between callers and a real player. Commands are queued on a private background thread and
 * forwarded to the wrapped PlayExpMediaPlayer, while player events are reposted to the UI thread
 * and sent to every registered callback. setMediaPlayerImpl must run before any command is
 * handled, because each posted task dereferences mediaPlayerImpl. Registration and every callback
 * loop run on the main thread, so the list is only touched there. While media plays, a
 * self-rescheduling runnable on the main thread polls the player's position once a second.
 */
package com.brarofen.p4.webdownload.player.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.webkit.WebView;

import com.brarofen.p4.webdownload.player.model.MediaPlayerErrorType;
import com.brarofen.p4.webdownload.player.model.MediaPlayerState;
import com.brarofen.p4.webdownload.player.model.PlayExpMediaInfo;
import com.brarofen.p4.webdownload.player.model.PlayExpMediaInfo.Media;
import com.brarofen.p4.webdownload.util.WebDownloadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaPlayerMessageTransfer
    implements PlayExpMediaPlayer, PlayExpMediaPlayerCallback {

  /**
   * Delay in milliseconds between progress polls; 1000 gives one onProgress call per callback per
   * second of play.
   */
  private static final long MEDIA_PLAYER_UPDATE_PROGRESS_INTERVAL = 1000;

  /**
   * Appended to only by addMediaPlayerCallback and iterated only inside main-thread tasks;
   * duplicates are kept, so a callback added twice gets each event twice.
   */
  private final List<PlayExpMediaPlayerCallback> callbackList = new ArrayList<PlayExpMediaPlayerCallback>();

  /**
   * UI-thread handler that carries event delivery, playExpLoadMediaPage and the progress poll.
   */
  private final Handler mainHandler;

  /**
   * Handler on the private thread; commands posted here run one at a time in the order they were
   * posted.
   */
  private final Handler eventHandler;

  /**
   * Null until setMediaPlayerImpl runs; a command handled before then throws NullPointerException
   * on the background thread.
   */
  private PlayExpMediaPlayer mediaPlayerImpl;

  /**
   * Each instance starts its own HandlerThread, which is quit once release has run.
   */
  public MediaPlayerMessageTransfer() {
    // The thread must be started before getLooper is called, because getLooper returns null for a
    // thread that is not alive.
    HandlerThread thread = new HandlerThread("media-transfer-thread");
    thread.start();
    eventHandler = new Handler(thread.getLooper());
    mainHandler = WebDownloadUtil.getUIThreadHandler();
  }

  public void setMediaPlayerImpl(PlayExpMediaPlayer playExpMediaPlayer) {
    if (playExpMediaPlayer == null) {
      throw new IllegalArgumentException("mediaPlayer can't be null");
    }
    if (!WebDownloadUtil.isInMainThread()) {
      throw new IllegalThreadStateException("must called in main thread");
    }
    mediaPlayerImpl = playExpMediaPlayer;
  }

  /**
   * Adds each element of the varargs array in order; a null array is ignored, but a null element
   * is stored and would throw when the next event is delivered.
   */
  public void addMediaPlayerCallback(PlayExpMediaPlayerCallback... callback) {
    if (!WebDownloadUtil.isInMainThread()) {
      throw new IllegalThreadStateException("must called in main thread");
    }

    if (callback != null) {
      for (PlayExpMediaPlayerCallback item : callback) {
        callbackList.add(item);
      }
    }
  }

  @Override
  public void playExpLoadMediaPage(final PlayExpMediaInfo info) {
    // Goes through the background queue and then back to the UI thread, so the page loads on the
    // main thread yet only after every command posted earlier has run.
    eventHandler.post(new Runnable() {
      @Override
      public void run() {
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            mediaPlayerImpl.playExpLoadMediaPage(info);
          }
        });
      }
    });
  }

  @Override
  public void play(final Media media) {
    // Unlike playExpLoadMediaPage, this and the other commands below run on the background thread
    // itself.
    eventHandler.post(new Runnable() {
      @Override
      public void run() {
        mediaPlayerImpl.play(media);
      }
    });
  }

  @Override
  public void setSurfaceHolder(final SurfaceHolder surfaceHolder) {
    eventHandler.post(new Runnable() {
      @Override
      public void run() {
        mediaPlayerImpl.setSurfaceHolder(surfaceHolder);
      }
    });
  }

  @Override
  public void seekTo(final int milliseconds) {
    eventHandler.post(new Runnable() {
      @Override
      public void run() {
        mediaPlayerImpl.seekTo(milliseconds);
      }
    });
  }

  @Override
  public void pause() {
    eventHandler.post(new Runnable() {
      @Override
      public void run() {
        mediaPlayerImpl.pause();
      }
    });
  }

  @Override
  public void resume() {
    eventHandler.post(new Runnable() {
      @Override
      public void run() {
        mediaPlayerImpl.resume();
      }
    });
  }

  @Override
  public boolean isPlaying() {
    // Queries call the player directly on the caller's thread, so they reflect its current state
    // even while commands such as seekTo are still queued.
    return mediaPlayerImpl.isPlaying();
  }

  @Override
  public int getProgress() {
    return mediaPlayerImpl.getProgress();
  }

  @Override
  public int getDuration() {
    return mediaPlayerImpl.getDuration();
  }

  @Override
  public void release() {
    eventHandler.post(new Runnable() {
      @Override
      public void run() {
        // Order matters: stop the player, cancel any pending poll so it cannot query the released
        // player, then quit the looper, which drops commands posted after release.
        mediaPlayerImpl.release();
        mainHandler.removeCallbacks(getMediaPlayerProgressRunnable);
        eventHandler.getLooper().quit();
      }
    });
  }

  @Override
  public WebView getWebView() {
    // Returns null whatever the wrapped player would return.
    return null;
  }

  @Override
  public void onVideoSourceFound(final PlayExpMediaInfo playExpMedia) {
    // Each event method copies its arguments into a UI-thread task that calls every callback in
    // registration order, whatever thread the player reports from.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        for (PlayExpMediaPlayerCallback item : callbackList) {
          item.onVideoSourceFound(playExpMedia);
        }
      }
    });
  }

  @Override
  public void onPageStarted(final String url) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        for (PlayExpMediaPlayerCallback item : callbackList) {
          item.onPageStarted(url);
        }
      }
    });
  }

  @Override
  public void onPageFinished(final String url) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        for (PlayExpMediaPlayerCallback item : callbackList) {
          item.onPageFinished(url);
        }
      }
    });
  }

  @Override
  public void onReceiveTitle(final String title) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        for (PlayExpMediaPlayerCallback item : callbackList) {
          item.onReceiveTitle(title);
        }
      }
    });
  }

  @Override
  public void onPlay(final PlayExpMediaInfo playExpMediaInfo, final Media media) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        for (PlayExpMediaPlayerCallback item : callbackList) {
          item.onPlay(playExpMediaInfo, media);
        }
      }
    });
    // Removing before reposting keeps at most one poll pending, so repeated onPlay calls do not
    // stack pollers; the first poll fires 1000 ms after this call.
    mainHandler.removeCallbacks(getMediaPlayerProgressRunnable);
    mainHandler.postDelayed(getMediaPlayerProgressRunnable, MEDIA_PLAYER_UPDATE_PROGRESS_INTERVAL);
  }

  @Override
  public void onPause(final PlayExpMediaInfo playExpMediaInfo, final Media media) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        for (PlayExpMediaPlayerCallback item : callbackList) {
          item.onPause(playExpMediaInfo, media);
        }
      }
    });
  }

  @Override
  public void onPlayOver(final PlayExpMediaInfo playExpMediaInfo, final Media media) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        for (PlayExpMediaPlayerCallback item : callbackList) {
          item.onPlayOver(playExpMediaInfo, media);
        }
      }
    });
    // Completion ends the polling loop until the next onPlay.
    mainHandler.removeCallbacks(getMediaPlayerProgressRunnable);
  }

  @Override
  public void onPrepared(final PlayExpMediaInfo playExpMediaInfo, final Media media,
      final int duration) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        for (PlayExpMediaPlayerCallback item : callbackList) {
          item.onPrepared(playExpMediaInfo, media, duration);
        }
      }
    });
  }

  @Override
  public void onStateChange(final PlayExpMediaInfo playExpMediaInfo, final Media media,
      final MediaPlayerState newState, final MediaPlayerState oldState,
      final boolean internalTrigger, final Map<String, String> extra) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        for (PlayExpMediaPlayerCallback item : callbackList) {
          item.onStateChange(playExpMediaInfo, media, newState, oldState, internalTrigger, extra);
        }
      }
    });
  }

  @Override
  public void onError(final PlayExpMediaInfo playExpMediaInfo, final Media media,
      final MediaPlayerErrorType errorType, final String errorMsg, final String errorExtra) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        for (PlayExpMediaPlayerCallback item : callbackList) {
          item.onError(playExpMediaInfo, media, errorType, errorMsg, errorExtra);
        }
      }
    });
    // An error ends the polling loop as well.
    mainHandler.removeCallbacks(getMediaPlayerProgressRunnable);
  }

  @Override
  public void onProgress(final PlayExpMediaInfo playExpMediaInfo, final Media media,
      final int milliseconds) {
    // Player-reported progress keeps its info and media, whereas the poll passes null for both.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        for (PlayExpMediaPlayerCallback item : callbackList) {
          item.onProgress(playExpMediaInfo, media, milliseconds);
        }
      }
    });
  }

  @Override
  public void onBufferingProgress(final PlayExpMediaInfo playExpMediaInfo, final Media media,
      final int percent) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        for (PlayExpMediaPlayerCallback item : callbackList) {
          item.onBufferingProgress(playExpMediaInfo, media, percent);
        }
      }
    });
  }

  // Polls the player's progress and reschedules itself until play ends or fails.
  private final Runnable getMediaPlayerProgressRunnable = new Runnable() {
    @Override
    public void run() {
      // Runs on the main thread, so it calls the callbacks directly without another post, while
      // commands may be running on the background thread at the same moment.
      int progressMilli = mediaPlayerImpl.getProgress();
      for (PlayExpMediaPlayerCallback item : callbackList) {
        item.onProgress(null, null, progressMilli);
      }
      // Reschedules itself every 1000 ms; only onPlayOver, onError, release or the next onPlay
      // removes it, so pause leaves it running.
      mainHandler.postDelayed(this, MEDIA_PLAYER_UPDATE_PROGRESS_INTERVAL);
    }
  };

}
