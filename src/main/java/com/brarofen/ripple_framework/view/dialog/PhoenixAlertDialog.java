package com.brarofen.ripple_framework.view.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's alert dialogs: platform AlertDialogs built the usual way.
 */
public class PhoenixAlertDialog {

  private PhoenixAlertDialog() {
  }

  public static class Builder extends AlertDialog.Builder {

    public Builder(Context context) {
      super(context);
    }
  }
}
