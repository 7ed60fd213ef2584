/*
 * Serves as the proxy's cache hook: returnCacheHit decides for each request whether to answer it
 * from the offline download cache, close the channel, or let it go upstream, and cache stores each
 * upstream response and may hand the client a strategy-modified body instead. Both paths map the
 * request url to its page url through the listener, load that page's PageColumns from the shared
 * WebDownloadCacheManager and ask the listener for the page's DynamicStrategy. A missing page url
 * or strategy makes either path fall back: returnCacheHit to getDefaultCacheHit, cache to the
 * original encoded buffer. Failures are passed to the listener through reportError.
 */
package com.brarofen.p4.webdownload;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.NetworkUtil;
import com.brarofen.p4.webdownload.cache.WebDownloadCacheManager;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper;
import com.brarofen.p4.webdownload.strategy.DynamicStrategy;
import com.brarofen.p4.webdownload.strategy.DynamicStrategyManager;
import com.brarofen.p4.webdownload.util.NetworkUtils;
import com.brarofen.p4.webdownload.util.ProxySettings;
import com.brarofen.p4.webdownload.util.WebDownloadLogHelper;
import com.brarofen.rpc.http.exception.HttpExceptionUtils;

import java.io.IOException;
import java.net.URISyntaxException;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.littleshoot.proxy.ProxyCacheManager;

/**
 * Returning true from returnCacheHit means the request was already handled here, by writing a
 * cached body or by closing the channel.
 */
public class PhoenixProxyCacheManager implements ProxyCacheManager {

  /**
   * Supplies the policy decisions and page lookups that both proxy paths consult on every request
   * and response.
   */
  public interface PhoenixProxyCacheListener {

    /**
     * @return 是否在proxy中使用缓存
     */
    public boolean useCacheInProxy();

    /**
     * 是否缓存response
     * @return if cache request or not
     */
    public boolean cacheResponse();
    /**
     * Get page url corresponding to request url<p>
     * Sent to method returnCacheHit and cache
     */
    public String getUrlsPageUrl(final String url, HttpRequest httpRequest);
    
    /**
     * pageColumns may be null when the page is not stored; returning null makes both paths skip
     * the cache for this request.
     */
    public DynamicStrategy getPageDynamicStrategy(WebDownloadDatabaseHelper.PageColumns pageColumns, final String pageUrl);
    
    /**
     * Read only by getDefaultCacheHit, so it applies to cache misses and to requests when proxy
     * caching is off.
     */
    public boolean blockRequestInMobileNetwork();
    
    /**
     * pageUrl can be null when cache fails before the page url is resolved.
     */
    public void onProxyCacheError(final String pageUrl, WebDownloadLogHelper.ErrorType errorType, final String exceptionMessage);
    
  }

  /**
   * Process-wide instance fetched once in the constructor and shared by both paths.
   */
  private final WebDownloadCacheManager downloadCacheManager;
  private final Context context;

  /**
   * Assigned only in the constructor, after the null check, so it stays non-null for the object's
   * lifetime.
   */
  private PhoenixProxyCacheListener listener;

  public PhoenixProxyCacheManager(Context context,
                                   PhoenixProxyCacheListener listener) {
    // Rejected up front because both paths call the listener without checking it.
    if (listener == null) {
      throw new IllegalArgumentException("cache interface can't be null!");
    }
    this.context = context;
    this.listener = listener;
    downloadCacheManager = WebDownloadCacheManager.getInstance(context);
  }

