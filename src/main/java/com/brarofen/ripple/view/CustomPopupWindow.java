/*
 * Shows a full-screen, focusable popup with a translucent background and a fade animation. A tap
 * on the content view, or on a bound close view, dismisses it. show places the popup at the bottom
 * and then dims the window behind it. The model is only kept so getModel can return it.
 */
package com.brarofen.ripple.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.brarofen.R;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.model.Model;

public class CustomPopupWindow extends PopupWindow {

  private Model model;

  public CustomPopupWindow(View contentView, String uri, Model model) {
    super(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT, true);
    // Registers the content view with the logger under the given uri.
    CommonDataContext.getInstance().getLogger().bindToPage(contentView, uri);
    setBackgroundDrawable(contentView.getResources().getDrawable(R.color.black_60_transparency));
    setOutsideTouchable(true);
    // A tap on the content view's own area dismisses the popup. Children that have their own click
    // listeners handle their taps first.
    contentView.setOnClickListener(new LoggingClickListener() {
      @Override
      public boolean doClick(View view) {
        dismiss();
        return false;
      }
    });
    setAnimationStyle(R.style.FadeInFadeOutAnim);
    this.model = model;

  }

  public Model getModel() {
    return model;
  }

  /**
   * Any view passed here dismisses the popup when tapped.
   */
  public void bindCloseView(View closeView, String windowName) {
    closeView.setOnClickListener(new LoggingClickListener() {
      @Override
      public boolean doClick(View view) {
        dismiss();
        return false;
      }
    });
  }

  public void show(View parent) {
    showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    // This must come after showAtLocation, because the content gets its window container only once
    // it is shown. When the container's layout params are WindowManager.LayoutParams, the dim flag
    // and a 0.6 dim amount are applied through updateViewLayout.
    View contentView = getContentView();
    if (contentView != null) {
      ViewParent contentParent = contentView.getParent();
      if (contentParent != null && contentParent instanceof View) {
        View container = (View)contentParent;
        if (container.getLayoutParams() instanceof WindowManager.LayoutParams) {
          WindowManager wm = (WindowManager)parent.getContext().getSystemService(Context.WINDOW_SERVICE);
          WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
          // Adds FLAG_DIM_BEHIND to the existing window flags.
          p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
          p.dimAmount = 0.6f;
          wm.updateViewLayout(container, p);
        }
      }
    }
  }
}
