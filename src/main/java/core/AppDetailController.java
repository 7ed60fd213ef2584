package core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.brarofen.R;
import com.brarofen.appmanager.AppManager;
import com.brarofen.appmanager.LocalAppInfo;
import com.brarofen.entities.app.AppDetailInfo;
import com.brarofen.ripple_framework.util.ViewUtils;

/**
 * The foot of an app's detail page: its button says what can be done with the app as AppManager
 * finds it on the device (install it, upgrade it to the version shown, or open it), and says it
 * again whenever the page comes back to the front.
 */
public class AppDetailController {

  public enum State {
    INSTALL, UPGRADE, OPEN
  }

  private final AppDetailInfo appDetailInfo;
  private final Button button;

  AppDetailController(Activity activity, AppDetailInfo appDetailInfo) {
    this.appDetailInfo = appDetailInfo;
    ViewGroup footerContainer = (ViewGroup) activity.findViewById(R.id.footer_container);
    footerContainer.removeAllViews();
    View footer = ViewUtils.inflate(footerContainer, R.layout.av_app_detail_footer);
    footerContainer.addView(footer);
    button = (Button) footer.findViewById(R.id.main_button);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (getState() == State.OPEN) {
          AppManager.getInstance().open(AppDetailController.this.appDetailInfo
              .getAppLitePackageName());
        }
      }
    });
    footer.getViewTreeObserver().addOnWindowFocusChangeListener(
        new ViewTreeObserver.OnWindowFocusChangeListener() {
          @Override
          public void onWindowFocusChanged(boolean hasFocus) {
            if (hasFocus) {
              updateButton();
            }
          }
        });
    updateButton();
  }

  public AppDetailInfo getAppDetailInfo() {
    return appDetailInfo;
  }

  public State getState() {
    LocalAppInfo localApp =
        AppManager.getInstance().getAppInfo(appDetailInfo.getAppLitePackageName());
    if (localApp == null) {
      return State.INSTALL;
    }
    return localApp.getVersionCode() < appDetailInfo.getAppLiteVersionCode() ? State.UPGRADE
        : State.OPEN;
  }

  private void updateButton() {
    switch (getState()) {
      case INSTALL:
        button.setText(R.string.av_install);
        break;
      case UPGRADE:
        button.setText(R.string.av_upgrade);
        break;
      default:
        button.setText(R.string.av_open);
        break;
    }
  }
}