  @Override
  public boolean returnCacheHit(HttpRequest httpRequest, Channel channel) {
    if (!listener.useCacheInProxy()) {
      if (shouldInterceptRequest(httpRequest, channel)) {
        return true;
      }
      return getDefaultCacheHit(channel);
    }
    // Both urls are decoded the same way so that the case-insensitive page comparison below
    // compares like with like.
    String url = NetworkUtils.getDecodedLocalizedUrl(httpRequest.getUri());
    String pageUrl = NetworkUtils.getDecodedLocalizedUrl(listener.getUrlsPageUrl(url, httpRequest));
    // A resource with no owning page cannot be looked up in the offline cache.
    if (TextUtils.isEmpty(pageUrl)) {
      if (GlobalConfig.isDebug()) {
        Log.w("webdownload-offline", "returnCacheHit page is null " + url + " request media " + NetworkUtils.isRequestFromMediaPlayer(httpRequest) + " isRang " + NetworkUtils.isRangeRequest(httpRequest));
      }
      return getDefaultCacheHit(channel);
    }

    String errorMessage = null;
    boolean errorFlag = false;
    try {
      WebDownloadDatabaseHelper.PageColumns pageColumns = downloadCacheManager.getPageColumns(pageUrl);
      DynamicStrategy strategy = listener.getPageDynamicStrategy(pageColumns, pageUrl);
      if (strategy == null) {
        if (GlobalConfig.isDebug()) {
          Log.w("webdownload-offline", "returnCacheHit strategy is null " + url);
        }
        return getDefaultCacheHit(channel);
      }
      // Only the page's own main request schedules the asynchronous update check, so its
      // subresources do not trigger repeated checks; null columns mean the page is not stored.
      if(url.equalsIgnoreCase(pageUrl) && pageColumns != null) {
        DynamicStrategyManager.checkPageNeedUpdateStrategyAsync(context, pageColumns);
      }
      PhoenixCachedHttpResponse cachedHttpResponse = downloadCacheManager.getCachedHttpResponse(pageColumns, httpRequest, strategy);
      if (cachedHttpResponse != null) {
        WebDownloadDatabaseHelper.ResourceColumns resourceColumns = cachedHttpResponse.getResource();
        ChannelBuffer buffer = cachedHttpResponse.getChannelBuffer();
        // Without resource metadata, index -1 and an empty rule url are passed, leaving it to the
        // strategy how to treat an unmatched resource.
        buffer = strategy.useStrategyOnChannel(buffer, resourceColumns == null ? -1 : resourceColumns.strategyIndex, resourceColumns == null ? "" : resourceColumns.url, url);
        // A null result counts as a miss: the error is recorded and the request falls back as if
        // uncached.
        if (buffer == null) {
          if (GlobalConfig.isDebug()) {
            Log.w("webdownload-offline", "useStrategyOnChannel return buffer is null, url is: " + url);
          }
          errorMessage = "useStrategyOnChannel return buffer is null, url is: " + url;
          errorFlag = true;
          return getDefaultCacheHit(channel);
        }

        // The write completes asynchronously; the listener stored with the cached response is
        // attached to its future.
        ChannelFuture channelFuture = channel.write(buffer);
        ChannelFutureListener channelFutureListener = cachedHttpResponse.getChannelFutureListener();
        channelFuture.addListener(channelFutureListener);

        if (GlobalConfig.isDebug()) {
          Log.i("webdownload-offline", "returnCacheHit Wrote response from cache URI: " + url + " isRange " + NetworkUtils.isRangeRequest(httpRequest));
        }
        return true;
      } else {
        if (GlobalConfig.isDebug()) {
          Log.d("webdownload-offline", "returnCacheHit Not Found element in cache for URI: "
              + url);
        }
        // A plain cache miss is also reported to the listener as an error.
        errorMessage = "getCachedHttpResponse null url is: " + url;
        errorFlag = true;
      }
    } catch (IOException e) {
      if (GlobalConfig.isDebug()) {
        Log.e("webdownload-offline", "returnCacheHit exception: ", e);
      }
      errorMessage = e.getMessage();
      errorFlag = true;
    } catch (URISyntaxException e) {
      if (GlobalConfig.isDebug()) {
        Log.e("webdownload-offline", "returnCacheHit exception: ", e);
      }
      errorMessage = e.getMessage();
      errorFlag = true;
    } finally {
      // This runs on the early return paths too, so the null-buffer case is reported after its
      // fallback result has already been computed.
      if (errorFlag && errorMessage != null && listener != null) {
        reportError(pageUrl, WebDownloadLogHelper.ErrorType.ERROR_CACHE_ERROR, "[returnCacheHit error:" + errorMessage + "]\n");
      }
    }
    // Reached after a miss or an exception, so the request continues normally unless mobile
    // blocking closes it.
    return getDefaultCacheHit(channel);
  }

