/*
 * Shows app categories in a two-column grid with sticky headers. loadData asks a CategoryLoader
 * for every category at once. The callback replaces the held list, hands it to the grid adapter
 * and reapplies any grid state saved across recreation. onSaveInstanceState writes that state and
 * onCreate reads it back under the same key. Results that arrive while no grid exists yet are
 * dropped, so setupView has to have run first.
 */
package com.brarofen.ripple.av.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.GridView;

import com.brarofen.R;
import com.brarofen.entities.app.TagInfo;
import com.brarofen.ripple.av.model.Category;
import com.brarofen.ripple.av.view.sticky.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import core.CategoryGridAdapter;
import core.CategoryLoader;
import core.DataLoader;
import core.ListViewStyler;

public class AppCategoryFragment extends NetworkAsyncLoadFragment {
  private List<Category> categories = new ArrayList<>();
  private CategoryGridAdapter adapter;
  private Parcelable listState;
  private CategoryLoader dataLoader;
  private StickyGridHeadersGridView gridView;
  /**
   * Runs when the loader delivers; it does nothing until setupView has created the grid.
   */
  private final DataLoader.Callback<Category<TagInfo>> loadCallback = new DataLoader.Callback<Category<TagInfo>>() {
    @Override
    public void onDataLoaded(int offset, int limit, DataLoader.Result<Category<TagInfo>> data) {
      if (getGridView(AppCategoryFragment.this) == null) {
        return;
      }
      List categories = getCategories(AppCategoryFragment.this);
      // Clearing before adding makes each load replace the list rather than append to it, so
      // repeated loads do not duplicate categories.
      categories.clear();
      categories.addAll(data.items);
      getAdapter(AppCategoryFragment.this).setCategories(categories);
      // listState is only set in onCreate, so every load after a recreation reapplies the same
      // saved grid position.
      if (getListState(AppCategoryFragment.this) != null) {
        getGridView(AppCategoryFragment.this).onRestoreInstanceState(getListState(AppCategoryFragment.this));
      }
      if (data.items.isEmpty()) {
        onEmptyView();
      }
    }

    // Load failures are ignored and the grid keeps whatever it showed before.
    @Override
    public void onError(int offset, ExecutionException e) {
    }
  };

  // Accessors used by the load callback.
  public static List getCategories(AppCategoryFragment fragment) {
    return fragment.categories;
  }

  public static CategoryGridAdapter getAdapter(AppCategoryFragment fragment) {
    return fragment.adapter;
  }

  public static Parcelable getListState(AppCategoryFragment fragment) {
    return fragment.listState;
  }

  public static StickyGridHeadersGridView getGridView(AppCategoryFragment fragment) {
    return fragment.gridView;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Grid state is saved only once setupView has created the grid.
    if (outState != null && gridView != null) {
      outState.putParcelable("phoenix.intent.extra.LIST_STATE", gridView.onSaveInstanceState());
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    dataLoader = new CategoryLoader("app");

    if (savedInstanceState != null) {
      listState = savedInstanceState.getParcelable("phoenix.intent.extra.LIST_STATE");
    }
  }

  @Override
  protected void setupView(View view, Bundle savedInstanceState) {
    // The grid shows two columns stretched to fill the available width.
    adapter = new CategoryGridAdapter(getActivity(), 2);
    gridView = (StickyGridHeadersGridView) view.findViewById(R.id.listview);
    ListViewStyler.apply(gridView);
    gridView.setNumColumns(2);
    gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    gridView.setAdapter(adapter);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.aa_common_sticky_gridview_card;
  }

  @Override
  protected void onEmptyView() {}

  @Override
  protected void loadData() {
    // Offset 0 with a limit of Integer.MAX_VALUE requests all categories in a single load, so this
    // grid never pages.
    dataLoader.load(0, Integer.MAX_VALUE, loadCallback);
  }
}
