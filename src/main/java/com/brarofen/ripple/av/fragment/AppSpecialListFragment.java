/*
 * Shows a pageable list of special-topic entries for either apps or games. onCreate reads the Type
 * from the "argument_type" argument, and createDataLoader passes it on to SpecialInfoLoader. When
 * there are no arguments, the type stays null.
 */
package com.brarofen.ripple.av.fragment;

import android.os.Bundle;

import com.brarofen.ripple.av.model.SpecialInfo;

import core.DataAdapter;
import core.DataLoader;
import core.SpecialInfoAdapter;
import core.SpecialInfoLoader;

public class AppSpecialListFragment extends NetworkListAsyncloadFragment<SpecialInfo> {

  private Type type;

  

  public enum Type {
    APP, GAME
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      type = (Type) bundle.getSerializable("argument_type");
    }
  }

  @Override
  protected DataLoader<SpecialInfo> createDataLoader() {
    return new SpecialInfoLoader(type);
  }

  @Override
  protected void onDataLoaded(int from, int size, DataLoader.Result<SpecialInfo> result) {
    super.onDataLoaded(from, size, result);
  }

  /**
   * An empty result adds no view of its own.
   */
  @Override
  protected void showEmptyView() {}

  @Override
  protected DataAdapter<SpecialInfo> createAdapter() {
    return new SpecialInfoAdapter();
  }
}
