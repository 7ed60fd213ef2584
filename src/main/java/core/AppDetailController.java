/*
 * Builds the footer into the activity's footer container and keeps its one button in step with two
 * sources: task events for this package and AppManager's record of the installed app. Every event
 * goes through showTask, which stores the event type in taskState. A click reads taskState first
 * and falls back to the installed state only when no download is active, paused or failed.
 * Regaining window focus re-reads both sources, and detaching the footer drops the task listener
 * and the focus listener.
 */
package core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.brarofen.R;
import com.brarofen.api.proto.ApkDetail;
import com.brarofen.api.proto.AppDetail;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Detail;
import com.brarofen.api.proto.DownloadUrl;
import com.brarofen.api.proto.Entity;
import com.brarofen.appmanager.AppManager;
import com.brarofen.appmanager.LocalAppInfo;
import com.brarofen.entities.app.AppDetailInfo;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.installer.AppTaskManager;
import com.brarofen.ripple_framework.installer.download.Event;
import com.brarofen.ripple_framework.installer.install.InstallTaskInfo;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.util.ViewUtils;

import java.util.Collections;

/**
 * The foot of an app's detail page: its button says what can be done with the app as AppManager
 * finds it on the device (install it, upgrade it to the version shown, or open it), and says it
 * again whenever the page comes back to the front. Install and upgrade go through the app task
 * manager, as the feed cards' buttons do, and the button follows the task: pause, continue, retry,
 * installing, open.
 */
public class AppDetailController {

  public enum State {
    INSTALL, UPGRADE, OPEN
  }

  private final AppDetailInfo appDetailInfo;
  private final Button button;
  private final Model model;
  private final AppTaskManager appTaskManager;
  /**
   * Last event type shown, which the click handler reads. It is INIT until the constructor's
   * updateButton call makes the first showTask.
   */
  private InstallTaskInfo.EventType taskState = InstallTaskInfo.EventType.INIT;

  private final Event taskEvent = new Event() {
    @Override
    public void onEvent(final InstallTaskInfo info) {
      // Posting to the button runs showTask on the view's UI thread, whatever thread onEvent is
      // called on.
      button.post(new Runnable() {
        @Override
        public void run() {
          showTask(info.getEventType());
        }
      });
    }
  };

  AppDetailController(Activity activity, AppDetailInfo appDetailInfo) {
    this.appDetailInfo = appDetailInfo;
    model = toModel(appDetailInfo);
    appTaskManager = CommonDataContext.getInstance().getServiceManager("app_task");
    ViewGroup footerContainer = (ViewGroup) activity.findViewById(R.id.footer_container);
    // Clearing first leaves only this controller's footer in the container, even if an earlier one
    // was added.
    footerContainer.removeAllViews();
    View footer = ViewUtils.inflate(footerContainer, R.layout.av_app_detail_footer);
    footerContainer.addView(footer);
    button = (Button) footer.findViewById(R.id.main_button);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // An active or pending download pauses, and a paused or failed one resumes through
        // downloadAndInstall. Other task states fall through to what the installed app allows.
        switch (taskState) {
          case DOWNLOADING:
          case DOWNLOAD_PENDING:
            appTaskManager.pauseTask(model);
            return;
          case DOWNLOAD_PAUSED:
          case DOWNLOAD_FAILED:
            appTaskManager.downloadAndInstall(model);
            return;
          default:
            break;
        }
        // With no task under way, OPEN launches the installed package, and INSTALL or UPGRADE
        // starts the download and install.
        if (getState() == State.OPEN) {
          AppManager.getInstance().open(AppDetailController.this.appDetailInfo
              .getAppLitePackageName());
        } else {
          appTaskManager.downloadAndInstall(model);
        }
      }
    });
    // Registered by package name; the same name and listener are unregistered on detach.
    appTaskManager.register(appDetailInfo.getAppLitePackageName(), taskEvent);
    // Refreshes on regaining focus, so changes to the installed app made while another window had
    // focus show on return.
    final ViewTreeObserver.OnWindowFocusChangeListener focusListener =
        new ViewTreeObserver.OnWindowFocusChangeListener() {
          @Override
          public void onWindowFocusChanged(boolean hasFocus) {
            if (hasFocus) {
              updateButton();
            }
          }
        };
    footer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
        // Detaching stops task events and focus refreshes for this footer.
        appTaskManager.unregister(AppDetailController.this.appDetailInfo.getAppLitePackageName(),
            taskEvent);
        v.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
      }
    });
    footer.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
    // Sets the first text from the current task and installed state, so the button is right before
    // any event arrives.
    updateButton();
  }

  public AppDetailInfo getAppDetailInfo() {
    return appDetailInfo;
  }

  public State getState() {
    LocalAppInfo localApp =
        AppManager.getInstance().getAppInfo(appDetailInfo.getAppLitePackageName());
    if (localApp == null) {
      return State.INSTALL;
    }
    // Example: an installed version code of 10 against a detail of 12 gives UPGRADE. An installed
    // 12 or 13 gives OPEN.
    return localApp.getVersionCode() < appDetailInfo.getAppLiteVersionCode() ? State.UPGRADE
        : State.OPEN;
  }

  private void updateButton() {
    // Asks the task manager for this model's current task instead of waiting for an event.
    showTask(appTaskManager.getInstallTaskInfo(model).getEventType());
  }

  /**
   * A download or install under way shows where it stands; otherwise what can be done with the
   * app.
   */
  private void showTask(InstallTaskInfo.EventType state) {
    taskState = state;
    // Enabled first, so only the installing states below leave it disabled. Any other state
    // re-enables a button that an earlier install disabled.
    button.setEnabled(true);
    switch (state) {
      case DOWNLOADING:
      case DOWNLOAD_PENDING:
        button.setText(R.string.pause);
        return;
      case DOWNLOAD_PAUSED:
        button.setText(R.string.action_continue);
        return;
      case DOWNLOAD_FAILED:
        button.setText(R.string.app_state_download_error);
        return;
      case INSTALL_START:
      case INSTALLING:
        button.setText(R.string.installing);
        // While installing, the button is disabled, so clicks never reach the handler.
        button.setEnabled(false);
        return;
      default:
        break;
    }
    // Any other task state, such as INIT, shows what the installed app allows.
    switch (getState()) {
      case INSTALL:
        button.setText(R.string.av_install);
        break;
      case UPGRADE:
        button.setText(R.string.av_upgrade);
        break;
      default:
        button.setText(R.string.av_open);
        break;
    }
  }

  /**
   * The app as the task manager takes it: its package, title, icon and the apk the detail offers
   * (url, md5, version, size).
   */
  private static Model toModel(AppDetailInfo info) {
    ApkDetail apk = new ApkDetail.Builder()
        .download_url(new DownloadUrl.Builder().url(info.getAppLiteDownloadUrl()).build())
        .md5(info.getAppLiteMd5()).version_code(info.getAppLiteVersionCode())
        .version_name(info.getAppLiteVersionName()).bytes_((int) info.getAppDetailSize()).build();
    AppDetail app = new AppDetail.Builder().package_name(info.getAppLitePackageName())
        .title(info.getTitle()).apk(Collections.singletonList(apk)).build();
    // The entity nests the detail as Entity, then Detail, then AppDetail, then its single
    // ApkDetail, with content type APP.
    return new Model(new Entity.Builder().id(-1L).title(info.getTitle()).icon(info.getAppLiteIcon())
        .content_type(ContentTypeEnum.ContentType.APP)
        .detail(new Detail.Builder().app_detail(app).build()).build());
  }
}
