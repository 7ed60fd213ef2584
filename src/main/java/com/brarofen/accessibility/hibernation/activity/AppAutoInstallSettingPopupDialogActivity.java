package com.brarofen.accessibility.hibernation.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.brarofen.ripple_framework.accessibility.R;

/**
 * A card over the accessibility settings telling the user which service to switch on; its button
 * closes it.
 */
public class AppAutoInstallSettingPopupDialogActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.auto_install_setting_card);
    findViewById(R.id.action_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }
}