  /**
   * Closes the channel only when mobile blocking is on, a mobile network is connected, and the
   * system proxy points at this offline proxy. Example: offline port 8080, system port "8080",
   * equal hosts gives close and true. An unparseable system port stays -1 and can only match an
   * offline port of -1.
   */
  private boolean getDefaultCacheHit(Channel channel) {
    if (listener.blockRequestInMobileNetwork() && NetworkUtil.isMobileNetworkConnected(context)) {
      final String host = ProxySettings.getProxyHost();
      final int port = ProxySettings.getOfflinePort();
      final String systemProxyHost = ProxySettings.getSystemProxyHost();
      int systemPort = -1;
      try {
        systemPort = Integer.valueOf(ProxySettings.getSystemProxyPort());
      } catch (NumberFormatException e) {
        // donothing
      }
      if (port == systemPort && host.equals(systemProxyHost)) {
        channel.close();
        return true;
      }
    }
    return false;
  }
  
  /**
   * Requests whose uri starts with the local download prefix are never forwarded; their channel is
   * closed and true reports them handled.
   */
  private boolean shouldInterceptRequest(HttpRequest httpRequest, Channel channel) {
    boolean retval = false;
    final String url = httpRequest.getUri();
    // requests addressed to the local download url prefix are closed directly
    if (!TextUtils.isEmpty(url) && url.startsWith(ProxySettings.getDownloadLocalUrlPrefix())) {
      channel.close();
      retval = true;
    }
    return retval;
  }

