/*
 * Puts a converting wrapper between a DataLoader and the real fetcher. fetch passes offset, limit
 * and fromCacheOnly down unchanged. The callback maps each item through the converter, in order,
 * and hands on a new Result with the same offset and limit.
 */
package core;

import common.DataFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * A loader over a fetcher of what the server lists, each item turned by the converter into what
 * the page shows.
 */
public class ConvertingDataLoader<T> extends DataLoader<T> {

  public <F> ConvertingDataLoader(final DataFetcher<F> fetcher, final Converter<F, T> converter) {
    super(new DataFetcher<T>() {
      @Override
      public void fetch(int offset, int limit, final Callback<T> callback,
          boolean fromCacheOnly) {
        fetcher.fetch(offset, limit, new Callback<F>() {
          @Override
          public void onDataLoaded(int offset, int limit, Result<F> data) {
            List<T> items = new ArrayList<T>();
            for (F item : data.items) {
              items.add(converter.convert(item));
            }
            callback.onDataLoaded(offset, limit, new Result<T>(items));
          }

          @Override
          public void onError(int offset, ExecutionException e) {
            callback.onError(offset, e);
          }
        }, fromCacheOnly);
      }

      @Override
      protected List<T> loadItems(int offset, int limit) {
        // Pages come through the overridden fetch, so this wrapper has no loadItems or cache key
        // of its own and both throw.
        throw new UnsupportedOperationException();
      }

      @Override
      protected String getCacheKey() {
        throw new UnsupportedOperationException();
      }

      @Override
      public void cancel() {
        // cancel and destroy reach the real fetcher, so DataLoader.reset cancels it too.
        fetcher.cancel();
      }

      @Override
      public void destroy() {
        fetcher.destroy();
      }
    });
  }
}
