/*
 * Wraps a one-off fetcher in a DataLoader. Each page request builds an app request with the offset
 * and limit and runs it through the data API. Every returned tag becomes a Category named after
 * it, with its sub-categories as items.
 */
package core;

import com.brarofen.entities.app.TagInfo;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.av.model.Category;
import com.brarofen.rpc.http.delegate.CacheableGZipHttpDelegate;
import com.google.gson.reflect.TypeToken;

import common.DataFetcher;
import internal.AppRequestBuilder;
import internal.ListParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * The app store's categories of one kind ("app" or "game") with their sub-categories, from
 * http://api.example/{kind}s/v1/categories (a JSON array of tags, each with its subCategories).
 */
public class CategoryLoader extends DataLoader<Category<TagInfo>> {

  public CategoryLoader(final String kind) {
    super(new DataFetcher<Category<TagInfo>>() {
      @Override
      protected List<Category<TagInfo>> loadItems(int offset, int limit)
          throws ExecutionException {
        // The kind is made plural in the path by an added "s", so "game" asks for games.
        AppRequestBuilder builder =
            new AppRequestBuilder("http://api.example/" + kind + "s/v1/categories");
        builder.setStart(offset).setMax(limit);
        List<Category<TagInfo>> categories = new ArrayList<Category<TagInfo>>();
        for (TagInfo tag : RippleApplication.getInstance().getDataApi().execute(new Delegate(builder))) {
          categories.add(new Category<TagInfo>(tag.getName(), tag.getSubCategories()));
        }
        return categories;
      }

      @Override
      protected String getCacheKey() {
        // There is one cache key per kind, so apps and games are cached apart.
        return kind + "_categories";
      }
    });
  }

  private static class Delegate extends CacheableGZipHttpDelegate<AppRequestBuilder, List<TagInfo>> {

    Delegate(AppRequestBuilder builder) {
      super(builder, new ListParser<TagInfo>(TagInfo.class));
    }

    @Override
    public TypeToken<List<TagInfo>> getTypeToken() {
      // The TypeToken carries the generic List<TagInfo> type, which erasure would otherwise hide
      // from Gson.
      return new TypeToken<List<TagInfo>>() {};
    }
  }
}