  @Override
  public ChannelBuffer cache(HttpRequest httpRequest, HttpResponse orginalResponse, Object response,
                             ChannelBuffer encoded) {
    String errorMessage = null;
    String pageUrl = null;
    try {
      // Objects other than a full HttpResponse are passed through untouched and never cached.
      if (! (response instanceof HttpResponse)) {
        if (GlobalConfig.isDebug()) {
          Log.i("webdownload-download", "cache response is not HttpResponse: " + response);
        }
        return encoded;
      }
      final HttpResponse hr = (HttpResponse) response;
      // Chunked responses have no single body buffer to store, so they are forwarded as they are.
      if (hr.isChunked()) {
        if (GlobalConfig.isDebug()) {
          Log.w("webdownload-download", "cache response is chunked ignore ");
        }
        return encoded;
      }

      if (NetworkUtils.isVideoRequest(orginalResponse)) {
        if (GlobalConfig.isDebug()) {
          Log.w("webdownload-download", "cache response is video, interrupt it");
        }
        // Clearing empties the buffer, so the client receives no video body through this path and
        // nothing is cached.
        encoded.clear();
        return encoded;
      }

      final String url = Uri.decode(httpRequest.getUri());
      pageUrl = Uri.decode(listener.getUrlsPageUrl(url, httpRequest));
      if (TextUtils.isEmpty(pageUrl)) {
        errorMessage = "cache cannot find pageUrl: " + url;
        if (GlobalConfig.isDebug()) {
          Log.w("webdownload-download", errorMessage);
        }
        return encoded;
      } else {
        if (GlobalConfig.isDebug()) {
          Log.d("webdownload-download", "pageUrl " + pageUrl + " url: " + url);
        }
      }
      WebDownloadDatabaseHelper.PageColumns pageColumns = downloadCacheManager.getPageColumns(pageUrl);
      DynamicStrategy strategy = listener.getPageDynamicStrategy(pageColumns, pageUrl);
      if (strategy == null) {
        errorMessage = "get pageColumns strategy null url: " + url;
        if (GlobalConfig.isDebug()) {
          Log.w("webdownload-download", errorMessage);
        }
        return encoded;
      }

      // Built from the original request and response and stored with the cached body so a later
      // hit can attach it to its write.
      PhoenixCachedHttpResponse.FutureListener itemWriteListener = PhoenixCachedHttpResponse.newWriteListener(httpRequest, orginalResponse, response);
      // A negative index means no strategy rule matches this url, so the body is neither
      // duplicated nor rewritten.
      final int index = strategy.getUrlRuleIndexInStrategy(url, true);

      if (GlobalConfig.isDebug()) {
        Log.i("webdownload-download", "Add to response cache URI: " + url + " pageUrl " + pageUrl + " range " + NetworkUtils.isRangeRequest(httpRequest) + " strategyIndex " + index);
      }

      ChannelBuffer modifiedBuffer = null;
      ChannelBuffer cacheBuffer = encoded;
      if (index >= 0) {
        // use dynamic strategy to modify channelBuffer
        cacheBuffer = encoded.duplicate();
        modifiedBuffer = strategy.useStrategyOnChannel(encoded, index, url, url);
      }

      boolean normalResource = true;

      if (listener.cacheResponse()) {
        // Range responses are stored from the original response through the range-specific call,
        // and normalResource false keeps them out of whole-resource caching.
        if (NetworkUtils.isRangeRequest(httpRequest)) {
          if (!downloadCacheManager.cacheContentRangeResource(url, pageColumns, orginalResponse, strategy.getUrlRuleIndexInStrategy(url), 0)) {
            errorMessage = "cache range content error, url is: " + url;
          }
          normalResource = false;
        }
        if (normalResource) {
          // A fresh duplicate is stored, so later reads from the cache entry do not move
          // cacheBuffer's indexes.
          ChannelBuffer channelBuffer = cacheBuffer.duplicate();
          PhoenixCachedHttpResponse cachedHttpResponse = new PhoenixCachedHttpResponse(channelBuffer, itemWriteListener);
          if (!downloadCacheManager.cacheResource(url, pageColumns, cachedHttpResponse, strategy.getUrlRuleIndexInStrategy(url), 0)) {
            errorMessage =  "cache content error, url is: " + url;
          }
        }
      }

      // The client receives the strategy's rewritten body when one was produced; otherwise the
      // original encoded bytes.
      if (modifiedBuffer != null) {
        return modifiedBuffer;
      }
      return encoded;
    } catch (IOException e) {
      // The inner call supplies the fallback text for the outer one, so a message is built even
      // when the exception has none of its own.
      errorMessage = HttpExceptionUtils.getMessage(e, "cache response IOException: " + HttpExceptionUtils.getMessage(e, e.getMessage()));
      if (GlobalConfig.isDebug()) {
        Log.e("webdownload-download", errorMessage);
      }
      return encoded;
    } catch (URISyntaxException e) {
      errorMessage = HttpExceptionUtils.getMessage(e, "cache response URISyntaxException: " + HttpExceptionUtils.getMessage(e, e.getMessage()));
      if (GlobalConfig.isDebug()) {
        Log.e("webdownload-download", errorMessage);
      }
      return encoded;
    } finally {
      // Every errorMessage set above is reported here, including the early returns for a missing
      // page url or strategy and failed cache writes.
      if (errorMessage != null) {
        reportError(pageUrl, WebDownloadLogHelper.ErrorType.ERROR_CACHE_ERROR, "[ProxyCache error: " + errorMessage + "]\n");
      }
    }
  }

  /**
   * Single place where errors reach the listener, tagged with the page they belong to.
   */
  private void reportError(String pageUrl, WebDownloadLogHelper.ErrorType errorType, String exceptionMessage) {
    if (listener != null) {
      listener.onProxyCacheError(pageUrl, errorType, exceptionMessage);
    }
  }
}
