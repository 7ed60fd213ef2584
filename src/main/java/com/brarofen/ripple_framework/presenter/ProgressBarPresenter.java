/*
 * Shows an app's download and install progress on a card. On bind it picks the package to follow:
 * the app's own when it has apks, otherwise its first attachment's. It then registers itself with
 * the "app_task" service for events and asks that service for the current task info to draw the
 * starting state. Every event, whether fetched or pushed, goes through onEvent. onEvent either
 * shows the bar with speed and size, or shows a status text, or hides the progress widgets and
 * shows the anchor view. The registered flag and packageName are shared between bind and unbind,
 * so each registration is undone once with the same package name.
 */
package com.brarofen.ripple_framework.presenter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.brarofen.api.proto.AppDetail;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.TextUtil;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.installer.AppTaskManager;
import com.brarofen.ripple_framework.installer.download.Event;
import com.brarofen.ripple_framework.installer.install.InstallTaskInfo;
import com.brarofen.ripple_framework.installer.install.InstallTaskInfo.EventType;
import com.brarofen.ripple_framework.model.Model;

public class ProgressBarPresenter extends BasePresenter implements Event {

  /**
   * View swapped with the progress widgets: it is made invisible while progress shows and visible
   * otherwise. The no-argument constructor passes 0.
   */
  private final int anchorViewId;
  private boolean registered;
  private Model model;
  protected AppDetail appDetail;
  private String packageName;

  /**
   * Divisor used by formatSpeed to step from bytes to KB to MB.
   */
  private static final float K = 1024;

  public ProgressBarPresenter() {
    this(0);
  }

  public ProgressBarPresenter(int anchorViewId) {
    this.anchorViewId = anchorViewId;
    this.registered = false;
  }

  @Override
  protected void bind(Model model) {
    appDetail = model.getAppDetail();
    // Stays null when the model has neither apks nor attachments.
    String packageName = null;
    if (!CollectionUtils.isEmpty(model.getAppDetail().apk)) {
      packageName = model.getAppDetail().package_name;
    } else if (!CollectionUtils.isEmpty(model.getAppAttachments())) {
      packageName = model.getAppAttachments().get(0).getAppDetail().package_name;
    }
    // A different non-null package first goes through unbind, which unregisters the old package
    // and clears registered, so the block below registers the new one. A null package, or the same
    // package again, keeps the current registration.
    if (packageName != null && !packageName.equals(this.packageName)) {
      unbind();
    }
    this.model = model;
    this.packageName = packageName;
    if (!registered) {
      registered = true;
      ((AppTaskManager) CommonDataContext.getInstance().getServiceManager("app_task")).register(packageName, this);
    }

    // Runs after this.model is assigned, because initProgress reads the model field.
    initProgress();
  }

  @Override
  public void unbind() {
    super.unbind();
    setVisible(false);
    // With a null event the status view is left visible with empty text, since
    // getDownloadStatusString returns "" for null.
    showProgress(false, null);
    if (registered) {
      registered = false;
      ((AppTaskManager) CommonDataContext.getInstance().getServiceManager("app_task")).unregister(packageName, this);
    }
    // Cleared last, because setVisible above still reads the model's title.
    model = null;
  }

  private void initProgress() {
    String url = null;
    // Defaults to the app itself. It switches to the first attachment only when that attachment
    // has an apk, which is a stricter test than the one bind uses to pick the package.
    Model tracked = model;
    if (!CollectionUtils.isEmpty(model.getAppDetail().apk)) {
      url = model.getAppDetail().apk.get(0).download_url.url;
    } else if (!CollectionUtils.isEmpty(model.getAppAttachments())
        && !CollectionUtils.isEmpty(model.getAppAttachments().get(0).getAppDetail().apk)) {
      tracked = model.getAppAttachments().get(0);
      url = tracked.getAppDetail().apk.get(0).download_url.url;
    }

    if (url != null) {
      InstallTaskInfo event = ((AppTaskManager) CommonDataContext.getInstance().getServiceManager("app_task"))
          .getInstallTaskInfo(tracked);
      // Fetched info takes the same path as pushed events, so the first paint matches later
      // updates. A null result is ignored by onEvent, and the widgets stay as they were.
      onEvent(event);
    } else {
      // Nothing to download, so the progress widgets are hidden and the anchor is shown without
      // asking the service.
      setVisible(false);
    }
  }

