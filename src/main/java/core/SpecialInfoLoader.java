/*
 * Each page request sends the offset and limit to the list URL for the given type. A
 * GZipHttpDelegate, not the CacheableGZipHttpDelegate of the category loaders, parses the answer
 * into SpecialInfo items.
 */
package core;

import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.av.fragment.AppSpecialListFragment;
import com.brarofen.ripple.av.model.SpecialInfo;
import com.brarofen.rpc.http.delegate.GZipHttpDelegate;

import common.DataFetcher;

import java.util.List;
import java.util.concurrent.ExecutionException;

import internal.AppRequestBuilder;
import internal.ListParser;

/**
 * Pages through the specials of the app store, or of its games.
 */
public class SpecialInfoLoader extends DataLoader<SpecialInfo> {

  public SpecialInfoLoader(final AppSpecialListFragment.Type type) {
    super(new DataFetcher<SpecialInfo>() {
      @Override
      protected List<SpecialInfo> loadItems(int offset, int limit) throws ExecutionException {
        // The cache key doubles as the request URL, so both follow the type.
        AppRequestBuilder builder = new AppRequestBuilder(getCacheKey());
        builder.setStart(offset).setMax(limit);
        return RippleApplication.getInstance().getDataApi().execute(
            new GZipHttpDelegate<AppRequestBuilder, List<SpecialInfo>>(builder,
                new ListParser<SpecialInfo>(SpecialInfo.class)));
      }

      @Override
      protected String getCacheKey() {
        // Only GAME gets the games list; every other type gets the apps list.
        return type == AppSpecialListFragment.Type.GAME
            ? "http://api.example/games/v1/special/list"
            : "http://api.example/apps/v1/special/list";
      }
    });
  }
}
