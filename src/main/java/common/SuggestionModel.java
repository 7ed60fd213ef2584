package common;

import com.brarofen.entities.app.IAppLiteInfo;

/**
 * Why a card suggests its app: the recommendation the server sent with it. Nothing in the tree
 * reads it yet.
 */
public class SuggestionModel {
  final IAppLiteInfo appLiteInfo;

  SuggestionModel(IAppLiteInfo appLiteInfo) {
    this.appLiteInfo = appLiteInfo;
  }
}
