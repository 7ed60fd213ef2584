/*
 * Makes an AppModel that reads its package name from the given app info on each call.
 */
package common;

import com.brarofen.entities.app.IAppLiteInfo;

public class AppModelFactory {

  public static AppModel create(final IAppLiteInfo appLiteInfo) {
    return new AppModel() {
      @Override
      public String getPackageName() {
        return appLiteInfo.getAppLitePackageName();
      }
    };
  }
}
