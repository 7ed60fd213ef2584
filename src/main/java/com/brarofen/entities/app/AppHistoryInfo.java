/*
 * Wraps an optional AppLiteInfo so a history entry can be used wherever IAppLiteInfo is expected.
 * Most interface getters forward to the wrapped app and fall back to null, 0 or false when it is
 * absent. A fixed group, covering the recommendation-reason, gift, changelog, tagline,
 * feed-detail, OBB, use-info, creation and publish-date getters, returns those defaults even when
 * an app is present. The nested UserAppInfo holds a package name and an install time, but both
 * constructors leave userAppInfo null and the class has no setter for it, so getUserAppInfo
 * returns null for entries built by them.
 */
package com.brarofen.entities.app;

import android.content.Context;

import com.brarofen.entities.startpage.StartFeedActionInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 豌豆荚app历史纪录App的数据结构
 */
public class AppHistoryInfo implements Serializable, IAppLiteInfo {
    /**
     * This is the single source for every forwarding getter below; null is allowed and makes each
     * of them return its fallback value.
     */
    private AppLiteInfo app = null;
    /**
     * Both constructors set this to null, and the class declares no setter for it.
     */
    private UserAppInfo userAppInfo = null;

    /**
     * As a non-static inner class, each instance keeps an implicit reference to an enclosing
     * AppHistoryInfo, so it can only be created through one, and serializing it also serializes
     * that outer entry.
     */
    public class UserAppInfo implements Serializable {
        String packageName;
        long installedTime;

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public long getInstalledTime() {
            return installedTime;
        }

        public void setInstalledTime(long installedTime) {
            this.installedTime = installedTime;
        }
    }

    /**
     * Gives an entry with no app, so every forwarding getter returns its fallback and
     * setUpgradeUrl does nothing.
     */
    public AppHistoryInfo() {
        this.app = null;
        this.userAppInfo = null;
    }

    /**
     * The reference is kept as it is; passing null gives the same state as the no-argument
     * constructor.
     */
    public AppHistoryInfo(AppLiteInfo info) {
        this.app = info;
        this.userAppInfo = null;
    }

    public UserAppInfo getUserAppInfo() {
        return userAppInfo;
    }

    public AppLiteInfo getApp() {
        return app;
    }

    // implements for AppLiteInfo
    @Override
    public String getAppLiteTitle() {
        // This forwarding pattern is used throughout: read the wrapped app when present, else
        // return null for objects, 0 for numbers and false for flags.
        return this.app != null ? this.app.getAppLiteTitle() : null;
    }

    @Override
    public String getAppLiteIcon() {
        return this.app != null ? this.app.getAppLiteIcon() : null;
    }

    @Override
    public int getAppLiteSize() {
        // A missing app reads as size 0, which callers cannot tell apart from an app that reports
        // 0.
        return this.app != null ? this.app.getAppLiteSize() : 0;
    }

    @Override
    public String getAppLiteDownloadCountStr() {
        return this.app != null ? this.app.getAppLiteDownloadCountStr() : null;
    }

    @Override
    public String getAppLiteDownloadUrl() {
        return this.app != null ? this.app.getAppLiteDownloadUrl() : null;
    }

    @Override
    public String getAppLiteVersionName() {
        return this.app != null ? this.app.getAppLiteVersionName() : null;
    }

    @Override
    public int getAppLiteVersionCode() {
        return this.app != null ? this.app.getAppLiteVersionCode() : 0;
    }

    @Override
    public String getAppLitePackageName() {
        return this.app != null ? this.app.getAppLitePackageName() : null;
    }

    @Override
    public String getAppLiteVerified() {
        return this.app != null ? this.app.getAppLiteVerified() : null;
    }

    @Override
    public boolean getAppLiteAd() {
        return this.app != null ? this.app.getAppLiteAd() : false;
    }

    @Override
    public int getAppLiteAdType() {
        return this.app != null ? this.app.getAppLiteAdType() : 0;
    }

    @Override
    public String getDetailUrl() {
        return this.app != null ? this.app.getDetailUrl() : null;
    }

    @Override
    public String getAppLitePinyin() {
        return this.app != null ? this.app.getAppLitePinyin() : null;
    }

    @Override
    public String getAppLiteCateAlias() {
        return this.app != null ? this.app.getAppLiteCateAlias() : null;
    }

    @Override
    public String getAppLiteCateName() {
        return this.app != null ? this.app.getAppLiteCateName() : null;
    }

    @Override
    public boolean getAppLiteIsRealApp() {
        return this.app != null ? this.app.getAppLiteIsRealApp() : false;
    }

    @Override
    public String getAppLiteDisplayStatUrl() {
        return this.app != null ? this.app.getAppLiteDisplayStatUrl() : null;
    }

    @Override
    public String getAppLiteDetailParam() {
        return this.app != null ? this.app.getAppLiteDetailParam() : null;
    }

    @Override
    public String getAppLiteAwardBlogTitle() {
        return app != null ? app.getAppLiteAwardBlogTitle() : null;
    }

    @Override
    public String getAppLiteWeeklyDownloadCountStr() {
        return app!= null ? app.getAppLiteWeeklyDownloadCountStr() : null;
    }
    
