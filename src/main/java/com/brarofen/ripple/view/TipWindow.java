/*
 * Shows a full-screen, dimmed, focusable popup around a content view, which closes when its
 * background or a bound close view is tapped. The constructor sets the background, outside touch
 * and fade animation, and binds the content view to a page for logging. show places the window at
 * the bottom of the parent's window and then adds the dim-behind flag to the popup's window
 * params. showLoginTip builds the login prompt from a layout, wires its register and login buttons
 * to navigation, and posts show to the parent's queue.
 */
package com.brarofen.ripple.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.log.LoggingClickListener;

public class TipWindow extends PopupWindow {

  /**
   * The popup fills the window and is focusable, so it takes key events while shown.
   */
  public TipWindow(View contentView, String uri) {
    super(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
    // uri goes to the logger's page binding; showLoginTip passes an empty string.
    CommonDataContext.getInstance().getLogger().bindToPage(contentView, uri);
    setBackgroundDrawable(contentView.getResources().getDrawable(R.color.black_60_transparency));
    setOutsideTouchable(true);
    // A tap on the content view that no child consumes closes the popup.
    contentView.setOnClickListener(new LoggingClickListener() {
      @Override
      public boolean doClick(View view) {
        TipWindow.this.dismiss();
        return false;
      }
    });
    setAnimationStyle(R.style.FadeInFadeOutAnim);
  }

  /**
   * Makes a tap on closeView dismiss the popup.
   */
  public void bindCloseView(View closeView, final String windowName) {
    closeView.setOnClickListener(new LoggingClickListener() {
      @Override
      public boolean doClick(View view) {
        TipWindow.this.dismiss();
        return false;
      }
    });
  }

  public void show(View parent) {
    // showAtLocation creates the popup's window, and the container checked below exists only after
    // it, so the dim step has to follow this call.
    showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    View contentView = getContentView();
    if (contentView != null) {
      ViewParent contentParent = contentView.getParent();
      // The dim is applied only when the content's parent carries window params; otherwise the
      // popup shows without it.
      if (contentParent != null && contentParent instanceof View) {
        View container = (View) contentParent;
        if (container.getLayoutParams() instanceof WindowManager.LayoutParams) {
          WindowManager wm = (WindowManager) parent.getContext().getSystemService(Context.WINDOW_SERVICE);
          WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
          // Adds the dim flag while keeping the window's existing flags.
          params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
          params.dimAmount = 0.6F;
          // updateViewLayout applies the changed flags and dim amount to the window that is
          // already shown.
          wm.updateViewLayout(container, params);
        }
      }
    }
  }

  /**
   * @param parent any view in the page, use to show the window
   * @param popup_title identify the resource for the title
   * @param popup_icon identity the resource for the image icon of the popup window
   */
  public static void showLoginTip(final ViewGroup parent, @StringRes int popup_title, @DrawableRes int popup_icon) {
    // parent's context must be an Activity, because both button handlers cast the inflated view's
    // context to Activity.
    final ViewGroup tipView = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_window_login_tip);
    ((TextView)tipView.findViewById(R.id.title)).setText(popup_title);
    ((ImageView)tipView.findViewById(R.id.icon)).setImageResource(popup_icon);

    final TipWindow popupWindow = new TipWindow(tipView, "");
    tipView.findViewById(R.id.register).setOnClickListener(new LoggingClickListener() {
      @Override
      public boolean doClick(View view) {
        ((NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation"))
            .navigateToRegister((Activity) (tipView.getContext()));
        popupWindow.dismiss();
        return false;
      }
    });
    tipView.findViewById(R.id.login).setOnClickListener(new LoggingClickListener() {
      @Override
      public boolean doClick(View view) {
        ((NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation"))
            .navigateToLogin((Activity) (tipView.getContext()));
        popupWindow.dismiss();
        return false;
      }
    });
    // A tap on the close view only dismisses the popup, with no navigation.
    popupWindow.bindCloseView(tipView.findViewById(R.id.close), "login_guide");

    // Posting defers show to the parent's message queue, so it runs after the current call rather
    // than inside it.
    parent.post(new Runnable() {

      @Override
      public void run() {
        popupWindow.show(parent);
      }
    });
  }
}
