/*
 * Builds a Volley protobuf request that looks up its own ApiContext, so callers pass only the
 * method, URL, parameters, response class and listeners.
 */
package com.brarofen.ripple_framework.http;

import com.android.volley.Request;
import com.android.volley.Response;
import com.squareup.wire.Message;
import com.brarofen.nirvana.framework.network.ApiContext;
import com.brarofen.nirvana.framework.network.ProtoRequest;
import com.brarofen.ripple_framework.CommonDataContext;

import java.util.Map;

public class RippleProtoRequest<T extends Message> extends ProtoRequest<T> {
  
  
  /**
   * Defaults the method to GET.
   */
  public RippleProtoRequest(String url, Map<String, String> params, Class<T> classType, Response.Listener<T> listener, Response.ErrorListener errorListener) {
    this(Request.Method.GET, url, params, classType, listener, errorListener);
  }
  
  public RippleProtoRequest(int method, String url, Map<String, String> params, Class<T> classType, Response.Listener<T> listener, Response.ErrorListener errorListener) {
    // The context is looked up under "api_context" on every construction; if the object registered
    // there is not an ApiContext, construction fails with ClassCastException.
    super(method, url, params, 
        (ApiContext) CommonDataContext.getInstance().getServiceManager("api_context"), 
        classType, listener, errorListener);
  }
}
