package com.brarofen.rpc.http.request;

import com.brarofen.rpc.http.provider.CookieProvider;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.GzipCompressingEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds one API request: the URL of {@link #getUrl()} (hosts moved by {@link UrlModifier}), the
 * parameters of {@link #setParams} in the query of a GET or the form body of a POST (gzipped once
 * {@link #enableCompressRequestContent()} is called), the cookie of the provider and a gzip answer
 * asked for.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractHttpRequestBuilder {

  public enum Method {
    GET, POST
  }

  /**
   * Request parameters in the order they are put.
   */
  public static class Params {
    private final List<NameValuePair> pairs = new ArrayList<NameValuePair>();

    public Params put(String name, String value) {
      pairs.add(new BasicNameValuePair(name, value));
      return this;
    }
  }

  private static final String CHARSET = "UTF-8";
  private static final int DEFAULT_TIMEOUT = 20 * 1000;

  private final CookieProvider cookieProvider;
  private Method method = Method.GET;
  private boolean compressRequestContent;

  protected AbstractHttpRequestBuilder() {
    this(null);
  }

  protected AbstractHttpRequestBuilder(CookieProvider cookieProvider) {
    this.cookieProvider = cookieProvider;
  }

  protected void setMethod(Method method) {
    this.method = method;
  }

  protected void enableCompressRequestContent() {
    compressRequestContent = true;
  }

  protected abstract String getUrl();

  protected void setParams(Params params) {}

  /**
   * Connection and read timeout, in milliseconds.
   */
  protected int getTimeout() {
    return DEFAULT_TIMEOUT;
  }

  public HttpUriRequest build() {
    Params params = new Params();
    setParams(params);
    String url = getUrl();
    HttpRequestBase request;
    if (method == Method.GET) {
      String query = URLEncodedUtils.format(params.pairs, CHARSET);
      request = new HttpGet(UrlModifier.modifyUrlString(query.length() == 0 ? url
          : url + (url.indexOf('?') < 0 ? "?" : "&") + query));
    } else {
      HttpPost post = new HttpPost(UrlModifier.modifyUrlString(url));
      HttpEntity entity;
      try {
        entity = new UrlEncodedFormEntity(params.pairs, CHARSET);
      } catch (UnsupportedEncodingException e) {
        throw new IllegalStateException(e);
      }
      post.setEntity(compressRequestContent ? new GzipCompressingEntity(entity) : entity);
      request = post;
    }
    request.setHeader("Accept-Encoding", "gzip");
    String cookie = cookieProvider == null ? null : cookieProvider.getCookie();
    if (cookie != null) {
      request.setHeader("Cookie", cookie);
    }
    HttpConnectionParams.setConnectionTimeout(request.getParams(), getTimeout());
    HttpConnectionParams.setSoTimeout(request.getParams(), getTimeout());
    return request;
  }
}
