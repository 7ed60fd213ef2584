/*
 * Drives an Android MediaPlayer that plays one chosen media URL onto a SurfaceHolder, next to a
 * web-view helper that loads the page describing the media. The public commands play, seekTo,
 * pause and resume act only when the tracked state is in each command's allowed set. They call the
 * MediaPlayer and record a new state. MediaPlayer callbacks then move the state on: for example,
 * prepareAsync leads to onPrepared, which starts playback. Each state change after construction,
 * and each playback event, goes to the MediaPlayerMessageTransfer together with the current page
 * info and media. The commands and the prepare and seek callbacks are synchronized on the
 * instance.
 */
package com.brarofen.p4.webdownload.player.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.webkit.WebView;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.p4.webdownload.player.model.MediaPlayerErrorType;
import com.brarofen.p4.webdownload.player.model.MediaPlayerState;
import com.brarofen.p4.webdownload.player.model.PlayExpMediaInfo;
import com.brarofen.p4.webdownload.player.model.PlayExpMediaInfo.Media;
import com.brarofen.p4.webdownload.player.webview.PlayExpWebViewSuitVideo;
import com.brarofen.p4.webdownload.player.webview.PlayExpWebViewSuitVideoOffline;
import com.brarofen.p4.webdownload.util.WebDownloadUtil;

import java.io.IOException;
import java.util.Map;

