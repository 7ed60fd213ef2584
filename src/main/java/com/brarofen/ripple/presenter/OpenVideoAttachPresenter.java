/*
 * Lets a view offer the model's detail url in a browser. With no detail url the click listener
 * does nothing and returns false, reporting the click as unhandled. Otherwise a click logs a
 * redirect and shows a cancelable confirm dialog. Pressing OK navigates to the browser through the
 * navigation service and logs OPEN_IN_BROWSER, while Cancel just dismisses.
 */
package com.brarofen.ripple.presenter;

import android.content.DialogInterface;
import android.view.View;

import com.brarofen.R;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.view.dialog.PhoenixAlertDialog;

public class OpenVideoAttachPresenter extends BasePresenter {

  @Override
  protected void bind(Model model) {
    if (model.getDetailUrl() == null) {
      // A listener is installed even without a url, so the view still gets a click handler; it
      // simply returns false.
      helper().clicked(new LoggingClickListener() {
        @Override
        public boolean doClick(View v) {
          return false;
        }
      });
    } else {
      helper().clicked(new LoggingClickListener() {
        @Override
        public boolean doClick(View v) {
          setLogging(v, Logger.Module.ITEM, ViewLogPackage.Element.BUTTON,
              ViewLogPackage.Action.REDIRECT, OpenVideoAttachPresenter.this.model().getDetailUrl(),
              null);
          showOpenDialog();
          return true;
        }
      });
    }
  }

  /**
   * The detail url is fetched through model() when OK is pressed, not when the dialog is built, so
   * both the navigation and the log use the model the presenter holds at that moment.
   */
  private void showOpenDialog() {
    PhoenixAlertDialog.Builder builder = new PhoenixAlertDialog.Builder(context());
    builder.setTitle(R.string.open_video_in_browser);
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        ((NavigationManager) CommonDataContext.getInstance().getServiceManager(
            "navigation")).navigateToBrowser(context(), model()
            .getDetailUrl());
        CommonDataContext.getInstance().getLogger()
            .logViewTask(Logger.Module.ITEM, ViewLogPackage.Action.OPEN_IN_BROWSER,
                model().getDetailUrl(), null);
      }
    });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.show();
  }

}
