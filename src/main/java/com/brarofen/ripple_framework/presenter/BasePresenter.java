/*
 * Base for the ripple presenters. The framework's untyped bind casts its argument to Model, runs
 * unbind to clear any earlier binding, stores the model and then calls the subclass bind(Model).
 */
package com.brarofen.ripple_framework.presenter;

import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.ui.Presenter;
import com.brarofen.ripple_framework.PageContext;
import com.brarofen.ripple_framework.model.Model;

public abstract class BasePresenter extends Presenter {

  private Model model;
  protected boolean hasBind = false;

  @Override
  protected final void bind(Object model) {
    if (hasBind) {
      unbind();
      if (hasBind) {

      }
    }
    this.model = (Model) model;
    bind((Model) model);
    hasBind = true;

  }

  protected abstract void bind(Model model);

  public final Model model() {
    return model;
  }

  /**
   * Falls back to a fresh PageContext on each call when none is set, so nothing stored on that
   * fallback survives the call.
   */
  public final PageContext page() {
    return (PageContext) (pageContext() != null ? pageContext() : new PageContext());
  }

  public final DataList pageList() {
    return page().getPageList();
  }

  @Override
  public void unbind() {
    super.unbind();
    model = null;
    hasBind = false;
  }

}
