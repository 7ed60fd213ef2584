package com.brarofen.base.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

  public static void hideSoftInput(View view) {
    InputMethodManager manager = getManager(view);
    if (manager != null) {
      manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  /** Focuses the view and shows the soft keyboard for it. */
  public static void showKeyBoard(View view) {
    InputMethodManager manager = getManager(view);
    if (manager != null) {
      view.requestFocus();
      manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  private static InputMethodManager getManager(View view) {
    return view == null ? null
        : (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
  }
}
