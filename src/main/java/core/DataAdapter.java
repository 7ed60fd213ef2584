package core;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * The adapter of a paged list page: it takes each page as it loads.
 */
public abstract class DataAdapter<T> extends BaseAdapter {

  /**
   * The page loaded at offset: the first page (offset 0) replaces the items held, later pages add
   * to them.
   */
  public abstract void onDataLoaded(int offset, List<T> items);
}
