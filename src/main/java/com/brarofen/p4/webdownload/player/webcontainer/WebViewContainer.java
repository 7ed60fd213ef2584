/*
 * Describes a view that hosts a WebView and also receives media-player and page-load callbacks,
 * because it extends PlayExpMediaPlayerCallback.
 */
package com.brarofen.p4.webdownload.player.webcontainer;

import android.view.View;
import android.webkit.WebView;

import com.brarofen.p4.webdownload.player.core.PlayExpMediaPlayerCallback;

/**
 *
 * WebView 的外层容器，接收媒体播放与页面加载的回调。
 *
 */
public interface WebViewContainer extends PlayExpMediaPlayerCallback {

  // 获取 container 布局填充View实例。
  public View getView();


  public void addWebView(WebView webView);

}
