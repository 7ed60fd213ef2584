/*
 * Groups Presenters that each bind a data object to one view inside a card's root view. Binders
 * are registered under a view id, where 0 means the root view itself. bind and unbind walk them in
 * insertion order, resolving each id through the AQuery helper and attaching the found view and
 * this group before calling the binder. A binder whose view is not found is logged and skipped.
 */
package com.brarofen.nirvana.framework.ui;

import android.content.Context;
import android.view.View;

import com.brarofen.base.log.Log;
import com.brarofen.nirvana.framework.ui.aquery.AQuery;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class CardPresenter {

  private static final String LOG_TAG = "Presenter";

  public final View view;
  public final Context context;
  public final Object pageContext;
  private final AQuery helper;
  /**
   * Keeps insertion order; several binders may share one view id unless they are added through
   * replace.
   */
  private final List<Presenter> binders;

  public CardPresenter(View view) {
    this(view, null);
  }

  public CardPresenter(View view, Object pageContext) {
    this.view = view;
    this.pageContext = pageContext;
    context = view.getContext();
    helper = new AQuery(view);
    binders = new LinkedList<Presenter>();
  }

  public void bind(Object data) {
    for (int i = 0; i < binders.size(); i++) {
      Presenter binder = findBinder(binders, i);
      if (binder != null)
        binder.bind(data);
    }
  }

  public void unbind() {
    for (int i = 0; i < binders.size(); i++) {
      Presenter binder = findBinder(binders, i);
      if (binder != null)
        binder.unbind();
    }
  }

  /**
   * Looks the view up again on every call, so a binder's view follows the current layout; when the
   * view is missing, the binder is left untouched and null is returned.
   */
  private Presenter findBinder(List<Presenter> binders, int index) {
    Presenter result = null;
    int viewId = binders.get(index).viewId;
    View viewById = viewId == 0 ? this.view : helper().id(viewId).getView();
    if (viewById == null) {
      Log.w(LOG_TAG, "IGNORED, VIEW ID NOT FOUND:" + Integer.toHexString(viewId));
    } else {
      result = binders.get(index);
      result.view = viewById;
      result.group = this;
    }
    return result;
  }

  public CardPresenter add(int viewId, Presenter binder) {
    return set(viewId, binder, false);
  }

  public CardPresenter add(Presenter binder) {
    return add(0, binder);
  }

  public CardPresenter replace(int viewId, Presenter binder) {
    return set(viewId, binder, true);
  }

  public CardPresenter remove(int viewId) {
    return set(viewId, null, true);
  }

  public Presenter get(int index) {
    return binders.get(index);
  }

  /**
   * With replace true, every binder under viewId is removed, and any that is attached to a view is
   * unbound first. Example: a list holding two binders for id 5, then replace(5, b), leaves b as
   * the only binder for id 5.
   */
  public CardPresenter set(int viewId, Presenter binder, boolean replace) {
    if (replace) {
      Iterator<Presenter> itr = binders.iterator();
      while (itr.hasNext()) {
        Presenter originPresenter = itr.next();
        if (originPresenter.viewId == viewId) {
          if (originPresenter.view != null) {
            originPresenter.unbind();
          }
          itr.remove();
        }
      }
    }

    // a null binder only removes the existing ones
    if (binder == null) {
      return this;
    }
    binder.viewId = viewId;
    binder.pageContext = pageContext;
    binder.group = this;
    binders.add(binder);
    return this;
  }

  public AQuery helper() {
    return helper;
  }

}
