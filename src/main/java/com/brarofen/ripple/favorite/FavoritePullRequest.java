/*
 * Protobuf request to the favorite pull endpoint; its parameters, response class and listeners
 * pass straight to RippleProtoRequest, and the HttpResponse it yields carries entities and a favor
 * head.
 */
package com.brarofen.ripple.favorite;

import com.android.volley.Response;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.ripple_framework.http.RippleProtoRequest;

import java.util.Map;

public class FavoritePullRequest extends RippleProtoRequest<HttpResponse> {

  public FavoritePullRequest(Map<String, String> params, Class<HttpResponse> responseClass,
      Response.Listener<HttpResponse> listener, Response.ErrorListener errorListener) {
    super("http://api.reader.example/api/v1/favor/pull.proto", params, responseClass, listener,
        errorListener);
  }

}
