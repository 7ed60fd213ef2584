/*
 * Builds card, app, suggestion and button models for an app shown in a history list. It works from
 * one concrete AppLiteInfo plus the card type, tag type and list position. Each getter creates a
 * new object, none of these getters reads the position, and the log model is always null.
 */
package com.brarofen.ripple.av.model;

import com.brarofen.entities.app.AppLiteInfo;

import java.io.Serializable;

import common.AppCardModel;
import common.AppModel;
import common.AppModelFactory;
import common.ButtonModel;
import common.ButtonModelFactory;
import common.LogModel;
import common.SuggestionModel;
import common.SuggestionModelFactory;

public class AppHistoryCardModelImpl implements AppCardModel, Serializable
{
  protected final AppLiteInfo appLiteInfo;
  protected final CardViewModelAppImpl.AppType appType;
  protected final CardViewModel.TagType tagType;
  protected final int position;

  public AppHistoryCardModelImpl(AppLiteInfo appLiteInfo, CardViewModelAppImpl.AppType appType,
      CardViewModel.TagType tagType, int position)
  {
    this.appLiteInfo = appLiteInfo;
    this.appType = appType;
    this.tagType = tagType;
    this.position = position;
  }

  @Override
  public CardViewModel getCardModel()
  {
    return new CardViewModelAppImpl(appLiteInfo, appType, tagType);
  }

  /**
   * The app model names the app; the position where the item sat in the history list stays here.
   */
  @Override
  public AppModel getAppModel()
  {
    return AppModelFactory.create(appLiteInfo);
  }

  public SuggestionModel getSuggestionModel()
  {
    return SuggestionModelFactory.create(appLiteInfo);
  }

  public LogModel getLogModel()
  {
    return null;
  }

  public ButtonModel getButtonModel()
  {

    // Unlike AppCardModelImpl, this passes null instead of the app info, so the button model gets
    // only the lite action.
    return ButtonModelFactory.create(appLiteInfo.getAppLiteAction(), null);
  }
}
