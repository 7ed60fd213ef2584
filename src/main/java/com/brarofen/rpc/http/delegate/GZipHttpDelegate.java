package com.brarofen.rpc.http.delegate;

import com.brarofen.rpc.http.exception.ContentParseException;
import com.brarofen.rpc.http.exception.HttpException;
import com.brarofen.rpc.http.processor.GZipHttpResponseProcessor;
import com.brarofen.rpc.http.processor.Processor;
import com.brarofen.rpc.http.request.AbstractHttpRequestBuilder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

import java.util.concurrent.ExecutionException;

/**
 * The request of a builder, and its answer read as (gzip) text and handed to a processor. A failed
 * answer or parse is an {@link ExecutionException} whose cause is the {@link HttpException} or
 * {@link ContentParseException}.
 */
public class GZipHttpDelegate<B extends AbstractHttpRequestBuilder, T>
    implements ApiDelegate<T, ExecutionException> {

  private final B requestBuilder;
  private final Processor<String, T, ContentParseException> processor;

  public GZipHttpDelegate(B requestBuilder, Processor<String, T, ContentParseException> processor) {
    this.requestBuilder = requestBuilder;
    this.processor = processor;
  }

  public B getRequestBuilder() {
    return requestBuilder;
  }

  @Override
  public HttpUriRequest getHttpRequest() {
    return requestBuilder.build();
  }

  @Override
  public T processResponse(HttpResponse response) throws ExecutionException {
    try {
      return processor.process(new GZipHttpResponseProcessor().process(response));
    } catch (HttpException e) {
      throw new ExecutionException(e);
    } catch (ContentParseException e) {
      throw new ExecutionException(e);
    }
  }
}
