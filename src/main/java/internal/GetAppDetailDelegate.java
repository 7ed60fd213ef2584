package internal;

import com.brarofen.entities.app.AppDetailInfo;
import com.brarofen.rpc.http.delegate.GZipHttpDelegate;
import com.brarofen.rpc.http.exception.ContentParseException;
import com.brarofen.rpc.http.processor.Processor;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Fetches one app's detail from the app-store API: the app of the package name set on the
 * builder, with the params the server handed out with it.
 */
public class GetAppDetailDelegate
    extends GZipHttpDelegate<GetAppDetailDelegate.RequestBuilder, AppDetailInfo> {

  private static final String DETAIL_URL = "http://api.example/apps/v1/detail/";

  public static class RequestBuilder extends AppRequestBuilder {
    private String packageName;

    RequestBuilder() {
      super(DETAIL_URL);
    }

    public RequestBuilder setPackageName(String packageName) {
      this.packageName = packageName;
      return this;
    }

    public RequestBuilder setAdditionalParams(String params) {
      addParams(params);
      return this;
    }

    @Override
    protected String getUrl() {
      return super.getUrl() + packageName;
    }
  }

  public GetAppDetailDelegate() {
    super(new RequestBuilder(), new Processor<String, AppDetailInfo, ContentParseException>() {
      @Override
      public AppDetailInfo process(String input) throws ContentParseException {
        try {
          return new Gson().fromJson(input, AppDetailInfo.class);
        } catch (JsonParseException e) {
          throw new ContentParseException(e);
        }
      }
    });
  }
}
