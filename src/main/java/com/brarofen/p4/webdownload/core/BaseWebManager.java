/*
 * Base for managers that run a local proxy server and point the app's proxy setting at it, then
 * undo both on release. The constructor prepares the download root directory with a .nomedia
 * marker and builds the proxy cache manager with this object as its listener. Subclasses supply
 * the host and decide what happens when a host fails. startProxyServer and setProxyHttpHost report
 * their results through the listener callbacks, which set the proxyServerStarted and
 * proxyHttpHostSet flags that later calls check. Starting and stopping must run off the main
 * thread.
 */
package com.brarofen.p4.webdownload.core;

import android.content.Context;

import com.brarofen.p4.webdownload.PhoenixProxyCacheManager;
import com.brarofen.p4.webdownload.cache.WebDownloadCacheManager;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper;
import com.brarofen.p4.webdownload.strategy.DynamicStrategy;
import com.brarofen.p4.webdownload.strategy.DynamicStrategyManager;
import com.brarofen.p4.webdownload.util.ProxySettings;
import com.brarofen.p4.webdownload.util.WebDownloadConfig;
import com.brarofen.p4.webdownload.util.WebDownloadLogHelper;
import com.brarofen.p4.webdownload.util.WebDownloadUtil;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.HttpHost;
import org.littleshoot.proxy.HttpProxyServer;

/**
 * 基础WebManager. 负责启动本地Proxy服务并设置Proxy.
 * 使用结束时调用{@link #release()}方法进行配置重置.
 */
public abstract class BaseWebManager implements ProxySettings.StartProxyListener,
    PhoenixProxyCacheManager.PhoenixProxyCacheListener {

  /**
   * Counts retries after the first attempt: the loop runs from 0 to this value inclusive, so a
   * start is tried up to four times.
   */
  private static final int TRY_PROXY_PORT_MAX_TIMES = 3;

  protected final Context context;
  protected boolean proxyServerStarted = false;
  protected boolean proxyHttpHostSet = false;
  protected final PhoenixProxyCacheManager cacheManager;
  protected final WebDownloadCacheManager webDownloadCacheManager;
  private HttpProxyServer proxyServer;

  protected BaseWebManager(Context context) {
    File webRootDirFile = new File(WebDownloadConfig.getWebDownloadRootDir());
    // A plain file at the root path would make mkdirs fail, so it is removed first.
    if (webRootDirFile.exists() && webRootDirFile.isFile()) {
      webRootDirFile.delete();
    }
    if (!webRootDirFile.exists()) {
      webRootDirFile.mkdirs();
    }
    // The .nomedia marker is created only if absent, and a failure to create it is only logged.
    File nomediaFile = new File(webRootDirFile, ".nomedia");
    if (!nomediaFile.exists()) {
      try {
        nomediaFile.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    this.context = context.getApplicationContext();
    cacheManager = new PhoenixProxyCacheManager(context.getApplicationContext(), this);
    webDownloadCacheManager = WebDownloadCacheManager.getInstance(context);
  }

  /**
   * Passed to each proxy start attempt and to the proxy setting; it is read again after
   * markHttpHostUsed, so it may change between attempts.
   */
  protected abstract HttpHost getHttpHost();

  /**
   * Called after each failed start attempt, before the next getHttpHost call.
   */
  protected abstract void markHttpHostUsed();

  protected synchronized void startProxyServer() {
    if (WebDownloadUtil.isInMainThread()) {
      throw new IllegalStateException("Cannot call in UI thread.");
    }
    if (!proxyServerStarted) {
      // A null server means the attempt failed, so the host is marked used and the loop retries.
      // With TRY_PROXY_PORT_MAX_TIMES at 3 that gives four attempts before failure is reported.
      for (int i = 0; i <= TRY_PROXY_PORT_MAX_TIMES; i++) {
        proxyServer = ProxySettings.startProxyServer(cacheManager, getHttpHost());
        if (proxyServer != null) {
          break;
        }
        markHttpHostUsed();
      }
      if (proxyServer == null) {
        onProxyServerStartFailed();
        return;
      }
      onProxyServerStartSuccess();
    } else {
      onProxyServerStartSuccess();
    }
  }

  protected synchronized void stopProxyServer() {
    if (WebDownloadUtil.isInMainThread()) {
      throw new IllegalStateException("Cannot call in UI thread.");
    }
    if (proxyServer != null) {
      proxyServer.stop();
      proxyServer = null;
    }
    // Cleared even when no server existed, so the next start makes a fresh attempt.
    proxyServerStarted = false;
  }

  protected synchronized void setProxyHttpHost() {
    if (proxyHttpHostSet) {
      onProxyHttpHostSetSuccess();
    } else {
      if (ProxySettings.setProxy(context, getHttpHost())) {
        onProxyHttpHostSetSuccess();
      } else {
        onProxyHttpHostSetFailed();
      }
    }
  }

  protected synchronized void resetProxyHttpHost() {
    if (proxyHttpHostSet) {
      ProxySettings.resetProxy(context);
      proxyHttpHostSet = false;
    }
  }

  /**
   * Resets the proxy setting before stopping the server; stopProxyServer throws on the main
   * thread, so release must also be called off it.
   */
  public void release() {
    resetProxyHttpHost();
    stopProxyServer();
  }

  @Override
  public void onProxyServerStartSuccess() {
    proxyServerStarted = true;
  }

  @Override
  public void onProxyServerStartFailed() {
    proxyServerStarted = false;
  }

  @Override
  public void onProxyHttpHostSetSuccess() {
    proxyHttpHostSet = true;
  }

  @Override
  public void onProxyHttpHostSetFailed() {
    proxyHttpHostSet = false;
  }

  @Override
  public void onProxyCacheError(String pageUrl, WebDownloadLogHelper.ErrorType type,
      String message) {
    // do nothing here.
  }

  /**
   * Returns null when reading the page strategy fails with an I/O or URI error.
   */
  @Override
  public DynamicStrategy getPageDynamicStrategy(WebDownloadDatabaseHelper.PageColumns pageColumns,
      String gzipErrUrl) {
    try {
      return DynamicStrategyManager.getPageDynamicStrategy(context, pageColumns);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }
    return null;
  }
}
