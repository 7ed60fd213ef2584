/*
 * Player screen that binds to the remote player service, registers an observer, and redraws a
 * content view and a playlist drawer from the service's state. Observer events are not drawn
 * directly: each one posts work to a main-thread handler, and most of them post a full refresh. An
 * album passed in the launching intent is held as pending until the service is connected, and
 * updateView then hands it to the service exactly once. Taps in the two views become play-control
 * or data-control calls, each skipped while service is null, which is the case before connection
 * and after unbinding. The screen finishes when the service releases or the connection drops.
 */
package com.brarofen.walkman.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;

import com.brarofen.base.utils.NetworkUtil;
import com.brarofen.p4.webdownload.lib.R;
import com.brarofen.walkman.accessor.AccessorObserver;
import com.brarofen.walkman.accessor.main.WalkmanContentView;
import com.brarofen.walkman.accessor.main.WalkmanPlayListView;
import com.brarofen.walkman.aidl.IWalkmanObserver;
import com.brarofen.walkman.aidl.IWalkmanService;
import com.brarofen.walkman.controller.PlayMode;
import com.brarofen.walkman.controller.Reason;
import com.brarofen.walkman.controller.State;
import com.brarofen.walkman.controller.WalkmanConfig;
import com.brarofen.walkman.model.Album;
import com.brarofen.walkman.model.Song;
import com.brarofen.walkman.model.Track;
import com.brarofen.walkman.p4.log.LogPageUriSegment;
import com.brarofen.walkman.p4.tips.TipsType;

import java.util.HashMap;
import java.util.Map;

import app.AppComponents;
import app.SongLikeManager;
import common.AlbumUtils;
import common.ConnectionManager;
import common.LogUtil;
import common.TipsManager;
import common.WalkmanManager;

public class WalkmanActivity extends FragmentActivity {

  private DrawerLayout drawerLayout;
  private WalkmanContentView contentView;
  private WalkmanPlayListView playListView;
  /**
   * Set by handleIntent and consumed by the next updateView; while it is non-null, updateView
   * plays it instead of reading the service's current album.
   */
  private Album pendingAlbum;
  /**
   * Index into pendingAlbum.songs; reset to 0 together with the album once handed over.
   */
  private int pendingPosition;
  /**
   * Null until onConnected stores the bound service and again after unbindService.
   */
  public IWalkmanService service;

