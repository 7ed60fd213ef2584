/*
 * Helpers for a local proxy that turn web URLs into local URLs and back, and that classify
 * requests and responses by their headers. A local URL is one of two ProxySettings prefixes
 * followed by the original URL in Base64. Both directions use the same flag value, so
 * getUrlFromLocalizedUrl reverses either add method. The remaining checks each read a single
 * header or prefix and return a boolean.
 */
package com.brarofen.p4.webdownload.util;

import android.net.Uri;
import android.text.TextUtils;

import com.brarofen.base.utils.Base64;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;

public class NetworkUtils {

  private static final String[] WEB_URL_PREFIXS = {
      "http://", "https://"
  };

  // get the url path from the url.
  public static String getUrlPath(String url) {
    if (TextUtils.isEmpty(url)) {
      return url;
    }
    int index = url.indexOf('?');
    if (index > -1) {
      url = url.substring(0, index);
    }
    return url;
  }

  /**
   * A URL that already carries either local prefix is returned as is, so wrapping it twice never
   * nests the encoding.
   */
  public static String addLocalOfflinePrefixOnUrl(String url) {
    return !url.startsWith(ProxySettings.getOfflineLocalUrlPrefix())
        && !url.startsWith(ProxySettings.getDownloadLocalUrlPrefix()) ? ProxySettings
        .getOfflineLocalUrlPrefix()
        + Base64.encodeToString(url.getBytes(), 10) : url;
  }

  public static String addLocalDownloadPrefixOnUrl(String url) {
    return !url.startsWith(ProxySettings.getOfflineLocalUrlPrefix())
        && !url.startsWith(ProxySettings.getDownloadLocalUrlPrefix()) ? ProxySettings
        .getDownloadLocalUrlPrefix()
        + Base64.encodeToString(url.getBytes(), 10) : url;
  }

  public static String getDecodedLocalizedUrl(String url) {
    // Unwraps the local form first, then undoes percent-encoding in the recovered URL.
    return Uri.decode(NetworkUtils.getUrlFromLocalizedUrl(url));
  }

  public static String getUrlFromLocalizedUrl(String url) {
    if (!TextUtils.isEmpty(url)) {
      // The offline prefix is tested first. A URL that matches neither prefix and does not start
      // with "/" is returned unchanged, and so are null and empty input.
      if (url.startsWith(ProxySettings.getOfflineLocalUrlPrefix())) {
        url = url.substring(ProxySettings.getOfflineLocalUrlPrefix().length(),
            url.length());
        url = Base64.decodeFromString(url, 10);
      } else if (url.startsWith(ProxySettings.getDownloadLocalUrlPrefix())) {
        url = url.substring(ProxySettings.getDownloadLocalUrlPrefix().length(),
            url.length());
        url = Base64.decodeFromString(url, 10);
      } else if (url.startsWith("/")) { // path-style link: decode the last path segment
        String localUrl = url.substring(url.lastIndexOf('/') + 1);
        url = Base64.decodeFromString(localUrl, 10);
      }
    }
    return url;
  }

  public static void printChannelBuffer(String tag, ChannelBuffer buffer) {
  }

  public static boolean isRangeRequest(HttpRequest httpRequest) {
    return httpRequest.getHeaderNames().contains("Range");
  }

  public static boolean isWebUrl(String url) {
    for (int i = 0; i < WEB_URL_PREFIXS.length; ++i) {
      if (url.startsWith(WEB_URL_PREFIXS[i])) {
        return true;
      }
    }
    return false;
  }

  public static boolean isRequestFromMediaPlayer(HttpRequest httpRequest) {
    // The User-Agent test needs both "stagefright" and "Android"; if it fails, the Host header is
    // checked against the two proxy host strings.
    String hostValue = httpRequest.getHeader("User-Agent");
    if (!TextUtils.isEmpty(hostValue) && hostValue.contains("stagefright")
        && hostValue.contains("Android")) {
      return true;
    }

    hostValue = httpRequest.getHeader("Host");
    if (!TextUtils.isEmpty(hostValue)
        && (hostValue.contains(ProxySettings.getDownloadHostString())
        || hostValue.contains(ProxySettings.getOfflineHostString()))) {
      return true;
    }
    return false;
  }

  public static boolean isAudioRequest(HttpResponse httpResponse) {
    String contentType = httpResponse.getHeader("Content-Type");
    // Only the start of the type is compared, so "audio/mpeg" matches, while a missing header
    // gives false.
    if (!TextUtils.isEmpty(contentType) && contentType.startsWith("audio")) {
      return true;
    }
    return false;
  }

  public static boolean isVideoRequest(HttpResponse httpResponse) {
    String contentType = httpResponse.getHeader("Content-Type");
    if (!TextUtils.isEmpty(contentType) && contentType.startsWith("video")) {
      return true;
    }
    return false;
  }

  /**
   * Returns the printed trace of t, or an empty string when printing throws one of the two caught
   * errors, such as a NullPointerException for a null t; the writer is closed in either case.
   */
  public static String getThrowableStackTraceString(Throwable t) {
    PrintWriter pw = null;
    try {
      StringWriter sw = new StringWriter();
      pw = new PrintWriter(sw);
      t.printStackTrace(pw);
      return sw.toString();
    } catch (NullPointerException npe) {
      npe.printStackTrace();
    } catch (AssertionError ae) {
      ae.printStackTrace();
    } finally {
      if (pw != null) {
        pw.close();
      }
    }

    return "";
  }
}
