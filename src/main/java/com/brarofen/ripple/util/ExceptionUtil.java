package com.brarofen.ripple.util;

import android.app.Activity;
import android.view.ViewGroup;

import com.brarofen.R;
import com.brarofen.base.utils.NetworkUtil;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.view.Snackbar;

/**
 * Tells the user that a load failed, in a snackbar with a retry action.
 */
public class ExceptionUtil {

  public static void toastLoadingError(Activity activity, Exception e,
      Snackbar.ActionClickListener retry) {
    if (activity != null) {
      toastLoadingError((ViewGroup) activity.findViewById(android.R.id.content), e, retry);
    }
  }

  /**
   * The retry runs the failed op of the list again: a page added at the end loads again, anything
   * else refreshes the list.
   */
  public static void toastLoadingError(ViewGroup target, Exception e, final DataList<?> list,
      final DataLoadListener.Op op) {
    toastLoadingError(target, e, new Snackbar.ActionClickListener() {
      @Override
      public void onActionClick(Snackbar snackbar) {
        snackbar.dismiss();
        if (op == DataLoadListener.Op.ADD) {
          list.loadMore();
        } else {
          list.refresh();
        }
      }
    });
  }

  private static void toastLoadingError(ViewGroup target, Exception e,
      Snackbar.ActionClickListener retry) {
    if (target == null) {
      return;
    }
    Snackbar snackbar = new Snackbar(target.getContext());
    snackbar.setTipText(NetworkUtil.isNetworkConnected(target.getContext())
        ? R.string.rip_loading_error : R.string.rip_network_unavailable);
    snackbar.setActionText(R.string.rip_retry);
    snackbar.setAction(retry);
    Snackbar.show(target, snackbar, Snackbar.SnackbarDuration.LENGTH_LONG);
  }
}
