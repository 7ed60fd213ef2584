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

import com.brarofen.p4.webdownload.lib.R;
import com.brarofen.walkman.accessor.main.WalkmanContentView;
import com.brarofen.walkman.accessor.main.WalkmanPlayListView;
import com.brarofen.walkman.aidl.IWalkmanObserver;
import com.brarofen.walkman.aidl.IWalkmanService;
import com.brarofen.walkman.controller.State;
import com.brarofen.walkman.model.Album;
import com.brarofen.walkman.model.Song;
import com.brarofen.walkman.model.Track;
import com.brarofen.walkman.p4.log.LogPageUriSegment;
import com.brarofen.walkman.p4.tips.TipsType;

import java.util.HashMap;
import java.util.Map;

import common.AlbumUtils;
import common.AppComponents;
import common.ConnectCallback;
import common.ConnectionManager;
import common.ContentViewListenerImpl;
import common.LogUtil;
import common.PlayListListenerImpl;
import common.TipsManager;
import common.WalkmanConnectionListener;
import common.WalkmanManager;
import common.WalkmanObserverImpl;

/**
 * Player screen. It binds to the walkman service, shows the current or requested album, and keeps
 * a drawer playlist in sync with it.
 */
public class WalkmanActivity extends FragmentActivity {

  private DrawerLayout drawerLayout;
  private WalkmanContentView contentView;
  private WalkmanPlayListView playListView;
  private Album pendingAlbum;
  private int pendingPosition;
  public IWalkmanService service;

  private Handler handler = new Handler(Looper.getMainLooper());
  private Album album;
  private Song song;
  private Track track;
  public IWalkmanObserver observer = new WalkmanObserverImpl(this);
  private ConnectionManager.ConnectionListener connectionListener =
      new WalkmanConnectionListener(this);
  private WalkmanContentView.PlayerCallback contentViewListener = new ContentViewListenerImpl(this);
  private WalkmanPlayListView.PlayListListener playListListener = new PlayListListenerImpl(this);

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
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.p4_player_walkman_main_layout);
    bindViews();
    LogPageUriSegment.buildSegment(LogPageUriSegment.PLAYER, LogPageUriSegment.MUSIC);
    Intent intent = getIntent();
    // A launch from the notification action is logged before the intent is handled.
    if (intent != null && "action.player.walkman.noti".equals(intent.getAction())) {
      logNotiShow();
    }
    handleIntent(getIntent());
    // This must run after handleIntent so that a requested album is pending when the service is
    // bound or already available.
    syncPlayback();
    contentView.registerLikeListener();
  }

  private void bindViews() {
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    contentView = (WalkmanContentView) findViewById(R.id.walkman_view);
    contentView.setListener(contentViewListener);
    playListView = (WalkmanPlayListView) findViewById(R.id.walkman_playlist);
    playListView.setListener(playListListener);
    // The drawer stays locked closed until updateView knows which album is shown.
    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    drawerLayout.setDrawerListener(new DrawerOpenListener());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    if (intent != null && "action.player.walkman.noti".equals(intent.getAction())) {
      logNotiShow();
    }
    handleIntent(intent);
    // Only a new album request forces a resync; a plain relaunch keeps the current view.
    if (pendingAlbum != null) {
      syncPlayback();
    }
  }

  private void handleIntent(Intent intent) {
    // Without an album extra, an earlier pending album and position are left as they were.
    Album pendingAlbum =
        (Album) intent.getSerializableExtra("extra_key_album");
    if (pendingAlbum != null) {
      pendingPosition = intent.getIntExtra(
          "extra_key_position", 0);
      this.pendingAlbum = pendingAlbum;
    }
  }

  private void syncPlayback(){
    // With no service yet, binding is started and the view update is left to the connection
    // callback.
    if (service == null) {
      bindService();
    } else {
      try {
        // An OFF service is started with play(); otherwise the view is refreshed from the service
        // state.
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
    WalkmanManager.getInstance().getConnectionManager()
        .connect(new ConnectCallback(this), connectionListener);
  }

  private void updateView() throws RemoteException {
    // This does nothing until the service and its data control are both available.
    if (service == null || service.getDataControl() == null) {
      return;
    }
    if (pendingAlbum != null) {
      // The pending request is sent once, then cleared so later refreshes read the current state
      // from the service. pendingPosition indexes album.songs, so an out-of-range position throws
      // here.
      service.getDataControl().playAlbum(pendingAlbum, pendingPosition);
      album = pendingAlbum;
      song = album.songs.get(pendingPosition);
      // The track is reset to null because the new song has not started a track yet.
      track = null;
      pendingAlbum = null;
      pendingPosition = 0;
    } else {
      album = service.getDataControl().getCurrentAlbum();
      song = service.getDataControl().getCurrentSong();
      track = service.getDataControl().getCurrentTrack();
    }
    contentView.bindPlaybackState(song, service.getDataControl().getPlayMode(), service.getState(),
        track, album);
    playListView.updateForAlbum(service.getPlayControl().getPlayMode(), album);
    // The drawer unlocks only for albums that AlbumUtils allows to be browsed.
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
    unbindService();
    super.onDestroy();
  }

  /**
   * The observer is unregistered before the reference is dropped, so the service stops calling
   * back into a destroyed activity. A remote failure is swallowed so cleanup still finishes.
   */
  private void unbindService() {
    try {
      if (service != null) {
        service.unregisterObserver(observer);
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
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
    Map<String, String> labels = new HashMap<String, String>();
    labels.put("noti_action", "show_main");
    LogUtil.log("walkman_log", labels.toString());
    AppComponents.getInstance().getLogger().log("walkman", "play", "action", labels);
  }

  class DrawerOpenListener extends DrawerLayout.SimpleDrawerListener {

    @Override public void onDrawerOpened(View drawerView) {
      // On open, the playlist reloads the album and current index, but only when the drawer opened
      // is the playlist and the service is bound.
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
