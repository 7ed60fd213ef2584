/*
 * Shows a control that cancels an app's download. bind registers the presenter with the app task
 * manager for its package and sets the starting visibility from the current task info. It also
 * makes a click cancel any download and hide the control. onEvent then keeps the control visible
 * only while the download is running or paused, and unbind unregisters using the stored model.
 */
package com.brarofen.ripple.presenter;

import android.view.View;

import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.download.DownloadInfo;
import com.brarofen.ripple_framework.download.DownloadManager;
import com.brarofen.ripple_framework.installer.AppTaskManager;
import com.brarofen.ripple_framework.installer.download.Event;
import com.brarofen.ripple_framework.installer.install.InstallTaskInfo;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

/**
 * 显示可取消的下载任务的item
 * 
 */
public class DeleteDownloadPresenter extends BasePresenter implements Event {

  /**
   * Kept so unbind can unregister the same package that bind registered.
   */
  private Model model;

  @Override
  protected void bind(final Model data) {
    this.model = data;
    if (data.getAppDetail() == null || data.getAppDetail().package_name == null) {
      // Without a package name nothing is registered and no click handler is set. unbind repeats
      // the same check, so it skips unregistering too.
      return;
    }
    final String packageName = data.getAppDetail().package_name;
    ((AppTaskManager) CommonDataContext.getInstance().getServiceManager(
        "app_task")).register(packageName, this);
    // Sets the starting visibility only when the app detail lists a non-null first apk. Otherwise
    // the view keeps its state until the first event arrives.
    initButtonText();
    view().setOnClickListener(new LoggingClickListener() {
      @Override
      public boolean doClick(View v) {
        DownloadManager downloadManager =
            (DownloadManager) CommonDataContext.getInstance().getServiceManager(
                "download");
        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(packageName);
        if (downloadInfo != null) {
          downloadManager.cancel(downloadManager.getDownloadInfo(packageName));
        }
        // The control is hidden right away on click, whether or not a download existed.
        view().setVisibility(View.INVISIBLE);
        return false;
      }
    });

  }

  @Override
  public void onEvent(InstallTaskInfo taskInfo) {
    if (taskInfo != null) {
      // DOWNLOADING and DOWNLOAD_PAUSED show the control. Every other event type hides it with
      // INVISIBLE, which keeps its layout space.
      switch (taskInfo.getEventType()) {
        case DOWNLOADING:
        case DOWNLOAD_PAUSED:
          view().setVisibility(View.VISIBLE);
          break;
        default:
          view().setVisibility(View.INVISIBLE);
      }
    }
  }

  public void unbind() {
    super.unbind();
    if (model != null && model.getAppDetail() != null && model.getAppDetail().package_name != null) {
      ((AppTaskManager) CommonDataContext.getInstance().getServiceManager(
          "app_task")).unregister(model.getAppDetail().package_name,
          this);
    }
    model = null;
  }

  private void initButtonText() {
    if (model.getAppDetail() != null && !CollectionUtils.isEmpty(model.getAppDetail().apk)
        && model.getAppDetail().apk.get(0) != null) {
      InstallTaskInfo taskInfo = ((AppTaskManager) CommonDataContext.getInstance().getServiceManager(
          "app_task")).getInstallTaskInfo(model);
      onEvent(taskInfo);
    }
  }

}
