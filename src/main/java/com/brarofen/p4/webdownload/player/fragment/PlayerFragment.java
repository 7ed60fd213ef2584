/*
 * Abstract fragment that reads a media model from the hosting activity's Intent in onCreate, then
 * in onCreateView builds the player stack through subclass factory methods and starts loading the
 * media page. A MediaPlayerMessageTransfer sits at the centre. The controller cover and player
 * conductor are given it as their player, and it forwards to the concrete media player. It also
 * fans player events out to the layout conductor, player conductor, both covers and the web
 * container. onPause and onDestroy forward to the same transfer.
 */
package com.brarofen.p4.webdownload.player.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brarofen.p4.webdownload.player.conductor.LayoutConductor;
import com.brarofen.p4.webdownload.player.conductor.PlayerConductor;
import com.brarofen.p4.webdownload.player.controlcover.ControllerCover;
import com.brarofen.p4.webdownload.player.core.MediaPlayerMessageTransfer;
import com.brarofen.p4.webdownload.player.core.PlayExpMediaPlayer;
import com.brarofen.p4.webdownload.player.loadingcover.PageLoadingCover;
import com.brarofen.p4.webdownload.player.model.PlayExpMediaInfo;
import com.brarofen.p4.webdownload.player.webcontainer.WebViewContainer;

/**
 * PlayerFragment根据传递的数据创建播放并播放视频
 */
public abstract class PlayerFragment extends Fragment {

  private PlayerConductor playerConductor;
  private LayoutConductor layoutConductor;
  private MediaPlayerMessageTransfer transfer;
  private PlayExpMediaPlayer videoMediaPlayer;

  protected ControllerCover controllerCover;
  protected PageLoadingCover pageLoadingCover;
  protected PlayExpMediaInfo playExpPlayModel;
  protected WebViewContainer webViewContainer;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    /**
     * 创建需要播放的数据模型
     */
    Intent intent = getActivity().getIntent();
    // The model can only come from the activity's Intent, so a missing Intent fails creation
    // outright.
    if (intent == null) {
      throw new IllegalArgumentException("fragment's intent can' be null");
    }
    playExpPlayModel = getPlayModelFromIntent(intent);
    // A null result from the subclass parser also aborts creation, so subclasses can report a
    // parse failure by returning null.
    if (playExpPlayModel == null) {
      throw new IllegalArgumentException("can't read PlayExpPlayModel from intent");
    }
  }

  /**
   * 创建布局
   */
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    /**
     * 创建控制器mediaplayer和布局排列conductor
     */
    controllerCover = newControllerCover();
    // The covers and web container are built before the conductors because subclass conductor
    // factories read these protected fields; building them later would hand the conductors nulls.
    pageLoadingCover = newPageLoadingCover();
    webViewContainer = newWebViewContainer();

    this.transfer = new MediaPlayerMessageTransfer();
    // The player is given the transfer so it can report events back through it, and its WebView is
    // then passed to the layout conductor, so the player has to exist first.
    this.videoMediaPlayer = newMediaPlayer(transfer);

    this.layoutConductor = newLayoutConductor(transfer, videoMediaPlayer.getWebView());
    this.playerConductor = newPlayerConductor(transfer);

    playerConductor.setPlayModel(playExpPlayModel);
    pageLoadingCover.setPlayerConductor(playerConductor);
    controllerCover.setMediaPlayer(transfer);

    /**
     * mediaplayer控制器与mediaplayer绑定
     */
    transfer.setMediaPlayerImpl(videoMediaPlayer);

    /**
     * mediaplayer控制器与布局绑定
     */
    transfer.addMediaPlayerCallback(layoutConductor, playerConductor, controllerCover, pageLoadingCover, webViewContainer);

    /**
     * 显示布局
     */
    View v = layoutConductor.onCreateView(inflater, container);

    /**
     * 加载媒体页面
     */
    videoMediaPlayer.playExpLoadMediaPage(playExpPlayModel);
    return v;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pausing goes through the transfer like every other player control, not through the concrete
    // player directly.
    transfer.pause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    transfer.release();
  }

  protected abstract PlayExpMediaInfo getPlayModelFromIntent(Intent intent);

  protected abstract PageLoadingCover newPageLoadingCover();

  protected abstract ControllerCover newControllerCover();

  protected abstract WebViewContainer newWebViewContainer();

  /**
   * Receives the transfer as its PlayExpMediaPlayer, not the concrete player.
   */
  protected abstract LayoutConductor newLayoutConductor(PlayExpMediaPlayer proxy, WebView webView);

  protected abstract PlayExpMediaPlayer newMediaPlayer(MediaPlayerMessageTransfer transfer);

  /**
   * Like the layout conductor, this receives the transfer rather than the concrete player.
   */
  protected abstract PlayerConductor newPlayerConductor(PlayExpMediaPlayer proxy);

}
