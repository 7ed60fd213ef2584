/*
 * Wraps one app's lite info, with its card and tag types, and builds card, app, suggestion and
 * button models from it. Nothing is cached, so each getter call builds a new object. The log model
 * is always null.
 */
package com.brarofen.ripple.av.model;

import com.brarofen.entities.app.AppLiteInfo;
import com.brarofen.entities.app.IAppLiteInfo;

import java.io.Serializable;

import common.AppCardModel;
import common.AppModel;
import common.AppModelFactory;
import common.ButtonModel;
import common.ButtonModelFactory;
import common.LogModel;
import common.SuggestionModel;
import common.SuggestionModelFactory;

public class AppCardModelImpl implements AppCardModel, Serializable
{
    protected final IAppLiteInfo appLiteInfo;
    protected final CardViewModelAppImpl.AppType appType;
    protected final CardViewModel.TagType tagType;

    public AppCardModelImpl(IAppLiteInfo appLiteInfo, CardViewModelAppImpl.AppType appType, CardViewModel.TagType tagType)
    {
        this.appLiteInfo = appLiteInfo;
        this.appType = appType;
        this.tagType = tagType;
    }

    @Override
    public CardViewModel getCardModel()
    {
        // Each call builds a new card view model, so that model's lazily cached texts start empty
        // again.
        return new CardViewModelAppImpl(appLiteInfo, appType, tagType);
    }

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
        // The cast needs the stored IAppLiteInfo to be an AppLiteInfo; any other implementation
        // throws ClassCastException here.
        return ButtonModelFactory.create(appLiteInfo.getAppLiteAction(), (AppLiteInfo) appLiteInfo);
    }
}
