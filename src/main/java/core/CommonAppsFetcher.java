/*
 * Fetches one page of the chosen list by building a new GetCommonAppsDelegate on each call. It
 * sets the delegate's start and max from offset and limit and runs it through the data API.
 */
package core;

import com.brarofen.entities.app.AppLiteInfo;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.av.delegate.GetCommonAppsDelegate;

import common.DataFetcher;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * One of the server's app lists (a GetCommonAppsDelegate.CommonType), a page at a time.
 */
public class CommonAppsFetcher extends DataFetcher<AppLiteInfo> {

  private final GetCommonAppsDelegate.CommonType type;

  public CommonAppsFetcher(GetCommonAppsDelegate.CommonType type) {
    this.type = type;
  }

  @Override
  protected List<AppLiteInfo> loadItems(int offset, int limit) throws ExecutionException {
    GetCommonAppsDelegate delegate = new GetCommonAppsDelegate(type);
    delegate.getRequestBuilder().setStart(offset).setMax(limit);
    return RippleApplication.getInstance().getDataApi().execute(delegate);
  }

  @Override
  protected String getCacheKey() {
    // Keyed by the type's category, so each list has its own cache entry.
    return type.getCategory();
  }
}
