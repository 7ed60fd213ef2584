/*
 * Adapts an app's lite info to the card view contract. Each displayed value is built on first
 * request, from AppCardViewHelper or the app info, and kept for later calls. The card type drives
 * the status, subtitle and sub-badges, and the tag type drives the tag text and click action.
 * Detail actions are built anew on each call.
 */
package com.brarofen.ripple.av.model;

import android.view.View;

import com.brarofen.entities.app.IAppLiteInfo;
import com.brarofen.mvc.Action;

import java.util.List;

import common.AppCardViewHelper;
import common.DetailAction;

public class CardViewModelAppImpl implements CardViewModel
{
    public enum AppType
    {
        DOWNLOADED_RECOMMEND, NORMAL, FREE_TRAFFIC, RANKING, CHOICE_MUST_HAVE, DETAIL_RECOMMEND, SEARCH
    }

    protected final IAppLiteInfo appLiteInfo;
    protected final AppType appType;
    protected final TagType tagType;

    /**
     * These cache fields start null and are filled on first get. If a builder returns null, the
     * field stays null and the value is rebuilt on the next call.
     */
    private String title;
    private CharSequence statusText;
    private List<SubBadgeType> subBadges;
    private String iconUrl;
    private String subtitle;
    private String tagText;
    private Action clickAction;
    private BadgeType badgeType;

    public CardViewModelAppImpl(IAppLiteInfo appLiteInfo, AppType appType,
            TagType tagType)
    {
        this.appLiteInfo = appLiteInfo;
        this.appType = appType;
        this.tagType = tagType;
    }

    @Override
    public CharSequence getTagText()
    {
        return getTag();
    }

    @Override
    public CharSequence getTitle()
    {
        return getAppTitle();
    }

    @Override
    public CharSequence getDescription()
    {
        return getSubtitle();
    }

    public String getAppTitle()
    {
        if (title == null)
        {
            title = appLiteInfo.getAppLiteTitle();
        }
        return title;
    }

    @Override
    public CharSequence getStatusText()
    {
        if (statusText == null)
        {
            statusText = AppCardViewHelper.buildStatusText(appLiteInfo, appType);
        }
        return statusText;
    }

    @Override
    public List<SubBadgeType> getSubBadges()
    {
        if (subBadges == null)
        {
            subBadges = AppCardViewHelper.buildSubBadges(appLiteInfo, appType);
        }
        return subBadges;
    }

    @Override
    public String getIconUrl()
    {
        if (iconUrl == null)
        {
            iconUrl = appLiteInfo.getAppLiteIcon();
        }
        return iconUrl;
    }

    public String getTag()
    {
        if (tagText == null)
        {
            tagText = AppCardViewHelper.buildTagText(appLiteInfo, tagType);
        }
        return tagText;
    }

    public String getSubtitle()
    {
        if (subtitle == null)
        {
            subtitle = AppCardViewHelper.buildSubtitle(appLiteInfo, appType);
        }
        return subtitle;
    }

    @Override
    public String getExtraText()
    {
        return null;
    }

    @Override
    public Action getClickAction(View targetView)
    {
        // The cached action keeps the context of the first view passed in, so later calls with
        // another view get the action built for the first one.
        if (clickAction == null)
        {
            clickAction = AppCardViewHelper.buildClickAction(targetView.getContext(),
                    appLiteInfo, tagType);
        }
        return clickAction;
    }

    @Override
    public Action getDetailAction(View targetView)
    {
        // A new DetailAction on each call, taking the package name, detail parameter and
        // free-traffic flag from the app info.
        final DetailAction action = new DetailAction(targetView.getContext(),
                appLiteInfo.getAppLitePackageName(),
                appLiteInfo.getAppLiteDetailParam(),
                appLiteInfo.isFreeTraffic());

        // For downloaded-recommend cards the DetailAction is wrapped in an anonymous Action that
        // only runs it. Other types get the DetailAction itself.
        if (appType == AppType.DOWNLOADED_RECOMMEND)
            return new Action()
            {
                @Override
                public void execute()
                {
                    action.execute();
                }
            };
        return action;
    }

    @Override
    public BadgeType getBadgeType()
    {
        // Cached like the other fields; a null result from the builder is rebuilt on the next
        // call.
        if (badgeType == null)
        {
            badgeType = AppCardViewHelper.buildBadgeType(appLiteInfo);
        }
        return badgeType;
    }
}