  @Override
  public void onEvent(InstallTaskInfo event) {
    // Events with no package name are accepted. Otherwise they must match the tracked package (the
    // app's own, or its first attachment's), because the service may deliver other packages' events.
    if (event != null && (event.getPackageName() == null || event.getPackageName().equals(packageName))) {
      EventType eventType = event.getEventType();
      // The base check lets only DOWNLOADING, DOWNLOAD_PENDING, DOWNLOAD_PAUSED and UNZIPPING
      // through. The second group of cases below is reached only when a subclass's
      // needShowProgress admits those states.
      if (needShowProgress(event)) {
        setVisible(true);
        switch (eventType) {
          case DOWNLOADING:
          case DOWNLOAD_PENDING:
          case DOWNLOAD_PAUSED:
          case UNZIPPING:
            // The bar, speed and size are shown and filled from the event.
            showProgress(true, event);
            break;
          case DOWNLOAD_FAILED:
          case DOWNLOAD_CANCELED:
          case INSTALLING:
          case INIT:
          default:
            // The bar is hidden and the status text for the event's type is shown instead.
            showProgress(false, event);
            break;
        }
      } else {
        setVisible(false);
      }
    }
  }

  /**
   * Hook that subclasses can override to choose which states show progress.
   */
  protected boolean needShowProgress(InstallTaskInfo event) {
    return event != null && isInProcessing(event);
  }

  private void setVisible(boolean visible) {
    @SuppressWarnings("unused")
    String title = model == null ? "null" : model.getTitle();
    // INVISIBLE, not GONE, so the progress widgets and the anchor keep their layout space while
    // they swap.
    if (visible) {
      // detail page, we need a anchor view to hide when downloading
      group().helper().id(ID_PROGRESS_SPEED).visibility(View.VISIBLE).id(ID_PROGRESS_SIZE).visibility(View.VISIBLE).id(ID_PROGRESS_BAR).visibility(View.VISIBLE)
          .id(ID_PROGRESS_BAR_STATUS).visibility(View.VISIBLE).id(anchorViewId).visibility(View.INVISIBLE);
    } else {
      group().helper().id(ID_PROGRESS_SPEED).visibility(View.INVISIBLE).id(ID_PROGRESS_SIZE).visibility(View.INVISIBLE).id(ID_PROGRESS_BAR).visibility(View.INVISIBLE)
          .id(ID_PROGRESS_BAR_STATUS).visibility(View.INVISIBLE).id(anchorViewId).visibility(View.VISIBLE);
    }
  }

  private void showProgress(boolean visible, InstallTaskInfo event) {
    // setVisible sets the common state first. The lines below then override only the status view:
    // it is hidden while the bar shows, and shown with text while the bar is hidden.
    setVisible(visible);
    if (visible) {
      group().helper().id(ID_PROGRESS_SPEED).visibility(View.VISIBLE).id(ID_PROGRESS_SIZE).visibility(View.VISIBLE).id(ID_PROGRESS_BAR).visibility(View.VISIBLE)
          .id(ID_PROGRESS_BAR_STATUS).visibility(View.INVISIBLE);
      fillProgress(event);
    } else {
      group().helper().id(ID_PROGRESS_SPEED).visibility(View.INVISIBLE).id(ID_PROGRESS_SIZE).visibility(View.INVISIBLE).id(ID_PROGRESS_BAR).visibility(View.INVISIBLE)
          .id(ID_PROGRESS_BAR_STATUS).visibility(View.VISIBLE).text(getDownloadStatusString(event));
    }
  }

