/*
 * Base click listener that drops rapid repeat clicks and logs accepted ones through the shared
 * Logger. setLogging binds view and model tags, and onClick calls the subclass's doClick, logging
 * only when that returns true.
 */
package com.brarofen.ripple_framework.log;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.brarofen.api.proto.Action;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.model.Model;

public abstract class LoggingClickListener implements View.OnClickListener {
  /**
   * Minimum gap in milliseconds between accepted clicks, measured with elapsedRealtime.
   */
  private static final int ANTI_QUICK_CLICK_DELAY = 300;
  private long lastClickTime = 0L;
  private Model model;
  private final boolean antiQuickClickEnable;

  public LoggingClickListener(Model model, boolean antiQuickClickEnable) {
    this.model = model;
    this.antiQuickClickEnable = antiQuickClickEnable;
  }

  public LoggingClickListener() {
    this(null);
  }

  public LoggingClickListener(Model model) {
    this(model, true);
  }

  public LoggingClickListener setRedirectLogging(@NonNull View view,
      @NonNull Logger.Module module, @NonNull ViewLogPackage.Element element, @NonNull Action action) {
    // The action's intent is preferred as the logged name, and its url is used when the intent is
    // empty.
    return setRedirectLogging(view, module, element, TextUtils.isEmpty(action.intent) ? action.url : action.intent);
  }

  public LoggingClickListener setRedirectLogging(@NonNull View view,
      @NonNull Logger.Module module, @NonNull ViewLogPackage.Element element, @NonNull String logBindingUri) {
    return setLogging(view, module, element, ViewLogPackage.Action.REDIRECT, logBindingUri, null);
  }

  public LoggingClickListener setLogging(@NonNull View view, @NonNull Logger.Module module,
      @NonNull ViewLogPackage.Element element, @NonNull ViewLogPackage.Action action, @NonNull String itemName,
      @Nullable Long value) {
    CommonDataContext.getInstance().getLogger().bindViewTagTo(view, module, element, action,
        itemName, value).bindModelTo(view, model);
    return this;
  }

  @Override
  public final void onClick(View view) {
    // With the window on, an accepted click at 1000 ms blocks one at 1200 ms (gap 200) but allows
    // one at 1300 ms; lastClickTime moves only when doClick returns true.
    if (!antiQuickClickEnable || SystemClock.elapsedRealtime() - lastClickTime >= ANTI_QUICK_CLICK_DELAY) {
      if (doClick(view)) {
        if (antiQuickClickEnable) {
          lastClickTime = SystemClock.elapsedRealtime();
        }
        CommonDataContext.getInstance().getLogger().logClick(view);
      }
    }
  }

  /**
   * Return true when the click was handled, which starts the debounce window and logs the click.
   */
  public abstract boolean doClick(View view);
}
