package com.brarofen.entities.app;

import android.content.Context;

import com.brarofen.entities.startpage.StartFeedActionInfo;

import java.io.Serializable;
import java.util.List;

/**
 * What a list or card shows of an app, whether it comes from the server ({@link AppLiteInfo}),
 * from the device ({@link LocalAppLiteInfo}) or wrapped with more ({@link AppHistoryInfo},
 * {@link AppRecommendInfo}).
 */
public interface IAppLiteInfo {

    /** A tag the app is filed under. */
    interface ITag {
        String getTag();
    }

    /** An extension pack (e.g. a game's data pack) offered with the app. */
    class ExtensionPack implements Serializable {
    }

    /** An OBB expansion file that goes with the app's apk. */
    class ApkObbInfo implements Serializable {
    }

    List<ApkObbInfo> getApkObbs();
    String getAppGiftCdKey();
    String getAppGiftCdKeyId();
    String getAppGiftContent();
    String getAppGiftDirections();
    long getAppGiftEndDateStamp();
    String getAppGiftExchangeDateRange();
    long getAppGiftId();
    String getAppGiftProvideType();
    String getAppGiftSubject();
    String getAppGiftType();
    StartFeedActionInfo getAppLiteAction();
    boolean getAppLiteAd();
    int getAppLiteAdType();
    String getAppLiteAwardBlogTitle();
    String getAppLiteBanner();
    String getAppLiteCateAlias();
    String getAppLiteCateName();
    String getAppLiteChangelog();
    boolean getAppLiteCompatible();
    String getAppLiteDescription();
    String getAppLiteDetailParam();
    String getAppLiteDisplayStatUrl();
    String getAppLiteDownloadCountStr();
    String getAppLiteDownloadUrl();
    String getAppLiteEditorComment();
    long getAppLiteEditorDate();
    boolean getAppLiteExclusiveBadge();
    String getAppLiteGiftTitle();
    String getAppLiteIcon();
    List<String> getAppLiteIncompatibleDetail();
    boolean getAppLiteIsAward();
    boolean getAppLiteIsRealApp();
    boolean getAppLiteIsSuperior();
    int getAppLiteLikesRate();
    String getAppLiteMd5();
    String getAppLitePackageName();
    String getAppLitePaidStatus();
    String getAppLitePinyin();
    String getAppLiteRecReasonContent();
    List<String> getAppLiteRecReasonLabel();
    int getAppLiteRecReasonType();
    int getAppLiteSize();
    String getAppLiteTitle();
    String getAppLiteVerified();
    int getAppLiteVersionCode();
    String getAppLiteVersionName();
    String getAppLiteWeeklyDownloadCountStr();
    String getAppType();
    String getAvailableInfo();
    long getCreation();
    String getDetailUrl();
    String getDisplayRecReason(Context context);
    List<ExtensionPack> getExtensionPacks();
    String getFeedDetail();
    long getPublishDate();
    String getTagline();
    List<? extends ITag> getTags();
    UseInfo getUseInfo();
    boolean isFreeTraffic();
    boolean isTrusted();
    void setUpgradeUrl(String url);
}
