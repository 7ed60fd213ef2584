package com.brarofen.accessibility.autoinstall;

import android.net.Uri;
import android.os.Build;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.ripple_framework.installer.install.autoinstall.AutoInstallInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;

/**
 * The REST calls of the auto-installer: asks the server whether this device is on the
 * auto-install block list. Answers are JSON, delivered on the main thread.
 */
public class RestApiContext {

  private static final String URL_AUTO_INSTALL_INFO = "http://api.example/api/v1/autoinstall/info.json";

  private RequestQueue requestQueue;

  private RequestQueue getRequestQueue() {
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(GlobalConfig.getAppContext());
    }
    return requestQueue;
  }

  public void queryAutoInstallInfo(final Response.Listener<AutoInstallInfo> listener,
      Response.ErrorListener errorListener) {
    String url = Uri.parse(URL_AUTO_INSTALL_INFO).buildUpon()
        .appendQueryParameter("model", Build.MODEL)
        .appendQueryParameter("sdk", String.valueOf(Build.VERSION.SDK_INT))
        .build().toString();
    Request<AutoInstallInfo> request = new Request<AutoInstallInfo>(Request.Method.GET, url, errorListener) {
      @Override
      protected Response<AutoInstallInfo> parseNetworkResponse(NetworkResponse response) {
        try {
          String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
          return Response.success(new Gson().fromJson(json, AutoInstallInfo.class),
              HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
          return Response.error(new ParseError(e));
        } catch (JsonParseException e) {
          return Response.error(new ParseError(e));
        }
      }

      @Override
      protected void deliverResponse(AutoInstallInfo response) {
        listener.onResponse(response);
      }
    };
    // The block flag must be fresh on every check.
    request.setShouldCache(false);
    getRequestQueue().add(request);
  }
}
