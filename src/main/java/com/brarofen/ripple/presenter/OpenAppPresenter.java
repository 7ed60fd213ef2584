/*
 * Binds a view to the model's Action, hiding it when there is no action or when both url and
 * intent are empty. A click logs a redirect and then looks for an Intent to open. It tries the
 * parsed intent string first, then a VIEW intent on the url, each checked by IntentUtils against
 * the package name from the provider's app detail. The first one that passes is offered in a
 * confirm dialog. If neither passes, a url leads to a browser dialog and a missing url leads to a
 * toast.
 */
package com.brarofen.ripple.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.brarofen.R;
import com.brarofen.api.proto.Action;
import com.brarofen.base.utils.IntentUtils;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.manager.INavigationManager;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.navigation.BaseNavigationManager;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.view.dialog.PhoenixAlertDialog;

public class OpenAppPresenter extends BasePresenter {

  @Override
  protected void bind(Model model) {
    Action action = model.getAction();
    // && binds tighter than ||, so this means "no action, or both url and intent empty"; an action
    // with only an intent still shows the view.
    if (action == null || TextUtils.isEmpty(action.url) && TextUtils.isEmpty(action.intent)) {
      view().setVisibility(View.GONE);
    } else {
      view().setVisibility(View.VISIBLE);
      view().setOnClickListener(new LoggingClickListener(model) {

        @Override
        public boolean doClick(View v) {
          // Stays null when the provider or its app detail is missing; a null pn is then handed
          // unchanged to canHandleIntent and setPackage.
          String pn = null;
          if (model.getProvider() != null && model.getProvider().getAppDetail() != null) {
            pn = model.getProvider().getAppDetail().package_name;
          }
          String intentUri = action.intent;
          // The logged target is the intent string when present, otherwise the url, the same order
          // the attempts below follow.
          setLogging(v, Logger.Module.ITEM, ViewLogPackage.Element.BUTTON,
              ViewLogPackage.Action.REDIRECT,
              model.getAction().intent != null ? model.getAction().intent : model.getAction().url,
              null);
          // Try the intent first, then the url in the provider's app, then offer a browser.
          if (action.intent != null) {
            try {
              // URI_INTENT_SCHEME parses an "intent:" style string; a parse failure lands in the
              // catch below and control falls through to the url attempt.
              Intent intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
              // Clearing the component and selector parsed from the string leaves resolution to
              // the intent's action, data and the package set below rather than to a class named
              // in the string.
              intent.setComponent(null);
              intent.setSelector(null);
              if (IntentUtils.canHandleIntent(OpenAppPresenter.this.context(), intent, pn)) {
                // The package is set only after the check passes, whereas the url path sets it
                // before checking.
                intent.setPackage(pn);
                showOpenAppDialog(model, intent);
                return true;
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          if (action.url != null) {
            try {
              Intent backupIntent = new Intent(Intent.ACTION_VIEW);
              backupIntent.setData(Uri.parse(action.url));
              backupIntent.setPackage(pn);
              if (IntentUtils.canHandleIntent(OpenAppPresenter.this.context(), backupIntent, pn)) {
                showOpenAppDialog(model, backupIntent);
                return true;
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          // Reached when neither attempt passed its check or both threw.
          if (action.url != null) {
            showOpenBrowserDialog();
          } else {
            Toast.makeText(OpenAppPresenter.this.context(), R.string.feed_url_null,
                Toast.LENGTH_SHORT).show();
          }
          // The click counts as handled in every branch, including the toast.
          return true;
        }
      });
    }
  }

  /**
   * OK hands the prepared intent to the navigation service, cast to BaseNavigationManager, and
   * logs OPEN_IN_APP with the same intent-or-url target as the click log; Cancel only dismisses.
   */
  private void showOpenAppDialog(final Model model, final Intent intent) {
    PhoenixAlertDialog.Builder builder = new PhoenixAlertDialog.Builder(context());
    builder.setTitle(R.string.open_in_app);
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        ((BaseNavigationManager) CommonDataContext.getInstance().getServiceManager(
            "navigation")).navigateTo(context(),
            intent);
        CommonDataContext.getInstance().getLogger()
            .logViewTask(Logger.Module.ITEM, ViewLogPackage.Action.OPEN_IN_APP,
                model.getAction().intent != null ? model.getAction().intent : model.getAction().url,
                null);
      }
    });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.show();
  }

  /**
   * Unlike showOpenAppDialog, the url is read through model() when OK is pressed rather than
   * captured up front, and navigation goes through INavigationManager.navigateToOtherBrowser.
   */
  private void showOpenBrowserDialog() {
    PhoenixAlertDialog.Builder builder = new PhoenixAlertDialog.Builder(context());
    builder.setTitle(R.string.open_in_browser);
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        ((INavigationManager) CommonDataContext.getInstance().getServiceManager(
            "navigation")).navigateToOtherBrowser(context(), model()
            .getAction().url);
        CommonDataContext.getInstance().getLogger()
            .logViewTask(Logger.Module.ITEM, ViewLogPackage.Action.OPEN_IN_BROWSER,
                model().getAction().url, null);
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
