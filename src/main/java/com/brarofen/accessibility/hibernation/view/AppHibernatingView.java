package com.brarofen.accessibility.hibernation.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarofen.base.utils.TextUtil;
import com.brarofen.ripple_framework.accessibility.R;
import com.brarofen.ripple_framework.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Floating screen shown over the settings screens while apps are put to sleep: the app being
 * stopped, the progress, and at the end the result with a finish button.
 */
public class AppHibernatingView extends FrameLayout {

  public interface HibernateListener {
    void onFinishClicked(View view);

    void onCancelClicked(View view);
  }

  private AppIconsView appIconsView;
  private TextView statusView;
  private TextView countView;
  private ProgressBar progressBar;
  private View cancelButton;
  private View finishContainer;
  private TextView finishTitleView;
  private View finishButton;

  /**
   * Memory each app uses, by package; what the stopped ones used is reported as freed.
   */
  private Map<String, Long> dataMap = new HashMap<String, Long>();
  private int finishedCount;
  private int successCount;
  private long freedMemory;

  public AppHibernatingView(Context context) {
    super(context);
  }

  public AppHibernatingView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public static AppHibernatingView newInstance(Context context) {
    return (AppHibernatingView) ViewUtils.inflate(context, R.layout.view_app_hibernating);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    appIconsView = (AppIconsView) findViewById(R.id.app_icons);
    statusView = (TextView) findViewById(R.id.hibernate_status);
    countView = (TextView) findViewById(R.id.hibernate_count);
    progressBar = (ProgressBar) findViewById(R.id.hibernate_progress);
    cancelButton = findViewById(R.id.hibernate_cancel);
    finishContainer = findViewById(R.id.hibernate_finish_container);
    finishTitleView = (TextView) findViewById(R.id.hibernate_finish_title);
    finishButton = findViewById(R.id.hibernate_finish_button);
  }

  public void show(Context context, Map<String, Long> dataMap, final HibernateListener listener) {
    this.dataMap = new HashMap<String, Long>(dataMap);
    finishedCount = 0;
    successCount = 0;
    freedMemory = 0;
    progressBar.setMax(dataMap.size());
    updateProgress();
    finishContainer.setVisibility(View.GONE);
    cancelButton.setEnabled(true);
    finishButton.setEnabled(true);
    cancelButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onCancelClicked(v);
      }
    });
    finishButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onFinishClicked(v);
      }
    });
    ViewUtils.showFloatingView(context, this, true, false, false, Gravity.CENTER,
        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
  }

  public void dismiss(Context context) {
    if (getParent() != null) {
      ViewUtils.removeFloatingView(context, this);
    }
  }

  public void startHibernateApp(String packageName) {
    PackageManager pm = getContext().getPackageManager();
    CharSequence label = packageName;
    Drawable icon = null;
    try {
      ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
      label = app.loadLabel(pm);
      icon = app.loadIcon(pm);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    statusView.setText(getResources().getString(R.string.hibernating_app_name, label));
    appIconsView.addAppIcon(icon, null);
  }

  public void finishHibernateApp(String packageName, boolean success) {
    finishedCount++;
    if (success) {
      successCount++;
      Long memory = dataMap.get(packageName);
      if (memory != null) {
        freedMemory += memory;
      }
    }
    updateProgress();
    if (finishedCount >= dataMap.size()) {
      finishTitleView.setText(getResources().getString(R.string.hibernating_result, successCount,
          TextUtil.formatSizeInfo(freedMemory)));
      finishContainer.setVisibility(View.VISIBLE);
      cancelButton.setEnabled(false);
    }
  }

  private void updateProgress() {
    progressBar.setProgress(finishedCount);
    countView.setText(finishedCount + "/" + dataMap.size());
  }
}
