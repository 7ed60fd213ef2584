package com.brarofen.ripple.fragment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple_framework.model.Model;

import java.util.ArrayList;
import java.util.List;

/** What a page's list reported: each load's data or error, in order, and waiting for one. */
final class ListOutcomes {
  private final List<Object> outcomes = new ArrayList<Object>();

  ListOutcomes(DataList<Model> list) {
    list.registerDataLoadListener(new DataLoadListener<Model>() {
      @Override public void onLoadingStart(Op op) {}
      @Override public void onLoadingSuccess(Op op, OpData<Model> data) { outcomes.add(data); }
      @Override public void onLoadingError(Op op, Exception error) { outcomes.add(error); }
    });
  }

  /** Runs the main looper until the list reports an outcome of this kind, 20 seconds at most. */
  void await(Class<?> kind) throws Exception {
    long deadline = System.currentTimeMillis() + 20000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      for (Object outcome : outcomes) {
        if (kind.isInstance(outcome)) {
          return;
        }
      }
      if (System.currentTimeMillis() > deadline) {
        fail("no " + kind.getSimpleName() + " in " + outcomes);
      }
      Thread.sleep(10);
    }
  }
}
