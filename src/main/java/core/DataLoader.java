package core;

import common.DataFetcher;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Pages through a fetcher: each load() asks for the page after the ones loaded, until a page comes
 * back empty; reset() starts again from the first page.
 */
public class DataLoader<T> extends DataFetcher<T> {

  public static final int PAGE_SIZE = 20;

  private final DataFetcher<T> fetcher;
  private final Callback<T> callback;
  private int nextOffset;
  private boolean hasMore = true;

  public DataLoader(DataFetcher<T> fetcher) {
    this(fetcher, null);
  }

  public DataLoader(DataFetcher<T> fetcher, Callback<T> callback) {
    this.fetcher = fetcher;
    this.callback = callback;
  }

  public void load() {
    load(callback);
  }

  /**
   * Loads the next page for the callback; nothing once a page came back empty.
   */
  public void load(Callback<T> callback) {
    if (hasMore) {
      load(nextOffset, PAGE_SIZE, callback);
    }
  }

  public void load(int offset, int limit, final Callback<T> callback) {
    fetch(offset, limit, new Callback<T>() {
      @Override
      public void onDataLoaded(int offset, int limit, Result<T> data) {
        nextOffset = offset + data.items.size();
        hasMore = !data.items.isEmpty();
        callback.onDataLoaded(offset, limit, data);
      }

      @Override
      public void onError(int offset, ExecutionException e) {
        callback.onError(offset, e);
      }
    });
  }

  public boolean hasMore() {
    return hasMore;
  }

  public void reset() {
    fetcher.cancel();
    nextOffset = 0;
    hasMore = true;
  }

  @Override
  public void fetch(int offset, int limit, Callback<T> callback, boolean fromCacheOnly) {
    fetcher.fetch(offset, limit, callback, fromCacheOnly);
  }

  /**
   * Pages come from the fetcher, through fetch.
   */
  @Override
  protected List<T> loadItems(int offset, int limit) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected String getCacheKey() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void cancel() {
    fetcher.cancel();
  }

  @Override
  public void destroy() {
    fetcher.destroy();
  }
}