  private void fillProgress(InstallTaskInfo event) {
    if (event == null) {
      return;
    }
    // Cast for the bar, so any fractional part is dropped.
    int actionPercent = (int) event.getProgress();

    // Downloading draws the percent as secondary progress over an empty primary. Paused draws it
    // as primary and clears the secondary. PENDING and UNZIPPING leave the bar's values unchanged.
    if (event.getEventType() == EventType.DOWNLOADING) {
      group().helper().id(ID_PROGRESS_BAR).progress(0).secondaryProgress(actionPercent);
    } else if (event.getEventType() == EventType.DOWNLOAD_PAUSED) {
      group().helper().id(ID_PROGRESS_BAR).progress(actionPercent).secondaryProgress(0);
    }

    // While paused, the speed slot holds a coloured "paused" label and the size slot is blanked.
    // Every other state shows the live speed and size.
    if (event.getEventType() == EventType.DOWNLOAD_PAUSED) {
      group()
          .helper()
          .id(ID_PROGRESS_SPEED)
          .text(
              getForegroundColorSpan(
                  CommonDataContext.getInstance().getContext().getString(R.string.paused),
                  CommonDataContext.getInstance().getContext().getResources().getColor(R.color.list_header_label_text_color)));
      group().helper().id(ID_PROGRESS_SIZE).text("");
    } else {
      group().helper().id(ID_PROGRESS_SPEED).text(formatSpeed(event.getSpeedByetesPerSecond()));
      group().helper().id(ID_PROGRESS_SIZE).text(formatSize(event.getReceivedBytes(), event.getTotalBytes()));
    }
  }

  public static String formatSize(long receivedBytes, long totalBytes) {
    // A zero or negative total is treated as unknown, and the size text is left empty rather than
    // showing "x/0".
    if (totalBytes <= 0) {
      return "";
    }
    return TextUtil.formatSizeInfo(receivedBytes) + "/" + TextUtil.formatSizeInfo(totalBytes);
  }

  public static boolean isInProcessing(InstallTaskInfo event) {
    // Reads the event type without a null check, so callers must pass a non-null event.
    return event.getEventType() == EventType.DOWNLOADING || event.getEventType() == EventType.DOWNLOAD_PENDING || event.getEventType() == EventType.DOWNLOAD_PAUSED
            || event.getEventType() == EventType.UNZIPPING;
  }

  /**
   * Example: 500 B/s uses the byte string with 500. 1500 B/s gives 1500/1024 = 1.46, truncated to
   * 1 KB/s. 3145728 B/s gives kb = 3072, and 3072/1024 = 3.0 MB/s.
   */
  public static String formatSpeed(long speedByetesPerSecond) {
    if (speedByetesPerSecond < K) {
      return CommonDataContext.getInstance().getContext().getString(R.string.byte_per_s, speedByetesPerSecond);
    }

    long kb = (long) (speedByetesPerSecond / K);
    if (kb < K) {
      return CommonDataContext.getInstance().getContext().getString(R.string.KB_per_s, kb);
    }

    // Derived from the already truncated kb, so any part below 1 KB is lost before the MB value is
    // formed.
    float mb = kb / K;
    return CommonDataContext.getInstance().getContext().getString(R.string.MB_per_s, mb);
  }

  public static CharSequence getDownloadStatusString(InstallTaskInfo event) {
    // Null events and types without a case below, such as DOWNLOAD_PENDING, yield an empty string.
    if (event == null) {
      return "";
    }
    Context context = CommonDataContext.getInstance().getContext().getApplicationContext();
    CharSequence string = "";
    switch (event.getEventType()) {
      case INIT:
        string = context.getString(R.string.status_pending);
        break;
      case DOWNLOADING:
        string = context.getString(R.string.status_downloading);
        break;
      case DOWNLOAD_PAUSED:
        string = context.getString(R.string.paused);
        break;
      case DOWNLOAD_FAILED:
        string = getForegroundColorSpan(context.getString(R.string.status_failed), context.getResources().getColor(R.color.warning_color_normal));
        break;
      case DOWNLOAD_CANCELED:
        string = context.getString(R.string.status_canceled);
        break;
      case INSTALLING:
        // INSTALLING is shown with the success string.
        string = context.getString(R.string.status_success);
        break;
      case UNZIPPING:
        string = context.getString(R.string.unzipping);
        break;
      default:
        break;
    }
    return string;
  }

  private static CharSequence getForegroundColorSpan(String text, int color) {
    SpannableString buttonText = new SpannableString(text);
    // The span covers the whole text. INCLUSIVE_EXCLUSIVE means text inserted at the start takes
    // the colour, while text appended at the end does not.
    buttonText.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    return buttonText;
  }

  /**
   * View ids shared by setVisible, showProgress and fillProgress to address the progress widgets.
   */
  private static final int ID_PROGRESS_BAR = R.id.progress_bar;
  private static final int ID_PROGRESS_SPEED = R.id.progress_bar_speed;
  private static final int ID_PROGRESS_SIZE = R.id.progress_bar_size;
  private static final int ID_PROGRESS_BAR_STATUS = R.id.progress_bar_status;

}
