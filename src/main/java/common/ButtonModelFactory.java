/*
 * Builds a ButtonModel from a server action and its app, keeping both as given.
 */
package common;

import com.brarofen.entities.app.AppLiteInfo;
import com.brarofen.entities.startpage.StartFeedActionInfo;

public class ButtonModelFactory {

  public static ButtonModel create(StartFeedActionInfo action, AppLiteInfo appLiteInfo) {
    return new ButtonModel(action, appLiteInfo);
  }
}