public class VideoMediaPlayer implements PlayExpMediaPlayer, OnPreparedListener, OnSeekCompleteListener, OnBufferingUpdateListener,
    OnCompletionListener, OnErrorListener, OnVideoSizeChangedListener, OnInfoListener {

  private final static String TAG = VideoMediaPlayer.class.getSimpleName();

  /**
   * getWebView and playExpLoadMediaPage only delegate to this helper, and release posts its
   * release to the UI thread handler.
   */
  private final PlayExpWebViewSuitVideo webViewSuit;
  private MediaPlayer mediaPlayer;
  private SurfaceHolder surfaceHolder;
  /**
   * Decides which commands checkLegalState lets through. After the constructor sets IDLE, it
   * changes only through updateAndNotify.
   */
  private MediaPlayerState currentState;
  /**
   * Holds the state before the latest change. While seeking, it keeps the state from before the
   * first of several back-to-back seeks.
   */
  private MediaPlayerState oldState;
  private final MediaPlayerMessageTransfer transfer;

  private PlayExpMediaInfo currentInfo;
  private PlayExpMediaInfo.Media currentMedia;
  /**
   * Stays null until the first play(), and setSurfaceHolder uses it to decide whether to attach
   * the surface right away.
   */
  private String currentUrl;

  public VideoMediaPlayer(MediaPlayerMessageTransfer messageTransfer) {
    transfer = messageTransfer;
    // The transfer is dereferenced here, so a null messageTransfer fails at once. The initial IDLE
    // is assigned directly, so no state change is sent for it.
    messageTransfer.addMediaPlayerCallback();
    webViewSuit = new PlayExpWebViewSuitVideoOffline(messageTransfer);
    initMediaPlayer();
    currentState = MediaPlayerState.IDLE;
  }

  private void initMediaPlayer() {
    mediaPlayer = new MediaPlayer();
    // Audio is routed to the music stream.
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    // Keeps the screen on while video plays, and the listeners below all route back to this
    // object.
    mediaPlayer.setScreenOnWhilePlaying(true);
    mediaPlayer.setOnPreparedListener(this);
    mediaPlayer.setOnSeekCompleteListener(this);
    mediaPlayer.setOnBufferingUpdateListener(this);
    mediaPlayer.setOnCompletionListener(this);
    mediaPlayer.setOnErrorListener(this);
    mediaPlayer.setOnVideoSizeChangedListener(this);
    mediaPlayer.setOnInfoListener(this);
  }

  @Override
  public WebView getWebView() {
    return webViewSuit.getWebView();
  }

  @Override
  public void playExpLoadMediaPage(PlayExpMediaInfo mediaInfo) {
    currentInfo = mediaInfo;
    webViewSuit.startLoadPage(mediaInfo);
  }

  @Override
  public synchronized void play(Media media) {
    if (GlobalConfig.isDebug()) {
      Log.d(TAG, "play: " + media);
    }
    // Calls in any other state, such as PLAYING, PREPARING or SEEKING, are ignored without notice.
    if (checkLegalState(MediaPlayerState.IDLE, MediaPlayerState.PREPARED, MediaPlayerState.PAUSE, MediaPlayerState.COMPLETED)) {
      currentMedia = media;
      currentUrl = media.url;
      String errMsg = null;
      try {
        // The display is detached before reset and reattached after it. A surface stored before
        // any URL was set gets attached here.
        mediaPlayer.setDisplay(null);
        mediaPlayer.reset();
        if (surfaceHolder != null) {
          mediaPlayer.setDisplay(surfaceHolder);
        }
        mediaPlayer.setDataSource(currentUrl);
        // Preparation runs asynchronously and playback starts later in onPrepared, so the state
        // here only becomes PREPARING.
        mediaPlayer.prepareAsync();
        if (GlobalConfig.isDebug()) {
          Log.d(TAG, "prepareAsync: ");
        }
        updateAndNotify(MediaPlayerState.PREPARING, false);
      } catch (IllegalStateException e) {
        // If setDataSource or prepareAsync throws, the state is left as it was and the message
        // goes to handelError.
        e.printStackTrace();
        errMsg = TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage();
      } catch (IOException e) {
        e.printStackTrace();
        errMsg = TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage();
      }
      // An exception without a message is reported by its type.
      if (!TextUtils.isEmpty(errMsg)) {
        handelError(errMsg);
      }
    }

  }

  @Override
  public void setSurfaceHolder(SurfaceHolder holder) {
    if (GlobalConfig.isDebug()) {
      Log.d(TAG, "setSurfaceHolder: " + holder);
    }
    // The surface is attached to the player only when a URL has already been set. Otherwise it is
    // stored, and play() attaches it after reset.
    if (currentUrl == null) {
      surfaceHolder = holder;
    } else {
      surfaceHolder = holder;
      mediaPlayer.setDisplay(holder);
    }
  }

  @Override
  public synchronized void seekTo(int mesc) {
    if (GlobalConfig.isDebug()) {
      Log.d(TAG, "seekTo: " + mesc);
    }
    if (mediaPlayer != null) {
      // Negative positions are ignored. SEEKING is allowed so that seeks can follow one another
      // before onSeekComplete arrives.
      if (mesc >= 0 && checkLegalState(MediaPlayerState.PREPARED, MediaPlayerState.COMPLETED, MediaPlayerState.PLAYING, MediaPlayerState.PAUSE, MediaPlayerState.SEEKING)) {
        try {
          mediaPlayer.seekTo(mesc);
          updateAndNotify(MediaPlayerState.SEEKING, false);
        } catch (IllegalStateException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public synchronized void pause() {
    if (GlobalConfig.isDebug()) {
      Log.d(TAG, "pause ");
    }
    if (mediaPlayer != null) {
      if (checkLegalState(MediaPlayerState.PLAYING, MediaPlayerState.COMPLETED)) {
        try {
          // The transfer hears onPause only after the state has moved to PAUSE.
          mediaPlayer.pause();
          updateAndNotify(MediaPlayerState.PAUSE, false);
          if (transfer != null) {
            transfer.onPause(currentInfo, currentMedia);
          }
        } catch (IllegalStateException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public synchronized void resume() {
    if (GlobalConfig.isDebug()) {
      Log.d(TAG, "resume ");
    }
    if (mediaPlayer != null) {
      if (checkLegalState(MediaPlayerState.PREPARED, MediaPlayerState.PAUSE, MediaPlayerState.COMPLETED)) {
        try {
          // After completion, start() plays the media again from the beginning.
          mediaPlayer.start();
          updateAndNotify(MediaPlayerState.PLAYING, false);
          if (transfer != null) {
            transfer.onPlay(currentInfo, currentMedia);
          }
        } catch (IllegalStateException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public boolean isPlaying() {
    // Returns false once release has cleared the player. Otherwise the state must be one of those
    // listed, and MediaPlayer itself gives the answer.
    return mediaPlayer != null && checkLegalState(MediaPlayerState.IDLE, MediaPlayerState.PREPARING, MediaPlayerState.PREPARED, MediaPlayerState.PLAYING, MediaPlayerState.SEEKING, MediaPlayerState.PAUSE, MediaPlayerState.STOPPED, MediaPlayerState.COMPLETED) && mediaPlayer.isPlaying();
  }

  @Override
  public int getProgress() {
    // Gives 0 in IDLE or after release.
    return mediaPlayer != null && checkLegalState(MediaPlayerState.PREPARING, MediaPlayerState.PREPARED, MediaPlayerState.PLAYING, MediaPlayerState.SEEKING, MediaPlayerState.PAUSE, MediaPlayerState.STOPPED, MediaPlayerState.COMPLETED) ? mediaPlayer.getCurrentPosition() : 0;
  }

  @Override
  public int getDuration() {
    // Also gives 0 while PREPARING, because the duration is read only once preparation has
    // finished.
    return mediaPlayer != null && checkLegalState(MediaPlayerState.PREPARED, MediaPlayerState.PLAYING, MediaPlayerState.SEEKING, MediaPlayerState.PAUSE, MediaPlayerState.STOPPED, MediaPlayerState.COMPLETED) ? mediaPlayer.getDuration() : 0;
  }

  @Override
  public void release() {
    if (mediaPlayer != null) {
      // The listeners are cleared and the field is nulled, so the null-guarded methods do nothing
      // afterwards. Info and media are cleared before the IDLE notice, so that notice carries
      // nulls.
      mediaPlayer.release();
      mediaPlayer.setOnPreparedListener(null);
      mediaPlayer.setOnSeekCompleteListener(null);
      mediaPlayer.setOnBufferingUpdateListener(null);
      mediaPlayer.setOnCompletionListener(null);
      mediaPlayer.setOnErrorListener(null);
      mediaPlayer.setOnVideoSizeChangedListener(null);
      mediaPlayer.setOnInfoListener(null);
      mediaPlayer = null;
      currentInfo = null;
      currentMedia = null;
      updateAndNotify(MediaPlayerState.IDLE, false);
      // The web view is released through the UI thread handler.
      WebDownloadUtil.getUIThreadHandler().post(new Runnable() {
        @Override
        public void run() {
          webViewSuit.release();
        }
      });
    }
  }

  @Override
  public synchronized void onPrepared(MediaPlayer mp) {
    if (GlobalConfig.isDebug()) {
      Log.d(TAG, "onPrepared, duration: " + mp.getDuration());
    }
    if (transfer != null) {
      // The transfer gets the duration first. Then playback starts at once and the transfer hears
      // PLAYING and onPlay, so preparing always leads straight to playing.
      transfer.onPrepared(currentInfo, currentMedia, mp.getDuration());
    }
    mediaPlayer.start();
    updateAndNotify(MediaPlayerState.PLAYING, false);
    if (transfer != null) {
      transfer.onPlay(currentInfo, currentMedia);
    }
  }

  @Override
  public synchronized void onSeekComplete(MediaPlayer mp) {
    if (GlobalConfig.isDebug()) {
      Log.d(TAG, "onSeekComplete, oldState: " + oldState);
    }
    // Restores the state from before the seek, for example PLAYING to SEEKING and back to PLAYING.
    // The true flag marks the change as coming from a player callback.
    updateAndNotify(oldState, true);
  }

  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent) {
    if (transfer != null) {
      // The percentage from MediaPlayer is passed on unchanged.
      transfer.onBufferingProgress(currentInfo, currentMedia, percent);
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    if (GlobalConfig.isDebug()) {
      Log.d(TAG, "onCompletion ");
    }
    // Entering COMPLETED is what lets play, pause, resume and seekTo act on a finished media.
    updateAndNotify(MediaPlayerState.COMPLETED, true);
    if (transfer != null) {
      transfer.onPlayOver(currentInfo, currentMedia);
    }
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    String errMsg = "onMediaPlayerError, what:"+what+", extra:"+extra;
    if (GlobalConfig.isDebug()) {
      Log.d(TAG, errMsg);
    }
    // Errors only reach the transfer, and the tracked state is not changed here.
    handelError(errMsg);
    // Returning true marks the error as handled, so MediaPlayer does not call onCompletion.
    return true;
  }

  @Override
  public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    if (GlobalConfig.isDebug()) {
      Log.d(TAG, "onVideoSizeChanged width:"+width+", height:"+height);
    }
    // With a zero width or height, or no surface yet, there is nothing to size. The resizing
    // itself is posted to the UI thread handler.
    if (width != 0 && height != 0 && surfaceHolder != null) {
      WebDownloadUtil.getUIThreadHandler().post(new Runnable() {
        @Override
        public void run() {
          resizeSurfaceView();
        }
      });
    }
  }
  
  // Fits the video into the screen while keeping its aspect ratio.
  private void resizeSurfaceView(){
    if(mediaPlayer != null && surfaceHolder != null){
      int videoHeight = mediaPlayer.getVideoHeight();
      int videoWidth = mediaPlayer.getVideoWidth();
      int mHeight = SystemUtil.getScreenHeight((WindowManager) GlobalConfig.getAppContext().getSystemService(
          Context.WINDOW_SERVICE));
      int mWidth = SystemUtil.getScreenWidth((WindowManager) GlobalConfig.getAppContext().getSystemService(
          Context.WINDOW_SERVICE));
      // Skipping zero sizes keeps the ratios below finite.
      if(videoWidth !=0 && videoHeight!=0 && mHeight!=0 && mWidth!=0){
        // Example: a 1920x1080 video on a 1080x2340 screen gives ratios 0.5625 and about 2.17. The
        // video is not taller than the screen, so the surface becomes 1080 wide and
        // (int)(1080*0.5625) = 607 high. A relatively taller video gets the full height and a
        // scaled width instead.
        int scaledHeight = (int)(mWidth*((float)videoHeight/videoWidth));
        int scaledWidth = (int)(mHeight*((float)videoWidth/videoHeight));
        if((float)videoHeight/videoWidth > (float)mHeight/mWidth){
          surfaceHolder.setFixedSize(scaledWidth, mHeight);
        }else{
          surfaceHolder.setFixedSize(mWidth, scaledHeight);
        }
      }
    }
  }

  @Override
  public boolean onInfo(MediaPlayer mp, int what, int extra) {
    if (GlobalConfig.isDebug()) {
      Log.d(TAG, "onInfo what:"+what+", extra:"+extra);
    }
    // Returning false leaves the info unhandled, and it is only logged.
    return false;
  }

  private void handelError(String errMsg) {
    if (GlobalConfig.isDebug()) {
      Log.d(TAG, "handelError " + errMsg);
    }
    if (transfer != null) {
      // Every error is reported as MEDIA_PLAYER_ERROR with no extra data.
      transfer.onError(currentInfo, currentMedia, MediaPlayerErrorType.MEDIA_PLAYER_ERROR, errMsg, null);
    }
  }

  private boolean checkLegalState(MediaPlayerState... states) {
    // A null array or no match returns false, and currentState is compared by equals against each
    // allowed state.
    if (states != null) {
      for (MediaPlayerState state : states) {
        if (state.equals(currentState)) {
          return true;
        }
      }
    }
    return false;
  }

  private void updateAndNotify(MediaPlayerState newState, boolean internalTrigger) {
    // Overload without extra data. A true internalTrigger is passed only from onSeekComplete and
    // onCompletion.
    updateAndNotify(newState, internalTrigger, null);
  }

  // A seek keeps the state from before the seek as oldState, so it can be restored when the seek completes.
  private void updateAndNotify(MediaPlayerState newState, boolean internalTrigger, Map<String, String> extraData) {
    if (currentState != newState) {
      // Setting the same state again sends nothing. Leaving SEEKING also keeps oldState, so after
      // a seek from PLAYING the transfer receives PLAYING as both the new and the old state.
      oldState = currentState == MediaPlayerState.SEEKING ? oldState : currentState;
      currentState = newState;
      if (transfer != null) {
        transfer.onStateChange(currentInfo, currentMedia, newState, oldState, internalTrigger, extraData);
      }
    }
  }

}
