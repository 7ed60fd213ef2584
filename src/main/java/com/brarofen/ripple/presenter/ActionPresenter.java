/*
 * Binds one of the model's three actions to the view, and the constructor's type picks which one.
 * If that action is absent the view is hidden; otherwise the view is shown, its text is set and a
 * click handler is installed. The click handler reads the model, the showTitle flag and the extra
 * listener only when a click happens. So calling showTitle or setOnClickListener after bind still
 * changes what later clicks do.
 */
package com.brarofen.ripple.presenter;

import android.text.TextUtils;
import android.view.View;

import com.brarofen.api.proto.Action;
import com.brarofen.ripple.view.ActionLoggingClickListener;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

public class ActionPresenter extends BasePresenter {

  /**
   * These are the values the constructor's type can take. getAction maps each one to a model
   * getter.
   */
  public static final int TYPE_NORMAL = 0;
  public static final int TYPE_POSITIVE = 1;
  public static final int TYPE_NEGATIVE = 2;
  
  private int type;
  private View.OnClickListener onActionClickListener;
  private boolean showTitle;

  public ActionPresenter(int type) {
    this.type = type;
    this.showTitle = false;
  }
  
  public ActionPresenter showTitle(boolean showTitle) {
    this.showTitle = showTitle;
    return this;
  }
  
  public ActionPresenter setOnClickListener(View.OnClickListener listener){
    this.onActionClickListener = listener;
    return this;
  }

  @Override
  protected void bind(Model data) {
    
    bindAction(getAction());
    
  }
  
  /**
   * Any type other than TYPE_POSITIVE or TYPE_NEGATIVE falls through to the default branch. For
   * example, a type of 5 binds model().getAction(), the same as TYPE_NORMAL.
   */
  protected final Action getAction() {
    Action action;
    switch (type) {
      case TYPE_POSITIVE:
        action = model().getActionPositive();
        break;
      case TYPE_NEGATIVE:
        action = model().getActionNegative();
        break;
      case TYPE_NORMAL:
        default:
          action = model().getAction();
          break;
    }
    return action;
  }
  
  protected void bindAction(final Action action) {
    
    // A missing action hides the whole view, and no click handler is set in that case.
    if (action == null) {
      helper().gone();
    } else {
      helper().visible();
      String actionText = getActionText(action);
      // When the text is empty, the view keeps whatever text it already had.
      if (!TextUtils.isEmpty(actionText)) {
        helper().text(actionText);
      }
      
      // On each click the action is first logged with the model current at that moment. The
      // caller's listener, if one was set, runs after the logging.
      view().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Model model = model();
          new ActionLoggingClickListener(action, model, getTitle(model)).onClick(v);
          if (onActionClickListener != null) {
            onActionClickListener.onClick(v);
          }
        }
      });
    }
  }
  
  /**
   * The title passed to the logging listener is null unless showTitle(true) was called.
   */
  protected String getTitle(Model model) {
    return showTitle ? model.getTitle() : null;
  }

  protected String getActionText(Action action) {
    return action.text;
  }

}
