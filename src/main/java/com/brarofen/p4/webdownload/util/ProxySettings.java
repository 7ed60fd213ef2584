package com.brarofen.p4.webdownload.util;

import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.net.ProxyInfo;

import com.brarofen.base.log.Log;

import java.net.InetSocketAddress;

import org.apache.http.HttpHost;
import org.jboss.netty.channel.ChannelException;
import org.littleshoot.proxy.DefaultHttpProxyServer;
import org.littleshoot.proxy.HttpProxyServer;
import org.littleshoot.proxy.ProxyCacheManager;

/**
 * The local proxies: the download proxy and the offline proxy listen on this device at a port of
 * their own, taken from a short list (a port found busy is marked used and the next one is
 * tried). While a proxy is set, the process's HTTP proxy (http.proxyHost / http.proxyPort, which
 * the WebView and the HTTP clients read) points at it; the proxy sends what it doesn't answer
 * itself on to the proxy the process had before, if any.
 */
public class ProxySettings {

  public interface StartProxyListener {
    void onProxyServerStartSuccess();

    void onProxyServerStartFailed();

    void onProxyHttpHostSetSuccess();

    void onProxyHttpHostSetFailed();
  }

  private static final String TAG = "ProxySettings";
  private static final String PROXY_HOST = "127.0.0.1";
  private static final int[] DOWNLOAD_PORTS = {8781, 8782, 8783, 8784, 8785};
  private static final int[] OFFLINE_PORTS = {8791, 8792, 8793, 8794, 8795};
  private static final String KEY_PROXY_HOST = "http.proxyHost";
  private static final String KEY_PROXY_PORT = "http.proxyPort";

  private static int downloadPortIndex = 0;
  private static int offlinePortIndex = 0;
  private static boolean proxySet = false;
  private static String savedProxyHost;
  private static String savedProxyPort;

  private ProxySettings() {
  }

  public static String getProxyHost() {
    return PROXY_HOST;
  }

  private static synchronized int getDownloadPort() {
    return DOWNLOAD_PORTS[downloadPortIndex];
  }

  public static synchronized int getOfflinePort() {
    return OFFLINE_PORTS[offlinePortIndex];
  }

  public static HttpHost getDownloadHost() {
    return new HttpHost(PROXY_HOST, getDownloadPort());
  }

  public static HttpHost getOfflineHost() {
    return new HttpHost(PROXY_HOST, getOfflinePort());
  }

  public static String getDownloadHostString() {
    return PROXY_HOST + ":" + getDownloadPort();
  }

  public static String getOfflineHostString() {
    return PROXY_HOST + ":" + getOfflinePort();
  }

  /**
   * Urls that a player asks the download proxy for directly: the prefix, then the real url in
   * Base64 (see NetworkUtils.addLocalDownloadPrefixOnUrl).
   */
  public static String getDownloadLocalUrlPrefix() {
    return "http://" + getDownloadHostString() + "/download/";
  }

  public static String getOfflineLocalUrlPrefix() {
    return "http://" + getOfflineHostString() + "/offline/";
  }

  public static synchronized void markCurrentDownloadHostUsed() {
    downloadPortIndex = (downloadPortIndex + 1) % DOWNLOAD_PORTS.length;
  }

  public static synchronized void markCurrentOfflineHostUsed() {
    offlinePortIndex = (offlinePortIndex + 1) % OFFLINE_PORTS.length;
  }

  public static String getSystemProxyHost() {
    return System.getProperty(KEY_PROXY_HOST);
  }

  public static String getSystemProxyPort() {
    return System.getProperty(KEY_PROXY_PORT);
  }

  /**
   * Starts a proxy at host; null when its port can't be bound.
   */
  public static HttpProxyServer startProxyServer(ProxyCacheManager cacheManager, HttpHost host) {
    DefaultHttpProxyServer server = new DefaultHttpProxyServer(host.getHostName(),
        host.getPort(), cacheManager, getChainProxy());
    try {
      server.start();
      return server;
    } catch (ChannelException e) {
      Log.w(TAG, "start proxy at " + host + " failed: " + e.getMessage());
      return null;
    }
  }

  public static synchronized boolean setProxy(Context context, HttpHost host) {
    if (!proxySet) {
      savedProxyHost = getSystemProxyHost();
      savedProxyPort = getSystemProxyPort();
      proxySet = true;
    }
    System.setProperty(KEY_PROXY_HOST, host.getHostName());
    System.setProperty(KEY_PROXY_PORT, String.valueOf(host.getPort()));
    notifyProxyChange(context, ProxyInfo.buildDirectProxy(host.getHostName(), host.getPort()));
    return true;
  }

  public static synchronized void resetProxy(Context context) {
    if (!proxySet) {
      return;
    }
    restore(KEY_PROXY_HOST, savedProxyHost);
    restore(KEY_PROXY_PORT, savedProxyPort);
    proxySet = false;
    notifyProxyChange(context, savedProxyHost == null ? null
        : ProxyInfo.buildDirectProxy(savedProxyHost,
            savedProxyPort == null ? 80 : Integer.parseInt(savedProxyPort)));
  }

  private static void restore(String key, String value) {
    if (value == null) {
      System.clearProperty(key);
    } else {
      System.setProperty(key, value);
    }
  }

  /**
   * The WebView takes a new proxy from this broadcast.
   */
  private static void notifyProxyChange(Context context, ProxyInfo proxyInfo) {
    Intent intent = new Intent(Proxy.PROXY_CHANGE_ACTION);
    intent.putExtra(Proxy.EXTRA_PROXY_INFO, proxyInfo);
    try {
      context.sendBroadcast(intent);
    } catch (SecurityException e) {
      Log.w(TAG, "proxy change not sent: " + e.getMessage());
    }
  }

  /**
   * The proxy the process used before one of ours was set.
   */
  private static synchronized InetSocketAddress getChainProxy() {
    String host = proxySet ? savedProxyHost : getSystemProxyHost();
    String port = proxySet ? savedProxyPort : getSystemProxyPort();
    if (host == null) {
      return null;
    }
    return new InetSocketAddress(host, port == null ? 80 : Integer.parseInt(port));
  }
}
