package com.brarofen.p4.webdownload.rpc;

import android.content.Context;

import com.brarofen.rpc.http.request.AbstractHttpRequestBuilder;

/**
 * Base of the web download module's API requests, built for a context.
 */
public abstract class WebDownloadHttpRequestBuilder extends AbstractHttpRequestBuilder {

  protected final Context context;

  public WebDownloadHttpRequestBuilder(Context context) {
    this.context = context;
  }
}
