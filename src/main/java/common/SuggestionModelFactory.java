/*
 * Wraps the given app info, unchanged, in a SuggestionModel.
 */
package common;

import com.brarofen.entities.app.IAppLiteInfo;

public class SuggestionModelFactory {

  public static SuggestionModel create(IAppLiteInfo appLiteInfo) {
    return new SuggestionModel(appLiteInfo);
  }
}
