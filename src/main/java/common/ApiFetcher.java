/*
 * Loads one page of a server app list for DataFetcher by running the shared request through the
 * app's data API, then converting each app returned. The request's URI path is the cache key,
 * which DataFetcher extends with offset and limit.
 */
package common;

import com.brarofen.entities.app.AppLiteInfo;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.rpc.http.delegate.GZipHttpDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import internal.AppRequestBuilder;

/**
 * Fetches the pages of a server app list through the app's data client, each app turned by the
 * converter.
 */
public class ApiFetcher<T> extends DataFetcher<T> {

  private final GZipHttpDelegate<? extends AppRequestBuilder, List<AppLiteInfo>> request;
  private final Converter<AppLiteInfo, T> converter;

  public ApiFetcher(GZipHttpDelegate<? extends AppRequestBuilder, List<AppLiteInfo>> request,
      Converter<AppLiteInfo, T> converter) {
    this.request = request;
    this.converter = converter;
  }

  @Override
  protected List<T> loadItems(int offset, int limit) throws ExecutionException {
    List<AppLiteInfo> apps;
    // Fetches run on pool threads and share one request builder. Setting start and max and then
    // executing must happen as one step, or a page could load with another page's offset.
    synchronized (request) {
      request.getRequestBuilder().setStart(offset).setMax(limit);
      apps = RippleApplication.getInstance().getDataApi().execute(request);
    }
    List<T> items = new ArrayList<T>();
    // A null reply yields an empty page, which DataFetcher reads as the end of the list.
    if (apps != null) {
      for (AppLiteInfo app : apps) {
        items.add(converter.convert(app));
      }
    }
    return items;
  }

  @Override
  protected String getCacheKey() {
    return request.getHttpRequest().getURI().getPath();
  }
}
