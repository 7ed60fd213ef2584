package common;

import android.os.Handler;
import android.os.Looper;

import com.brarofen.base.utils.ThreadPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Fetches a list page by page: a page (offset, limit) is loaded off the UI thread and handed to
 * the callback on the UI thread. Pages loaded are kept under the fetcher's cache key, so a fetch
 * "from cache only" gives them again without loading (an empty page when none is kept). An empty
 * page means the list has no more.
 */
public abstract class DataFetcher<T> {

  private static final Map<String, List<?>> CACHE =
      Collections.synchronizedMap(new HashMap<String, List<?>>());

  public static class Result<T> {
    public final List<T> items;

    public Result(List<T> items) {
      this.items = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
    }
  }

  public interface Callback<T> {
    void onDataLoaded(int offset, int limit, Result<T> data);

    void onError(int offset, ExecutionException e);
  }

  /**
   * Turns what a server list holds into what a page shows.
   */
  public interface Converter<F, T> {
    T convert(F from);
  }

  private final Handler uiHandler = new Handler(Looper.getMainLooper());
  private volatile int generation;

  protected abstract List<T> loadItems(int offset, int limit) throws ExecutionException;

  protected abstract String getCacheKey();

  public void fetch(int offset, int limit, Callback<T> callback) {
    fetch(offset, limit, callback, false);
  }

  @SuppressWarnings("unchecked")
  public void fetch(final int offset, final int limit, final Callback<T> callback,
      final boolean fromCacheOnly) {
    final int fetchGeneration = generation;
    ThreadPool.execute(new Runnable() {
      @Override
      public void run() {
        final String key = getCacheKey() + "#" + offset + "#" + limit;
        List<T> items = null;
        ExecutionException error = null;
        if (fromCacheOnly) {
          items = (List<T>) CACHE.get(key);
        } else {
          try {
            items = loadItems(offset, limit);
            if (items != null) {
              CACHE.put(key, items);
            }
          } catch (ExecutionException e) {
            error = e;
          }
        }
        final List<T> loaded = items;
        final ExecutionException failure = error;
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            // A page of a fetch cancelled meanwhile is dropped.
            if (fetchGeneration != generation) {
              return;
            }
            if (failure != null) {
              callback.onError(offset, failure);
            } else {
              callback.onDataLoaded(offset, limit, new Result<T>(loaded));
            }
          }
        });
      }
    });
  }

  /**
   * Pages still loading are dropped when they arrive.
   */
  public void cancel() {
    generation++;
  }

  public void destroy() {
    cancel();
  }
}
