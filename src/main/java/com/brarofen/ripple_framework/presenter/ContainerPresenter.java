/*
 * Keeps a ViewGroup's children in step with an item count from the subclass. Existing children are
 * rebound by position, missing ones are created and appended, and surplus ones are removed.
 * Removed views go into a RecycleHelper pool keyed by the item layout id. The pool is shared
 * through a tag on the activity's R.id.recycler_view view when that view exists.
 */
package com.brarofen.ripple_framework.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.brarofen.nirvana.framework.ui.util.RecycleHelper;
import com.brarofen.nirvana.framework.ui.util.ViewTagUtils;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;

public abstract class ContainerPresenter extends BasePresenter {

  /**
   * Zero until the first created item view reports its layout id; while it is zero, removed views
   * are not pooled and the pool is not read.
   */
  private int layoutId;
  private RecycleHelper<View> recycleHelper;


  @Override
  protected void bind(Model model) {
    ensureRecycleHelper();

    ViewGroup container = (ViewGroup) view();

    int newItemCount = getItemCount(model);

    int i = 0;
    for (; i < newItemCount; i++) {
      View itemView;
      if (i < container.getChildCount()) {
        itemView = container.getChildAt(i);
      } else {
        itemView = createItemView(container);
        container.addView(itemView);
      }
      onBindItemView(itemView, i, model);
    }

    // No increment is needed because each removeView shifts the next child down to index i. With
    // five children and three items, the children at 3 and 4 are both removed from index 3.
    for (; i < container.getChildCount(); ) {
      View itemView = container.getChildAt(i);
      container.removeView(itemView);
      if (layoutId != 0) {
        recycleHelper.put(layoutId, itemView);
      }
    }
  }

  private View createItemView(ViewGroup parent) {
    View itemView;
    if (layoutId == 0) {
      itemView = onCreateItemView(parent);
      layoutId = ViewTagUtils.getLayoutId(itemView);
    } else {
      itemView = recycleHelper.get(layoutId);
      if (itemView == null) {
        itemView = onCreateItemView(parent);
      }
    }
    return itemView;
  }

  protected abstract View onCreateItemView(ViewGroup parent);

  protected abstract int getItemCount(Model model);

  protected abstract void onBindItemView(View view, int position, Model model);

  /**
   * Built once, on the first bind; when the activity has no shared view, a private pool is used.
   */
  private void ensureRecycleHelper() {
    if (recycleHelper == null) {
      View recycleView = scanForActivity(group().context).findViewById(R.id.recycler_view);
      if (recycleView == null) {
        recycleHelper = new RecycleHelper<View>();
      } else {
        recycleHelper = ViewTagUtils.getRecycleHelper(recycleView);
        if (recycleHelper == null) {
          recycleHelper = new RecycleHelper<View>();
          ViewTagUtils.setRecycleHelperTag(recycleView, recycleHelper);
        }
      }
    }
  }

  /**
   * Unwraps ContextWrapper layers through getBaseContext until an Activity turns up, returning
   * null if none does.
   */
  private static Activity scanForActivity(Context cont) {
    if (cont == null) {
      return null;
    } else if (cont instanceof Activity) {
      return (Activity) cont;
    } else if (cont instanceof ContextWrapper) {
      return scanForActivity(((ContextWrapper) cont).getBaseContext());
    }
    return null;
  }

}
