package com.brarofen.rpc.http.delegate;

import com.brarofen.rpc.http.cache.Cacheable;
import com.brarofen.rpc.http.exception.ContentParseException;
import com.brarofen.rpc.http.processor.Processor;
import com.brarofen.rpc.http.request.AbstractHttpRequestBuilder;

/**
 * A {@link GZipHttpDelegate} whose result may be kept: the key is the request URL, and a kept
 * result is good for {@link #getTimeoutInterval()}.
 */
public abstract class CacheableGZipHttpDelegate<B extends AbstractHttpRequestBuilder, T>
    extends GZipHttpDelegate<B, T> implements Cacheable<T> {

  private static final long DEFAULT_TIMEOUT_INTERVAL = 30 * 60 * 1000;

  public CacheableGZipHttpDelegate(B requestBuilder,
      Processor<String, T, ContentParseException> processor) {
    super(requestBuilder, processor);
  }

  @Override
  public String getCacheKey() {
    return getHttpRequest().getURI().toString();
  }

  @Override
  public long getTimeoutInterval() {
    return DEFAULT_TIMEOUT_INTERVAL;
  }
}
