/*
 * Decodes protobuf responses with Wire into the given message class on top of ApiRequest. It asks
 * the server for gzip, and when the response's Content-Encoding mentions gzip it inflates the body
 * before parsing; otherwise it parses the raw bytes.
 */
package com.brarofen.nirvana.framework.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class ProtoRequest<T extends Message> extends ApiRequest<T> {

  @SuppressWarnings("unused")
  private static final String TAG = "ProtoRequest";

  private static final Wire wire = new Wire();

  private final Class<T> responseClass;

  public ProtoRequest(int httpMethod, String url, Map<String, String> params, ApiContext aContext,
      Class<T> responseClass, Response.Listener<T> listener, Response.ErrorListener errorListener) {
    super(httpMethod, url, params, aContext, listener, errorListener);

    this.responseClass = responseClass;

    // Stored as an extra header, so it overrides any Accept-Encoding value from the context.
    addHeader("Accept-Encoding", "gzip");
  }

  @Override
  protected T parseResponse(NetworkResponse response) throws IOException {
    T result = null;
    String contentEncoding = response.headers.get("Content-Encoding");
    // This is a substring match, so values such as x-gzip also take the gzip path.
    if (contentEncoding != null && contentEncoding.contains("gzip")) {
      GZIPInputStream inputStream = new GZIPInputStream(new ByteArrayInputStream(response.data));
      result = wire.parseFrom(inputStream, responseClass);
      inputStream.close();
    } else {
      result = wire.parseFrom(response.data, responseClass);
    }
    return result;
  }

}
