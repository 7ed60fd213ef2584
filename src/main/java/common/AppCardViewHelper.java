/*
 * Static helpers, each deriving one piece of an app card (texts, badges, click action) from the
 * server's app info. They keep no state, so callers may use them in any order.
 */
package common;

import android.content.Context;
import android.text.TextUtils;

import com.brarofen.entities.app.IAppLiteInfo;
import com.brarofen.mvc.Action;
import com.brarofen.ripple.av.model.CardViewModel;
import com.brarofen.ripple.av.model.CardViewModelAppImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * What an app card shows, read from the app the server sent.
 */
public class AppCardViewHelper {

  /**
   * How many have downloaded the app.
   */
  public static CharSequence buildStatusText(IAppLiteInfo appLiteInfo,
      CardViewModelAppImpl.AppType appType) {
    return appLiteInfo.getAppLiteDownloadCountStr();
  }

  public static List<CardViewModel.SubBadgeType> buildSubBadges(IAppLiteInfo appLiteInfo,
      CardViewModelAppImpl.AppType appType) {
    List<CardViewModel.SubBadgeType> badges = new ArrayList<CardViewModel.SubBadgeType>();
    // Sub-badges stack: an app that is both superior and an ad gets SUPERIOR then AD, in that
    // order. An app that is neither gets an empty list, never null.
    if (appLiteInfo.getAppLiteIsSuperior()) {
      badges.add(CardViewModel.SubBadgeType.SUPERIOR);
    }
    if (appLiteInfo.getAppLiteAd()) {
      badges.add(CardViewModel.SubBadgeType.AD);
    }
    return badges;
  }

  /**
   * The app's first tag for a TAG card, its category for a VERTICAL one; no tag otherwise.
   */
  public static String buildTagText(IAppLiteInfo appLiteInfo, CardViewModel.TagType tagType) {
    // A TAG card whose app has no tags gets null, not the category, because the VERTICAL check
    // below does not match TAG.
    if (tagType == CardViewModel.TagType.TAG && appLiteInfo.getTags() != null
        && !appLiteInfo.getTags().isEmpty()) {
      return appLiteInfo.getTags().get(0).getTag();
    }
    if (tagType == CardViewModel.TagType.VERTICAL) {
      return appLiteInfo.getAppLiteCateName();
    }
    return null;
  }

  /**
   * The app's tagline, else its editor's comment.
   */
  public static String buildSubtitle(IAppLiteInfo appLiteInfo,
      CardViewModelAppImpl.AppType appType) {
    // A null or empty tagline falls back to the editor comment as it is.
    return TextUtils.isEmpty(appLiteInfo.getTagline()) ? appLiteInfo.getAppLiteEditorComment()
        : appLiteInfo.getTagline();
  }

  public static Action buildClickAction(Context context, IAppLiteInfo appLiteInfo,
      CardViewModel.TagType tagType) {
    // Tapping opens the detail page for the app's package and passes on its detail parameter and
    // free-traffic flag.
    return new DetailAction(context, appLiteInfo.getAppLitePackageName(),
        appLiteInfo.getAppLiteDetailParam(), appLiteInfo.isFreeTraffic());
  }

  public static CardViewModel.BadgeType buildBadgeType(IAppLiteInfo appLiteInfo) {
    // Only one badge is shown, chosen by priority: exclusive beats award, which beats gift. An app
    // with none of these gets null.
    if (appLiteInfo.getAppLiteExclusiveBadge()) {
      return CardViewModel.BadgeType.EXCLUSIVE;
    }
    if (appLiteInfo.getAppLiteIsAward()) {
      return CardViewModel.BadgeType.AWARD;
    }
    if (!TextUtils.isEmpty(appLiteInfo.getAppLiteGiftTitle())) {
      return CardViewModel.BadgeType.GIFT;
    }
    return null;
  }
}
