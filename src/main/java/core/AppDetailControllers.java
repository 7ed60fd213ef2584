package core;

import android.app.Activity;

import com.brarofen.entities.app.AppDetailInfo;

public class AppDetailControllers {

  /**
   * The controller of the foot of the detail page of this app, in the activity showing it.
   */
  public static AppDetailController create(Activity activity, AppDetailInfo appDetailInfo) {
    return new AppDetailController(activity, appDetailInfo);
  }
}
