/*
 * Fetches one page of the GUESS list per call. It builds a new delegate of that type, sets start
 * and max from offset and limit, and runs it through the data API.
 */
package core;

import com.brarofen.entities.app.AppLiteInfo;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.av.delegate.GetCommonAppsDelegate;

import common.DataFetcher;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * The apps the server recommends (GetCommonAppsDelegate.CommonType.GUESS), a page at a time.
 */
public class RecommendAppsFetcher extends DataFetcher<AppLiteInfo> {

  @Override
  protected List<AppLiteInfo> loadItems(int offset, int limit) throws ExecutionException {
    GetCommonAppsDelegate delegate =
        new GetCommonAppsDelegate(GetCommonAppsDelegate.CommonType.GUESS);
    delegate.getRequestBuilder().setStart(offset).setMax(limit);
    return RippleApplication.getInstance().getDataApi().execute(delegate);
  }

  @Override
  protected String getCacheKey() {
    // The GUESS type's category doubles as the cache key.
    return GetCommonAppsDelegate.CommonType.GUESS.getCategory();
  }
}