  /**
   * Posting to the main looper moves observer callbacks onto the thread that owns the views.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Snapshot taken by the last updateView; read by the like button and the playlist.
   */
  private Album album;
  private Song song;
  /**
   * Stays null after a pending album is handed over until a later updateView reads the service's
   * track.
   */
  private Track track;
  /**
   * The service's events come on its player thread; the screen is redrawn from the service's state
   * on the main thread.
   */
  public IWalkmanObserver observer = new AccessorObserver() {
    @Override
    public String getTag() {
      return WalkmanActivity.class.getSimpleName();
    }

    @Override
    public void onInit() {
      refresh();
    }

    @Override
    public void onRelease() {
      // finish must run on the main thread, so it is posted rather than called here.
      handler.post(new Runnable() {
        @Override
        public void run() {
          finish();
        }
      });
    }

    // on mobile data the flow tips show while a song gets ready
    @Override
    public void onPreparing(Song song, int index, Reason reason) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (NetworkUtil.isMobileNetworkConnected(WalkmanActivity.this)) {
            showFlowTips();
          }
        }
      });
      // Both runnables go to the same main-looper queue, so the tips check runs before this
      // redraw.
      refresh();
    }

    @Override
    public void onPrepareFail(Song song, int index) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          // The no-network tip is shown only when there is no connection at all, not for every
          // failure.
          if (!NetworkUtil.isNetworkConnected(WalkmanActivity.this)) {
            showNoNetworkTips();
          }
        }
      });
      refresh();
    }

    @Override
    public void onPlayStart(Song song, int index, Track track) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          // Once a song plays, both network tips are removed, whichever one was showing.
          hideFlowTips();
          hideNoNetworkTips();
        }
      });
      refresh();
    }

    @Override
    public void onPlayOver(Song song, int index) {
      refresh();
    }

    @Override
    public void onPause(Song song, int index, Reason reason) {
      refresh();
    }

    @Override
    public void onStop(Song song, int index, Reason reason) {
      refresh();
    }

    @Override
    public void onResume(Song song, int index, Reason reason) {
      refresh();
    }

    @Override
    public void onAlbumChange(Album album) {
      refresh();
    }

    @Override
    public void onBufferingProgressChange(final int percent) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          // Buffering and progress ticks update only their own bars and skip the full refresh,
          // which would make several remote calls.
          contentView.setBufferProgress(percent);
        }
      });
    }

    @Override
    public void onPlayModeChange(PlayMode playMode) {
      refresh();
    }

    @Override
    public void onProgressChange(final int second, final int duration) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          contentView.setDuration(duration);
          contentView.setPlayProgress(second);
        }
      });
    }

    @Override
    public void onSwitchSong(Song oldSong, int oldIndex, Song song, int index) {
      refresh();
    }

    // Redraws from the service and then pushes the playlist index and playing flag; a
    // RemoteException from any call stops the remaining calls in that run.
    private void refresh() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          try {
            updateView();
            // service is checked when the runnable runs, because it may have been cleared after
            // the post.
            if (service != null) {
              playListView.setAlbumAndIndex(album, service.getDataControl().getIndex());
              playListView.setPlaying(service.isPlaying());
            }
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }
      });
    }
  };
  // the screen can't play without the service
  private ConnectionManager.ConnectionListener connectionListener =
      new ConnectionManager.ConnectionListener() {
        @Override
        public void onDisconnected() {
          // Unbinding before finish unregisters the observer and removes this listener, so later
          // events do not reach a closing screen.
          unbindService();
          finish();
        }
      };
  private WalkmanContentView.PlayerCallback contentViewListener = new WalkmanContentView.PlayerCallback() {
    @Override
    public void onBackClick() {
      finish();
    }

    // a service that isn't playing is started (when OFF) and plays
    @Override
    public void onPlayClick() {
      try {
        if (service == null) {
          return;
        }
        // Toggles playback: a playing service is paused through its play control, and any other
        // state gets play.
        if (service.isPlaying()) {
          service.getPlayControl().pause();
        } else {
          service.play();
        }
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onPlaylistClick() {
      drawerLayout.openDrawer(playListView);
    }

    @Override
    public void onPreviousClick() {
      try {
        if (service != null) {
          service.getPlayControl().previous();
        }
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onNextClick() {
      try {
        if (service != null) {
          service.getPlayControl().next();
        }
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onRefreshClick() {
      try {
        if (service != null) {
          service.getPlayControl().replay();
        }
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }

    // the menu shows the widget switch as it was last set
    @Override
    public void onMoreMenuClick() {
      contentView.setWidgetSwitch(WalkmanConfig.isWidgetNoHome());
    }

    // a liked song is unliked, any other liked
    @Override
    public void onLikeClick() {
      if (song == null || song.songBase == null) {
        return;
      }
      // clientKey must hold a decimal number, because Long.parseLong throws NumberFormatException
      // otherwise.
      long songId = Long.parseLong(song.songBase.clientKey);
      if (SongLikeManager.getInstance().isLiked(songId)) {
        SongLikeManager.getInstance().unlike(songId);
      } else {
        SongLikeManager.getInstance().like(songId);
      }
    }

    @Override
    public void onSeek(int progress) {
      try {
        if (service != null) {
          service.getPlayControl().seek(progress);
        }
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onWidgetSwitch(boolean on) {
      // Saved to config, where onMoreMenuClick reads it back.
      WalkmanConfig.setWidgetNoHome(on);
    }
  };
  private WalkmanPlayListView.PlayListListener playListListener = new WalkmanPlayListView.PlayListListener() {
    @Override
    public void onPlayModeChanged(PlayMode playMode) {
      try {
        if (service != null) {
          service.getPlayControl().setPlayMode(playMode);
        }
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }

    // the song picked plays, and the playlist closes
    @Override
    public void onIndexChanged(int index) {
      try {
        if (service != null) {
          service.getDataControl().setPlayIndex(index);
        }
      } catch (RemoteException e) {
        e.printStackTrace();
      }
      // The drawer closes even when the service is null or the call failed, because this line is
      // outside the try.
      drawerLayout.closeDrawers();
    }
  };

  // Accessors used by the listener classes outside this package.
  public static void accessHideNoNetworkTips(WalkmanActivity activity) {
    activity.hideNoNetworkTips();
  }

  public static void accessShowFlowTips(WalkmanActivity activity) {
    activity.showFlowTips();
  }

  public static void accessHideFlowTips(WalkmanActivity activity) {
    activity.hideFlowTips();
  }

  public static DrawerLayout getDrawerLayout(WalkmanActivity activity) {
    return activity.drawerLayout;
  }

  /**
   * Returns its argument so a caller can assign and use the value in one expression.
   */
  public static Album setAlbum(WalkmanActivity activity, Album album) {
    activity.album = album;
    return album;
  }

  public static Song setSong(WalkmanActivity activity, Song song) {
    activity.song = song;
    return song;
  }

  public static Track setTrack(WalkmanActivity activity, Track track) {
    activity.track = track;
    return track;
  }

  /**
   * RemoteException is passed to the caller rather than caught here.
   */
  public static void accessUpdateView(WalkmanActivity activity) throws RemoteException {
    activity.updateView();
  }

  public static Handler getHandler(WalkmanActivity activity) {
    return activity.handler;
  }

  public static void accessUnbindService(WalkmanActivity activity) {
    activity.unbindService();
  }

  public static WalkmanContentView getContentView(WalkmanActivity activity) {
    return activity.contentView;
  }

  public static void accessShowNoNetworkTips(WalkmanActivity activity) {
    activity.showNoNetworkTips();
  }

  public static WalkmanPlayListView getPlayListView(WalkmanActivity activity) {
    return activity.playListView;
  }

  public static Album getAlbum(WalkmanActivity activity) {
    return activity.album;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A window feature must be requested before setContentView, so the call order here is fixed.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.p4_player_walkman_main_layout);
    // Views and listeners must exist before syncPlayback, since updateView draws into them.
    bindViews();
    LogPageUriSegment.buildSegment(LogPageUriSegment.PLAYER, LogPageUriSegment.MUSIC);
    Intent intent = getIntent();
    if (intent != null && "action.player.walkman.noti".equals(intent.getAction())) {
      logNotiShow();
    }
    // The pending album is captured before syncPlayback so that a later updateView can hand it to
    // the service.
    handleIntent(getIntent());
    syncPlayback();
    contentView.registerLikeListener();
  }

  private void bindViews() {
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    contentView = (WalkmanContentView) findViewById(R.id.walkman_view);
    contentView.setListener(contentViewListener);
    playListView = (WalkmanPlayListView) findViewById(R.id.walkman_playlist);
    playListView.setListener(playListListener);
    // The drawer starts locked closed; updateView unlocks it depending on the album.
    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    drawerLayout.setDrawerListener(new DrawerOpenListener());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    if (intent != null && "action.player.walkman.noti".equals(intent.getAction())) {
      logNotiShow();
    }
    handleIntent(intent);
    // A new intent without an album leaves the screen as it is; one with an album resyncs so that
    // it gets played.
    if (pendingAlbum != null) {
      syncPlayback();
    }
  }

  private void handleIntent(Intent intent) {
    // This local shadows the field; an intent without the album extra leaves any earlier pending
    // album and its position untouched.
    Album pendingAlbum =
        (Album) intent.getSerializableExtra("extra_key_album");
    if (pendingAlbum != null) {
      // A missing position extra means the first song, index 0.
      pendingPosition = intent.getIntExtra(
          "extra_key_position", 0);
      this.pendingAlbum = pendingAlbum;
    }
  }

  /**
   * Three cases: with no service it binds, and onConnected calls back into this method; with a
   * service in State.OFF it calls play; otherwise it redraws. In the OFF case a pending album
   * stays pending until updateView next runs.
   */
  private void syncPlayback(){
    if (service == null) {
      bindService();
    } else {
      try {
        if (service.getState() == State.OFF) {
          service.play();
        } else {
          updateView();
        }
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  private void bindService() {
    // The connection listener is registered with the same call, so a later disconnect finishes the
    // screen.
    WalkmanManager.getInstance().getConnectionManager()
        .connect(new ConnectionManager.ConnectCallback() {
          // once bound the screen follows the service, and plays what it was asked to
          @Override
          public void onConnected(IWalkmanService connected) {
            // The service is stored before the observer is registered, so a refresh triggered by
            // registration finds it set; a failed registration is only printed, and syncPlayback
            // still runs.
            service = connected;
            try {
              service.registerObserver(observer);
            } catch (RemoteException e) {
              e.printStackTrace();
            }
            // Now that service is set, syncPlayback takes the bound branch instead of binding
            // again.
            syncPlayback();
          }
        }, connectionListener);
  }

  private void updateView() throws RemoteException {
    // Returns quietly while unbound or while the service has no data control yet.
    if (service == null || service.getDataControl() == null) {
      return;
    }
    if (pendingAlbum != null) {
      // The pending album is handed to the service and mirrored locally; for example, position 2
      // on a five-song album selects the third song. pendingPosition must lie within album.songs,
      // or get throws.
      service.getDataControl().playAlbum(pendingAlbum, pendingPosition);
      album = pendingAlbum;
      song = album.songs.get(pendingPosition);
      track = null;
      // Clearing the pending album makes the handoff happen once; otherwise every refresh would
      // call playAlbum again.
      pendingAlbum = null;
      pendingPosition = 0;
    } else {
      album = service.getDataControl().getCurrentAlbum();
      song = service.getDataControl().getCurrentSong();
      track = service.getDataControl().getCurrentTrack();
    }
    contentView.bindPlaybackState(song, service.getPlayControl().getPosition(), service.getState(),
        track, album);
    playListView.updateForAlbum(service.getPlayControl().getPlayMode(), album);
    // The drawer is locked closed or unlocked by AlbumUtils.shouldLockDrawer, so a locked album's
    // playlist cannot be swiped open.
    if (AlbumUtils.shouldLockDrawer(album)) {
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    } else {
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
  }

  @Override
  protected void onDestroy() {
    contentView.unregisterLikeListener();
    contentView.resetWebView();
    // Unbinding unregisters the observer, so no posted refresh touches the views of a destroyed
    // screen.
    unbindService();
    super.onDestroy();
  }

  private void unbindService() {
    try {
      if (service != null) {
        service.unregisterObserver(observer);
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    // service is cleared even if unregistering failed, so every guarded call afterwards does
    // nothing.
    service = null;
    WalkmanManager.getInstance().getConnectionManager().removeListener(connectionListener);
  }

  private void showFlowTips() {
    TipsManager.showTips(drawerLayout, TipsType.NO_FLOW_TIPS_FLOATING_WALKMAN);
  }

  private void showNoNetworkTips() {
    TipsManager.showTips(drawerLayout, TipsType.NO_NETWORK_FLOATING);
  }

  private void hideFlowTips() {
    TipsManager.hideTips(drawerLayout, new TipsType[]{TipsType.NO_FLOW_TIPS_FLOATING_WALKMAN});
  }

  private void hideNoNetworkTips() {
    TipsManager.hideTips(drawerLayout, new TipsType[]{TipsType.NO_NETWORK_FLOATING});
  }

  private void logNotiShow() {
    // The same labels are written to the local log as text and sent to the app logger as a play
    // event.
    Map<String, String> labels = new HashMap<String, String>();
    labels.put("noti_action", "show_main");
    LogUtil.log("walkman_log", labels.toString());
    AppComponents.getInstance().getLogger().onEvent("walkman", "play", "action", labels);
  }

  class DrawerOpenListener extends DrawerLayout.SimpleDrawerListener {

    @Override public void onDrawerOpened(View drawerView) {
      // The index is refreshed only for the playlist drawer, since the current song may have
      // changed while it was closed.
      if (drawerView == playListView && service != null) {
        try {
          playListView.setAlbumAndIndex(album, service.getDataControl().getIndex());
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    }
  }

}
