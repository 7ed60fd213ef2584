package core;

import common.DataFetcher;

/**
 * Loads categories with their apps (one kind of CategoryAppsInfo), all in one go.
 */
public class CategoryAppsLoader<T> extends DataLoader<T> {

  public CategoryAppsLoader(DataFetcher<T> fetcher) {
    super(fetcher);
  }
}
