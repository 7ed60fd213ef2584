/*
 * Holds an app's lite info together with its app type and tag type, and turns them into the models
 * a vertical app card needs. Each getter builds a new model from the same data on every call: a
 * card view model from all three fields, and app and suggestion models from the info alone through
 * their factories. getLogModel returns null.
 */
package com.brarofen.ripple.av.converter;

import com.brarofen.entities.app.IAppLiteInfo;
import com.brarofen.ripple.av.model.CardViewModel;
import com.brarofen.ripple.av.model.CardViewModelAppImpl;

import java.io.Serializable;

import common.AppCardModel;
import common.AppModel;
import common.AppModelFactory;
import common.LogModel;
import common.SuggestionModel;
import common.SuggestionModelFactory;

public class AppCardModelVerticalImpl implements AppCardModel, Serializable {

  private static final long serialVersionUID = 2881437007943738567L;
  /**
   * Set once in the constructor and shared by every model built from this object.
   */
  protected final IAppLiteInfo appLiteInfo;
  protected final CardViewModelAppImpl.AppType appType;
  protected final CardViewModel.TagType tagType;

  public AppCardModelVerticalImpl(IAppLiteInfo appLiteInfo, CardViewModelAppImpl.AppType appType,
      CardViewModel.TagType tagType) {
    this.appLiteInfo = appLiteInfo;
    this.appType = appType;
    this.tagType = tagType;
  }

  @Override
  public CardViewModel getCardModel() {
    return new CardViewModelAppImpl(appLiteInfo, appType, tagType);
  }

  @Override
  public AppModel getAppModel() {
    return AppModelFactory.create(appLiteInfo);
  }

  public SuggestionModel getSuggestionModel() {
    return SuggestionModelFactory.create(appLiteInfo);
  }

  public LogModel getLogModel() {
    return null;
  }
}
