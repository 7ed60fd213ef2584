/*
 * Makes the bound view open the model's detail URL in an external browser after confirmation. With
 * no detail URL, clicks go to a listener that reports them as unhandled. Otherwise a click sets up
 * redirect logging and shows an alert dialog. OK asks the navigation service to open the URL in
 * another browser and logs an open-in-browser task, while Cancel dismisses the dialog.
 */
package com.brarofen.ripple_framework.presenter;

import android.content.DialogInterface;
import android.view.View;

import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.manager.INavigationManager;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.view.dialog.PhoenixAlertDialog;

public class OpenVideoAttachPresenter extends BasePresenter {
    @Override
    protected void bind(Model model) {
        if (model.getDetailUrl() == null) {
            helper().clicked(new LoggingClickListener() {
                @Override
                public boolean doClick(View view) {
                    return false;
                }
            });
        } else {
            helper().clicked(new LoggingClickListener() {
                @Override
                public boolean doClick(View view) {
                    // Logging is set up on each click from the model bound at that moment, rather
                    // than once at bind time.
                    setLogging(view, Logger.Module.ITEM, ViewLogPackage.Element.BUTTON,
                            ViewLogPackage.Action.REDIRECT, OpenVideoAttachPresenter.this.model().getDetailUrl(),
                            null);
                    OpenVideoAttachPresenter.this.showOpenDialog();
                    // Returning true marks the click as handled once the dialog has been
                    // requested.
                    return true;
                }
            });
        }
    }
    
    /**
     * The dialog can be cancelled. Its OK handler reads model() when pressed, so it uses whatever
     * model is bound at that time.
     */
    private void showOpenDialog() {
        PhoenixAlertDialog.Builder builder = new PhoenixAlertDialog.Builder(context());
        builder.setTitle(R.string.open_video_in_browser);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                INavigationManager manager =
                        (INavigationManager) CommonDataContext.getInstance()
                                .getServiceManager("navigation");
                // Navigation runs first, and the open-in-browser log is recorded after it with the
                // same URL.
                manager.navigateToOtherBrowser(context(), model().getDetailUrl());
                CommonDataContext.getInstance()
                        .getLogger()
                        .logViewTask(Logger.Module.ITEM,
                                ViewLogPackage.Action.OPEN_IN_BROWSER,
                                model().getDetailUrl(), null);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
