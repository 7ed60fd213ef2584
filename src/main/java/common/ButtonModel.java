package common;

import com.brarofen.entities.app.AppLiteInfo;
import com.brarofen.entities.startpage.StartFeedActionInfo;

/**
 * What a card's button does for its app: the action the server sent, or the app's own
 * install/open. Nothing in the tree reads it yet.
 */
public class ButtonModel {
  final StartFeedActionInfo action;
  final AppLiteInfo appLiteInfo;

  ButtonModel(StartFeedActionInfo action, AppLiteInfo appLiteInfo) {
    this.action = action;
    this.appLiteInfo = appLiteInfo;
  }
}
