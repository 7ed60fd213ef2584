/*
 * Base for binders that put one data object onto a view. CardPresenter or passBind fills in view
 * and group before bind runs, and view(), group() and helper() throw until then. passBind hands
 * data to a child presenter that shares this root view and group.
 */
package com.brarofen.nirvana.framework.ui;

import android.content.Context;
import android.view.View;

import com.brarofen.nirvana.framework.ui.aquery.AQuery;

public abstract class Presenter {

  int viewId;
  Object pageContext;
  CardPresenter group;
  View view;
  private AQuery helper;

  public void setPageContext(Object pageContext) {
    this.pageContext = pageContext;
  }

  protected abstract void bind(Object data);

  public void unbind() {
    //do nothing
  }

  public final CardPresenter group() {
    if (group == null)
      throw new IllegalArgumentException("Please ensure this view binder is called bind()!");
    return group;
  }

  public final View view() {
    if (view == null)
      throw new IllegalArgumentException("Please ensure this view binder is called bind()!");
    return view;
  }

  public final Context context() {
    return view().getContext();
  }

  public final Object pageContext() {
    return pageContext;
  }

  public final AQuery helper() {
    // Created once and kept, so it stays tied to the view present at the first call.
    if (helper == null)
      helper = new AQuery(view());
    return helper;
  }

  protected void passBind(Presenter elementPresenter, Object data) {
    this.passBind(elementPresenter, view, data);
  }

  protected void passBind(Presenter elementPresenter, View rootView, Object data) {
    if (elementPresenter != null) {
      // A child already attached to another group or root view is rejected; a fresh child, or one
      // reused with the same pair, passes.
      if ((elementPresenter.group != null && elementPresenter.group != group)
          || (elementPresenter.view != null && elementPresenter.view != rootView))
        throw new IllegalArgumentException("Must be in same group!");
      elementPresenter.view = rootView;
      elementPresenter.group = group;
      elementPresenter.bind(data);
    }
  }

}
