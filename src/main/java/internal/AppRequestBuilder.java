package internal;

import android.net.Uri;
import android.text.TextUtils;

import com.brarofen.rpc.http.request.AbstractHttpRequestBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GET of the app-store API: its URL and its params, such as the page wanted (start, max) and
 * the params the server handed out with an app or list ("a=1&b=2").
 */
public class AppRequestBuilder extends AbstractHttpRequestBuilder {

  private final String url;
  private final Map<String, String> params = new LinkedHashMap<String, String>();

  public AppRequestBuilder(String url) {
    this.url = url;
  }

  public AppRequestBuilder setStart(int start) {
    return putParam("start", String.valueOf(start));
  }

  public AppRequestBuilder setMax(int max) {
    return putParam("max", String.valueOf(max));
  }

  public AppRequestBuilder putParam(String name, String value) {
    params.put(name, value);
    return this;
  }

  public AppRequestBuilder addParams(String query) {
    if (!TextUtils.isEmpty(query)) {
      Uri uri = Uri.parse("?" + query);
      for (String name : uri.getQueryParameterNames()) {
        putParam(name, uri.getQueryParameter(name));
      }
    }
    return this;
  }

  @Override
  protected String getUrl() {
    return url;
  }

  @Override
  protected void setParams(Params params) {
    for (Map.Entry<String, String> param : this.params.entrySet()) {
      params.put(param.getKey(), param.getValue());
    }
  }
}
