package com.brarofen.walkman.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brarofen.p4.webdownload.download.WebViewJavascriptBridge;
import com.brarofen.walkman.controller.WalkmanConfig;
import com.brarofen.walkman.core.webview.WalkmanJsInterface;
import com.brarofen.walkman.core.webview.WebViewSuit;
import com.brarofen.walkman.model.Song;
import com.brarofen.walkman.model.SongSource;
import com.brarofen.walkman.model.SongSourceType;
import com.brarofen.walkman.model.Track;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;

import app.WebViewManager;

/**
 * Finds what to play for a song: its first source that can play, as a track and the link the
 * media player opens. A local file plays if it can be read, a media link as it is, and a web page
 * by the audio link its script names. The listener hears on the thread that asked.
 */
public class PlayerLoader {

  public interface PlayerLoadListener {
    void onLoaded(Track track, String playUri);

    void onLoadFailed(Track track);
  }

  private final Handler handler = new Handler();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private PlayerLoadListener pending;

  public void load(Song song, PlayerLoadListener listener) {
    pending = listener;
    for (SongSource source : song.songBase.sources) {
      Track track = new Track(source.type == SongSourceType.LOCAL, source.uri, source.provider,
          song.songBase.duration, source.type, source.originUri);
      if (source.type == SongSourceType.LOCAL) {
        if (new File(source.uri).canRead()) {
          listener.onLoaded(track, source.uri);
          return;
        }
      } else if (source.type == SongSourceType.MEDIA) {
        if (!TextUtils.isEmpty(source.uri)) {
          listener.onLoaded(track, source.uri);
          return;
        }
      } else if (source.type == SongSourceType.WEB && !TextUtils.isEmpty(source.uri)) {
        loadInPage(source, track, listener);
        return;
      }
    }
    Track track = new Track();
    track.errorExtra1 = "no playable source";
    listener.onLoadFailed(track);
  }

  // a later load or a cancel drops the answer of an earlier one
  public void cancel() {
    pending = null;
  }

  /**
   * The page opens in the player's web view, whose script answers the audio it holds. A page of
   * the black list is not opened; a page that has not answered within the ready timeout fails.
   */
  private void loadInPage(final SongSource source, final Track track,
      final PlayerLoadListener listener) {
    if (WalkmanConfig.blackLists != null) {
      for (WalkmanConfig.BlackList blackList : WalkmanConfig.blackLists) {
        if (blackList != null && blackList.pPattern != null
            && blackList.pPattern.matcher(source.uri).find()) {
          fail(track, WebViewSuit.ErrorType.IN_BLACK_LIST_ERROR.name(), listener);
          return;
        }
      }
    }
    final Runnable timeout = new Runnable() {
      @Override
      public void run() {
        fail(track, WebViewSuit.ErrorType.READY_TIMEOUT_ERROR.name(), listener);
      }
    };
    handler.postDelayed(timeout, WalkmanConfig.getOnReadyTimeout());
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        WebViewManager.getInstance().getWebViewSuit().open(source.uri,
            new WebViewJavascriptBridge.WVJBResponseCallback() {
              @Override
              public void callback(final String data) {
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    handler.removeCallbacks(timeout);
                    WalkmanJsInterface.WalkmanJsAudioInfo audioInfo = null;
                    try {
                      audioInfo = new Gson().fromJson(data, WalkmanJsInterface.WalkmanJsAudioInfo.class);
                    } catch (JsonParseException e) {
                      e.printStackTrace();
                    }
                    if (audioInfo == null || audioInfo.musics == null || audioInfo.musics.isEmpty()
                        || TextUtils.isEmpty(audioInfo.musics.get(0).url)) {
                      fail(track, data, listener);
                    } else if (pending == listener) {
                      pending = null;
                      source.audioUriInPage = audioInfo.musics.get(0).url;
                      listener.onLoaded(track, source.audioUriInPage);
                    }
                  }
                });
              }
            });
      }
    });
  }

  private void fail(Track track, String error, PlayerLoadListener listener) {
    if (pending == listener) {
      pending = null;
      track.errorExtra1 = error;
      listener.onLoadFailed(track);
    }
  }
}
