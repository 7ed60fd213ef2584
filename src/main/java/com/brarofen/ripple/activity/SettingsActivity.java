package com.brarofen.ripple.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.fragment.AboutFragment;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple.preference.CommonPref;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;

/**
 * The settings: pushes, reading offline over Wi-Fi, the text size, about, and logging out.
 */
public class SettingsActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rip_activity_settings);
    setTitle(R.string.settings);
    // Final so the switch listeners below can capture it; each change is written at once, with no
    // separate save step.
    final CommonPref commonPref = RippleApplication.getInstance().getCommonPref();

    CompoundButton push = (CompoundButton) findViewById(R.id.setting_push);
    // The switch starts from the stored value, and the listener is set only afterwards, so this
    // setChecked does not write the value back.
    push.setChecked(commonPref.getBoolean(CommonPref.ENABLE_PUSH));
    push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        commonPref.putBoolean(CommonPref.ENABLE_PUSH, checked);
      }
    });

    CompoundButton offline = (CompoundButton) findViewById(R.id.setting_auto_offline_on);
    offline.setChecked(commonPref.getBoolean(CommonPref.PREFETCH_OFFLINE));
    offline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        commonPref.putBoolean(CommonPref.PREFETCH_OFFLINE, checked);
        // The offline watcher is reset here so that it picks up the new flag.
        RippleApplication.getInstance().getOfflineEnvironmentWatcher().resetEnable();
      }
    });

    View logout = findViewById(R.id.logout);
    // Hidden rather than removed, so the click listener can still be attached to it below.
    logout.setVisibility(AccountConfig.isLogin() ? View.VISIBLE : View.GONE);

    LoggingClickListener clickListener = new LoggingClickListener() {
      @Override
      public boolean doClick(View view) {
        String element;
        switch (view.getId()) {
          case R.id.font:
            ((NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation"))
                .navigateToFontSetting(SettingsActivity.this);
            element = "font";
            break;
          // About replaces the whole content view and goes on the back stack, so Back returns to
          // the settings.
          case R.id.about:
            getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new AboutFragment())
                .addToBackStack(null)
                .commit();
            element = "about";
            break;
          case R.id.logout:
            RippleApplication.getInstance().logout();
            // Logging out also closes the settings.
            finish();
            element = "logout";
            break;
          default:
            // A view this listener does not know is not logged, and the click reports false.
            return false;
        }
        setLogging(view, Logger.Module.SETTINGS, ViewLogPackage.Element.BUTTON,
            ViewLogPackage.Action.REDIRECT, element, null);
        return true;
      }
    };
    findViewById(R.id.font).setOnClickListener(clickListener);
    findViewById(R.id.about).setOnClickListener(clickListener);
    logout.setOnClickListener(clickListener);
  }

  @Override
  protected void pageLoaded() {
    CommonDataContext.getInstance().getLogger().bindToPage(this, "ripple://settings").logPageShow(this);
  }
}
