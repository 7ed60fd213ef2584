/*
 * Makes an action view that opens the model's target in another app, falling back to a browser.
 * bind shows the view only when the action carries a URL or an intent string, and installs a click
 * listener. The listener tries the intent URI first, then the URL as a VIEW intent, each limited
 * to the provider's package and checked with IntentUtils; the first route that can be handled is
 * offered in a confirmation dialog. Otherwise a URL is sent to the navigation service's
 * other-browser path, and a missing URL produces a toast.
 */
package com.brarofen.ripple_framework.ripple.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.brarofen.api.proto.Action;
import com.brarofen.base.utils.IntentUtils;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.manager.INavigationManager;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.navigation.BaseNavigationManager;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.view.dialog.PhoenixAlertDialog;

public class OpenAppPresenter extends BasePresenter {

  @Override
  protected void bind(final Model model) {
    final Action action = model.getAction();

    if (action != null && (!TextUtils.isEmpty(action.url) || !TextUtils.isEmpty(action.intent))) {
      view().setVisibility(View.VISIBLE);
      view().setOnClickListener(new LoggingClickListener(model) {
        @Override
        public boolean doClick(View v) {
          // Package from the provider's app detail; it stays null when the model has no provider
          // or no app detail, and that null is passed to the handling checks and to setPackage.
          String packageName = null;
          if (model.getProvider() != null && model.getProvider().getAppDetail() != null) {
            packageName = model.getProvider().getAppDetail().package_name;
          }

          // 判断intent
          String intentUri = action.intent;
          // Logs the redirect with the intent string when present, otherwise with the URL.
          setLogging(v, Logger.Module.ITEM, ViewLogPackage.Element.BUTTON,
                     ViewLogPackage.Action.REDIRECT, model.getAction().intent != null ? model.getAction().intent : model.getAction().url, null);

          if (action.intent != null) {
            try {
              Intent intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
              // The component and selector parsed from the URI are cleared, so the target is
              // chosen only through the package set below.
              intent.setComponent(null);
              intent.setSelector(null);

              if (IntentUtils.canHandleIntent(context(), intent, packageName)) {
                intent.setPackage(packageName);
                showOpenAppDialog(model, intent);
                return true;
              }
            } catch (Exception e) {
              // A malformed intent URI or a failing check is swallowed, and the URL route is tried
              // next.
              e.printStackTrace();
            }
          }

          // 判断一下UrlScheme
          if (action.url != null) {
            try {
              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setData(Uri.parse(action.url));
              // The URL route is limited to the same package as the intent route.
              intent.setPackage(packageName);
              if (IntentUtils.canHandleIntent(context(), intent, packageName)) {
                showOpenAppDialog(model, intent);
                return true;
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          // Reached when neither route finds a handler or both threw.
          if (action.url != null) {
            showOpenBrowserDialog();
          } else {
            Toast.makeText(context(), R.string.feed_url_null, Toast.LENGTH_SHORT).show();
          }
          // The click is always reported as handled.
          return true;
        }
      });

    } else {
      view().setVisibility(View.GONE);
    }
  }

  /**
   * The positive button navigates through the navigation service and logs OPEN_IN_APP; the
   * negative button or a cancel only closes the dialog.
   */
  private void showOpenAppDialog(final Model model, final Intent intent) {
    PhoenixAlertDialog.Builder builder = new PhoenixAlertDialog.Builder(context());
    builder.setTitle(R.string.open_in_app);
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        ((BaseNavigationManager) CommonDataContext.getInstance().getServiceManager("navigation"))
        .navigateTo(context(), intent);
        CommonDataContext.getInstance().getLogger().logViewTask(Logger.Module.ITEM, ViewLogPackage.Action.OPEN_IN_APP, model.getAction().intent != null ? model.getAction().intent : model.getAction().url, null);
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

  /**
   * No dialog is shown here: the URL goes straight to the navigation service, read from model() at
   * click time rather than from bind's parameter.
   */
  private void showOpenBrowserDialog() {
    ((INavigationManager) CommonDataContext.getInstance().getServiceManager("navigation"))
        .navigateToOtherBrowser(context(), model().getAction().url);
  }
}
