/*
 * Shows a non-cancelable captcha dialog over a transparent layout for the package named by the
 * "pn" extra, and passes the user's actions to the CaptchaManager singleton. Tapping the image
 * asks for a new captcha, which comes back through onCaptchaLoaded; the positive button submits
 * the typed text and the negative one cancels. The activity registers as a listener once the
 * dialog is shown, and the dismiss listener unregisters it and finishes the activity, so the
 * activity lives only as long as the dialog.
 */
package com.brarofen.ripple.av.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.brarofen.R;

import internal.CaptchaManager;

public class AppCommentCaptchaActivity extends Activity implements CaptchaManager.CaptchaListener {

  private String targetPackage;
  private ImageView verifyImage;
  private AlertDialog dialog;

  /**
   * Static accessors give code outside the class read access to the private fields.
   */
  public static String getTargetPackage(AppCommentCaptchaActivity activity) {
    return activity.targetPackage;
  }

  public static ImageView getVerifyImage(AppCommentCaptchaActivity activity) {
    return activity.verifyImage;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (intent != null) {
      targetPackage = intent.getStringExtra("pn");
      // The layout and dialog are set up only when a package name is present.
      if (!TextUtils.isEmpty(targetPackage)) {
        setContentView(R.layout.transparent_frame);
        showCaptchaDialog();
      }
    }
  }

  private void showCaptchaDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    View view = LayoutInflater.from(this).inflate(R.layout.verify_code, null);
    verifyImage = (ImageView) view.findViewById(R.id.verify_img);
    verifyImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each tap requests a fresh captcha for the same package; the image is updated later in
        // onCaptchaLoaded.
        CaptchaManager.getInstance().loadCaptcha(targetPackage);
      }
    });
    final EditText enter = (EditText) view.findViewById(R.id.verify_input);
    builder.setTitle(R.string.vcode_empty);
    builder.setView(view);
    // Back presses and outside taps do not close the dialog, so it ends only through a button,
    // which dismisses it, or through onDestroy.
    builder.setCancelable(false);

    builder.setPositiveButton(R.string.detail_dialog_comment, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        CaptchaManager.getInstance().submitCaptcha(enter.getText().toString());
      }
    });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        CaptchaManager.getInstance().cancel();
      }
    });
    dialog = builder.show();
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        CaptchaManager.getInstance().unregisterListener(AppCommentCaptchaActivity.this);
        finish();
      }
    });
    // Registered after the dialog exists, so onCaptchaLoaded always has a verifyImage to set.
    CaptchaManager.getInstance().registerListener(this);
  }

  @Override
  public void onCaptchaLoaded(final Bitmap bitmap) {
    // runOnUiThread runs at once on the main thread and posts otherwise, so the bitmap reaches the
    // view safely from whatever thread calls back.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        verifyImage.setImageBitmap(bitmap);
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Dismissing here also triggers the dismiss listener, so the listener is unregistered even
    // when the activity is destroyed some other way.
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
  }
}
