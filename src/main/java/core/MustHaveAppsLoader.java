/*
 * Fetches the must-have list as pages of CategoryAppsInfo. Each request goes to the URL that
 * RequestInfo.IMPORTANT_APP_LIST gives, with start and max taken from the page's offset and limit.
 * A cacheable gzip delegate parses the response into a list of categories.
 */
package core;

import com.brarofen.entities.app.CategoryAppsInfo;
import com.brarofen.entities.app.RequestInfo;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.rpc.http.delegate.CacheableGZipHttpDelegate;
import com.google.gson.reflect.TypeToken;

import common.DataFetcher;
import internal.AppRequestBuilder;
import internal.ListParser;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * The must-have apps: the store's important list (RequestInfo.IMPORTANT_APP_LIST), by category.
 */
public class MustHaveAppsLoader extends CategoryAppsLoader<CategoryAppsInfo> {

  public MustHaveAppsLoader() {
    super(new DataFetcher<CategoryAppsInfo>() {
      @Override
      protected List<CategoryAppsInfo> loadItems(int offset, int limit) throws ExecutionException {
        AppRequestBuilder builder = new AppRequestBuilder(RequestInfo.IMPORTANT_APP_LIST.getURL());
        builder.setStart(offset).setMax(limit);
        return RippleApplication.getInstance().getDataApi().execute(new Delegate(builder));
      }

      @Override
      protected String getCacheKey() {
        // A fixed key, since only one such list is loaded.
        return "must_have";
      }
    });
  }

  private static class Delegate
      extends CacheableGZipHttpDelegate<AppRequestBuilder, List<CategoryAppsInfo>> {

    Delegate(AppRequestBuilder builder) {
      super(builder, new ListParser<CategoryAppsInfo>(CategoryAppsInfo.class));
    }

    @Override
    public TypeToken<List<CategoryAppsInfo>> getTypeToken() {
      // The TypeToken keeps the generic List<CategoryAppsInfo> type that erasure drops, so the
      // delegate can name it.
      return new TypeToken<List<CategoryAppsInfo>>() {};
    }
  }
}
