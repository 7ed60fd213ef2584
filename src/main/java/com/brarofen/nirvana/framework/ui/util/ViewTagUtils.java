/*
 * Stores framework objects on a View as keyed tags and reads them back, with one resource id per
 * kind: card presenter, list view holder, layout resource id, recycle helper and template value.
 * The getters cast the stored tag, so a different type stored under the same key throws
 * ClassCastException.
 */
package com.brarofen.nirvana.framework.ui.util;

import android.view.View;

import com.brarofen.nirvana.framework.ui.CardPresenter;
import com.brarofen.nirvana.framework.ui.R;
import com.brarofen.nirvana.framework.ui.list.BaseListAdapter;

public class ViewTagUtils {

  private static final int TAG_VIEW_HOLDER = R.id.tag_view_holder;
  private static final int TAG_VIEW_PRESENTER = R.id.tag_view_presenter;
  private static final int TAG_LAYOUT_ID = R.id.tag_layout_id;
  private static final int TAG_RECYCLE_HELPER = R.id.tag_recycle_helper;
  private static final int TAG_TEMPLATE = R.id.tag_template;

  private ViewTagUtils() {
    // no instance
  }

  public static void setViewPresenterTag(View view, CardPresenter binder) {
    view.setTag(TAG_VIEW_PRESENTER, binder);
  }

  public static CardPresenter getViewPresenter(View view) {
    return (CardPresenter) view.getTag(TAG_VIEW_PRESENTER);
  }

  public static void setViewHolderTag(View view, BaseListAdapter.ViewHolder binder) {
    view.setTag(TAG_VIEW_HOLDER, binder);
  }

  public static BaseListAdapter.ViewHolder getViewHolder(View view) {
    return (BaseListAdapter.ViewHolder) view.getTag(TAG_VIEW_HOLDER);
  }

  public static void setLayoutIdTag(View view, int layoutResId) {
    view.setTag(TAG_LAYOUT_ID, layoutResId);
  }

  public static int getLayoutId(View view) {
    Integer layoutId = (Integer) view.getTag(TAG_LAYOUT_ID);
    // Returns 0 when no layout id was set.
    return layoutId == null ? 0 : layoutId;
  }

  public static <T> void setRecycleHelperTag(View view, RecycleHelper<T> recycleHelper) {
    view.setTag(TAG_RECYCLE_HELPER, recycleHelper);
  }

  public static <T> RecycleHelper<T> getRecycleHelper(View view) {
    // This cast is unchecked, so the caller must ask for the same element type that was stored, or
    // a ClassCastException surfaces later at use.
    return (RecycleHelper<T>) view.getTag(TAG_RECYCLE_HELPER);
  }

  public static void setTemplateTag(View view, int templateTypeValue) {
    view.setTag(TAG_TEMPLATE, templateTypeValue);
  }

  public static int getTemplateTag(View view) {
    Integer template = (Integer) view.getTag(TAG_TEMPLATE);
    // Returns 0 when no template was set.
    return template == null ? 0 : template;
  }
}
