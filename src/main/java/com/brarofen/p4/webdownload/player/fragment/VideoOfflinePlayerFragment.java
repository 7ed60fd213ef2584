/*
 * Concrete player fragment for offline video. It parses the Intent into a PlayExpMediaInfoVideo
 * and supplies the offline loading cover, the common controller cover and web container, a
 * VideoMediaPlayer and the video conductors. The conductor factories read the cover and container
 * fields, which PlayerFragment fills before calling them.
 */
package com.brarofen.p4.webdownload.player.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.webkit.WebView;

import com.brarofen.p4.webdownload.player.conductor.LayoutConductor;
import com.brarofen.p4.webdownload.player.conductor.LayoutConductorVideo;
import com.brarofen.p4.webdownload.player.conductor.PlayerConductor;
import com.brarofen.p4.webdownload.player.conductor.PlayerConductorVideo;
import com.brarofen.p4.webdownload.player.controlcover.CommonVideoControllerCover;
import com.brarofen.p4.webdownload.player.controlcover.ControllerCover;
import com.brarofen.p4.webdownload.player.core.MediaPlayerMessageTransfer;
import com.brarofen.p4.webdownload.player.core.PlayExpMediaPlayer;
import com.brarofen.p4.webdownload.player.core.VideoMediaPlayer;
import com.brarofen.p4.webdownload.player.loadingcover.OfflineVideoPageLoadingCover;
import com.brarofen.p4.webdownload.player.loadingcover.PageLoadingCover;
import com.brarofen.p4.webdownload.player.model.PlayExpMediaInfo;
import com.brarofen.p4.webdownload.player.model.PlayExpMediaInfoVideo;
import com.brarofen.p4.webdownload.player.webcontainer.CommonVideoWebViewContainer;
import com.brarofen.p4.webdownload.player.webcontainer.WebViewContainer;

/**
 * VideoOfflinePlayerFragment用于播放离线视频
 */
@TargetApi(11)
public class VideoOfflinePlayerFragment extends PlayerFragment {

  @Override
  protected PlayExpMediaInfo getPlayModelFromIntent(Intent intent) {
    PlayExpMediaInfo videoProject = null;
    // A constructor failure is only logged and turned into null, which PlayerFragment.onCreate
    // then turns into its own IllegalArgumentException.
    try {
      videoProject = new PlayExpMediaInfoVideo(intent);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
    return videoProject;
  }

  @Override
  protected PageLoadingCover newPageLoadingCover() {
    // The offline cover adds a direct-play button, shown when loading times out or a video source
    // is found.
    return OfflineVideoPageLoadingCover.newInstance(getActivity());
  }

  @Override
  protected ControllerCover newControllerCover() {
    return CommonVideoControllerCover.newInstance(getActivity());
  }

  @Override
  protected WebViewContainer newWebViewContainer() {
    return CommonVideoWebViewContainer.newInstance(getActivity());
  }

  @Override
  protected LayoutConductor newLayoutConductor(PlayExpMediaPlayer mediaPlayerProxy,
      WebView currentWebView) {
    // The proxy passed here is the transfer and currentWebView comes from the player, so the
    // layout conductor talks to the transfer rather than to VideoMediaPlayer.
    return new LayoutConductorVideo(controllerCover, pageLoadingCover,
        webViewContainer, mediaPlayerProxy, currentWebView);
  }

  @Override
  protected PlayExpMediaPlayer newMediaPlayer(MediaPlayerMessageTransfer transfer) {
    // The player reports its events back through the transfer it is given.
    return new VideoMediaPlayer(transfer);
  }

  @Override
  protected PlayerConductor newPlayerConductor(PlayExpMediaPlayer proxy) {
    return new PlayerConductorVideo(proxy, controllerCover, pageLoadingCover, webViewContainer);
  }
}
