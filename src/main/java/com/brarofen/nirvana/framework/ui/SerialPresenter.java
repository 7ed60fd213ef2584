/*
 * Binds several child presenters to the same view and group in array order through passBind, and
 * unbinds them in the same order.
 */
package com.brarofen.nirvana.framework.ui;

public class SerialPresenter extends Presenter {

  private final Presenter[] presenters;

  public SerialPresenter(Presenter... presenters) {
    this.presenters = presenters;
  }

  @Override
  protected void bind(Object data) {
    if (presenters == null || presenters.length == 0) {
      return;
    }
    for (int i = 0; i < presenters.length; i++) {
      // A null element is skipped inside passBind.
      passBind(presenters[i], data);
    }
  }


  @Override
  public void unbind() {
    if (presenters == null || presenters.length == 0) {
      return;
    }
    for (int i = 0; i < presenters.length; i++) {
      // A null element is skipped here, as in bind.
      if (presenters[i] != null) {
        presenters[i].unbind();
      }
    }
  }

}