    @Override
    public String getAppLiteBanner() {
        return app!= null ? app.getAppLiteBanner() : null;
    }

    @Override
    public boolean getAppLiteExclusiveBadge() {
        return app!= null ? app.getAppLiteExclusiveBadge() : false;
    }
    
    @Override
    public String getAppLiteMd5() {
        return app != null ? app.getAppLiteMd5() : null;
    }
    
    @Override
    public String getAppLiteEditorComment() {
        return app != null ? app.getAppLiteEditorComment() : null;
    }
    @Override
    public long getAppLiteEditorDate() {
        return app != null ? app.getAppLiteEditorDate() :0;
    }

    @Override
    public boolean getAppLiteIsAward() {
        return app != null ? app.getAppLiteIsAward() : false;
    }
    
    @Override
    public boolean getAppLiteIsSuperior() {
        return app != null ? app.getAppLiteIsSuperior() : false;
    }

    /**
     * Unlike the other flags, the fallback here is true, so an entry without an app is reported as
     * compatible.
     */
    @Override
    public boolean getAppLiteCompatible() {
        return app != null ? app.getAppLiteCompatible() : true;
    }

    @Override
    public List<String> getAppLiteIncompatibleDetail() {
        // Returns null rather than an empty list when no app is wrapped, so callers that iterate
        // must check for null.
        return app != null ? app.getAppLiteIncompatibleDetail() : null;
    }

    @Override
    public String getAppLitePaidStatus() {
        return app != null ? app.getAppLitePaidStatus() : null;
    }

    @Override
    public String getAppLiteDescription() {
        return app != null ? app.getAppLiteDescription() : null;
    }

    @Override
    public int getAppLiteLikesRate() {
        return app != null ? app.getAppLiteLikesRate() : 0;
    }

    /**
     * Returns 0 whether or not an app is wrapped; the recommendation-reason getters that follow
     * likewise ignore the wrapped app.
     */
    @Override
    public int getAppLiteRecReasonType() {
        return 0;
    }

    @Override
    public String getAppLiteRecReasonContent() {
        return null;
    }

    @Override
    public List<String> getAppLiteRecReasonLabel() {
        return null;
    }

    /**
     * The context is not used, and the result is always null.
     */
    @Override
    public String getDisplayRecReason(Context context) {
        return null;
    }

    @Override
    public boolean isFreeTraffic() {
        return app != null ? app.isFreeTraffic() : false;
    }

    /**
     * Same null-instead-of-empty fallback as the incompatibility list, so tag consumers need a
     * null check.
     */
    @Override
    public List<? extends ITag> getTags() {
        return app != null ? app.getTags() : null;
    }

    /**
     * Writes through to the wrapped app; with no app the URL is dropped without any error.
     */
    @Override
    public void setUpgradeUrl(String url) {
        if (app != null) {
            app.setUpgradeUrl(url);
        }
    }

    /**
     * From here on most getters return fixed empty values regardless of the app; getAppType and
     * isTrusted are the only ones below that still forward.
     */
    @Override
    public String getAppGiftType() {
        return null;
    }

    @Override
    public String getAppGiftCdKey() {
        return null;
    }

    @Override
    public String getAppGiftContent() {
        return null;
    }

    @Override
    public String getAppGiftDirections() {
        return null;
    }

    @Override
    public List<ExtensionPack> getExtensionPacks() {
        return null;
    }

    /**
     * Forwards to the wrapped app, unlike the gift getters around it, so an entry with an app
     * still reports its type.
     */
    @Override
    public String getAppType() {
        return app != null ? app.getAppType() : null;
    }

    /**
     * Fixed at 0, with no link to the wrapped app.
     */
    @Override
    public long getAppGiftEndDateStamp() {
        return 0;
    }

    @Override
    public String getAppGiftCdKeyId() {
        return null;
    }

    @Override
    public String getAppGiftSubject() {
        return null;
    }

    @Override
    public long getAppGiftId() {
        return 0;
    }

    @Override
    public String getAppGiftProvideType() {
        return null;
    }

    @Override
    public String getAppGiftExchangeDateRange() {
        return null;
    }

    @Override
    public StartFeedActionInfo getAppLiteAction() {
        return null;
    }

    @Override
    public String getAppLiteGiftTitle() {
        return null;
    }

    @Override
    public String getAppLiteChangelog() {
        return null;
    }

    @Override
    public String getTagline() {
        return null;
    }

    @Override
    public String getFeedDetail() {
        return null;
    }

    @Override
    public List<ApkObbInfo> getApkObbs() {
        return null;
    }

    @Override
    public UseInfo getUseInfo() {
        return null;
    }

    /**
     * Creation and publish dates are both fixed at 0, while getAppLiteEditorDate above does
     * forward to the app.
     */
    @Override
    public long getCreation() {
        return 0;
    }

    @Override
    public long getPublishDate() {
        return 0;
    }

    @Override
    public boolean isTrusted() {
        // An entry with no app reads as not trusted.
        return app != null ? app.isTrusted() : false;
    }

    /**
     * Always null, whatever app is wrapped.
     */
    @Override
    public String getAvailableInfo() {
        return null;
    }

}
