/*
 * Stores one app's values behind IAppLiteInfo. Each getter returns its field as it stands, with no
 * computing or fallback; the only defaults are the two booleans that start true. Besides the
 * nested Tag, the class holds no logic. Three methods change state after creation: setUpgradeUrl
 * overwrites downloadUrl, setPinYin sets pinyin and setIsFreeTraffic sets isFreeTraffic. For Java
 * serialization of an instance to succeed, the element and field types it holds (ApkObbInfo,
 * StartFeedActionInfo, ExtensionPack, UseInfo and Tag) must be serializable too; Tag declares
 * Serializable itself.
 */
package com.brarofen.entities.app;

import android.content.Context;

import com.brarofen.entities.startpage.StartFeedActionInfo;

import java.io.Serializable;
import java.util.List;

/**
 * An app as the server describes it in lists and cards. Each field is filled from the response
 * (a missing one stays null, 0 or false; isRealApp and compatible start true).
 */
public class AppLiteInfo implements Serializable, IAppLiteInfo {

    /** A tag as the server sends it. */
    public static class Tag implements ITag, Serializable {
        /**
         * The tag text only. Nothing in Tag sets it, so it holds whatever deserialization put
         * there, or null.
         */
        private String tag;

        @Override
        public String getTag() {
            return tag;
        }
    }

    /**
     * Getters return list fields as they are, not copies. A caller that changes a returned list
     * changes this object's list, and a list the response left out comes back as null rather than
     * empty.
     */
    private List<ApkObbInfo> apkObbs;
    private String giftCdKey;
    private String giftCdKeyId;
    private String giftContent;
    private String giftDirections;
    private long giftEndDateStamp;
    private String giftExchangeDateRange;
    private long giftId;
    private String giftProvideType;
    private String giftSubject;
    private String giftType;
    /**
     * Action attached to the entry; null when none was sent. Callers must check before using it.
     */
    private StartFeedActionInfo action;
    private boolean ad;
    private int adType;
    private String awardBlogTitle;
    private String banner;
    private String cateAlias;
    private String cateName;
    private String changelog;
    /**
     * Starts true, so an entry whose data never sets it counts as compatible. Only a value
     * explicitly set to false makes it incompatible; incompatibleDetail is kept separately and is
     * not consulted here.
     */
    private boolean compatible = true;
    private String description;
    private String detailParam;
    private String displayStatUrl;
    private String downloadCountStr;
    private String downloadUrl;
    private String editorComment;
    private long editorDate;
    private boolean exclusiveBadge;
    private String giftTitle;
    private String icon;
    private List<String> incompatibleDetail;
    private boolean isAward;
    /**
     * Like compatible, starts true instead of the language default, so a missing value reads as a
     * real app.
     */
    private boolean isRealApp = true;
    private boolean isSuperior;
    private int likesRate;
    private String md5;
    private String packageName;
    private String paidStatus;
    private String pinyin;
    private String recReasonContent;
    private List<String> recReasonLabel;
    private int recReasonType;
    /**
     * Held as an int, so it can hold at most 2147483647.
     */
    private int size;
    private String title;
    private String verified;
    private int versionCode;
    private String versionName;
    private String weeklyDownloadCountStr;
    private String appType;
    private String availableInfo;
    private long creation;
    private String detailUrl;
    private List<ExtensionPack> extensionPacks;
    private String feedDetail;
    private long publishDate;
    private String tagline;
    private UseInfo useInfo;
    private boolean isFreeTraffic;
    private boolean trusted;
    /**
     * Stored as the concrete Tag type but handed out through getTags as the interface type.
     */
    private List<Tag> tags;

    @Override
    public List<ApkObbInfo> getApkObbs() {
        return apkObbs;
    }

    @Override
    public String getAppGiftCdKey() {
        return giftCdKey;
    }

    @Override
    public String getAppGiftCdKeyId() {
        return giftCdKeyId;
    }

    @Override
    public String getAppGiftContent() {
        return giftContent;
    }

    @Override
    public String getAppGiftDirections() {
        return giftDirections;
    }

    @Override
    public long getAppGiftEndDateStamp() {
        return giftEndDateStamp;
    }

    @Override
    public String getAppGiftExchangeDateRange() {
        return giftExchangeDateRange;
    }

    @Override
    public long getAppGiftId() {
        return giftId;
    }

    @Override
    public String getAppGiftProvideType() {
        return giftProvideType;
    }

    @Override
    public String getAppGiftSubject() {
        return giftSubject;
    }

    @Override
    public String getAppGiftType() {
        return giftType;
    }

    @Override
    public StartFeedActionInfo getAppLiteAction() {
        return action;
    }

    @Override
    public boolean getAppLiteAd() {
        return ad;
    }

    @Override
    public int getAppLiteAdType() {
        return adType;
    }

    @Override
    public String getAppLiteAwardBlogTitle() {
        return awardBlogTitle;
    }

    @Override
    public String getAppLiteBanner() {
        return banner;
    }

    @Override
    public String getAppLiteCateAlias() {
        return cateAlias;
    }

    @Override
    public String getAppLiteCateName() {
        return cateName;
    }

    @Override
    public String getAppLiteChangelog() {
        return changelog;
    }

    /**
     * Returns the stored flag only; it does not look at incompatibleDetail or the device.
     */
    @Override
    public boolean getAppLiteCompatible() {
        return compatible;
    }

    @Override
    public String getAppLiteDescription() {
        return description;
    }

    @Override
    public String getAppLiteDetailParam() {
        return detailParam;
    }

    @Override
    public String getAppLiteDisplayStatUrl() {
        return displayStatUrl;
    }

    @Override
    public String getAppLiteDownloadCountStr() {
        return downloadCountStr;
    }

    @Override
    public String getAppLiteDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String getAppLiteEditorComment() {
        return editorComment;
    }

    @Override
    public long getAppLiteEditorDate() {
        return editorDate;
    }

    @Override
    public boolean getAppLiteExclusiveBadge() {
        return exclusiveBadge;
    }

    @Override
    public String getAppLiteGiftTitle() {
        return giftTitle;
    }

    @Override
    public String getAppLiteIcon() {
        return icon;
    }

    @Override
    public List<String> getAppLiteIncompatibleDetail() {
        return incompatibleDetail;
    }

    @Override
    public boolean getAppLiteIsAward() {
        return isAward;
    }

    /**
     * Defaults to true; see the field.
     */
    @Override
    public boolean getAppLiteIsRealApp() {
        return isRealApp;
    }

    @Override
    public boolean getAppLiteIsSuperior() {
        return isSuperior;
    }

    @Override
    public int getAppLiteLikesRate() {
        return likesRate;
    }

    @Override
    public String getAppLiteMd5() {
        return md5;
    }

    @Override
    public String getAppLitePackageName() {
        return packageName;
    }

    @Override
    public String getAppLitePaidStatus() {
        return paidStatus;
    }

    @Override
    public String getAppLitePinyin() {
        return pinyin;
    }

    @Override
    public String getAppLiteRecReasonContent() {
        return recReasonContent;
    }

    /**
     * The labels are kept as sent. getDisplayRecReason does not use them, nor recReasonType.
     */
    @Override
    public List<String> getAppLiteRecReasonLabel() {
        return recReasonLabel;
    }

    @Override
    public int getAppLiteRecReasonType() {
        return recReasonType;
    }

    @Override
    public int getAppLiteSize() {
        return size;
    }

    @Override
    public String getAppLiteTitle() {
        return title;
    }

    @Override
    public String getAppLiteVerified() {
        return verified;
    }

    @Override
    public int getAppLiteVersionCode() {
        return versionCode;
    }

    @Override
    public String getAppLiteVersionName() {
        return versionName;
    }

    @Override
    public String getAppLiteWeeklyDownloadCountStr() {
        return weeklyDownloadCountStr;
    }

    @Override
    public String getAppType() {
        return appType;
    }

    @Override
    public String getAvailableInfo() {
        return availableInfo;
    }

    @Override
    public long getCreation() {
        return creation;
    }

    @Override
    public String getDetailUrl() {
        return detailUrl;
    }

    @Override
    public List<ExtensionPack> getExtensionPacks() {
        return extensionPacks;
    }

    @Override
    public String getFeedDetail() {
        return feedDetail;
    }

    @Override
    public long getPublishDate() {
        return publishDate;
    }

    @Override
    public String getTagline() {
        return tagline;
    }

    @Override
    public UseInfo getUseInfo() {
        return useInfo;
    }

    @Override
    public boolean isFreeTraffic() {
        return isFreeTraffic;
    }

    @Override
    public boolean isTrusted() {
        return trusted;
    }

    /**
     * The wildcard lets the list of Tag be returned as a list of ITag without copying. Callers can
     * read from it but cannot add elements through this type.
     */
    @Override
    public List<? extends ITag> getTags() {
        return tags;
    }

    /** The reason as the server wrote it; the context isn't needed for it. */
    @Override
    public String getDisplayRecReason(Context context) {
        // Returns null when no reason content was set.
        return recReasonContent;
    }

    /** An upgradable app downloads its upgrade: the url replaces the download url. */
    @Override
    public void setUpgradeUrl(String url) {
        // After this call, getAppLiteDownloadUrl returns the new url, and the previous download
        // url is no longer kept by this object.
        this.downloadUrl = url;
    }

    /**
     * The spelling setPinYin differs from the getter getAppLitePinyin, and both use the same
     * field.
     */
    public void setPinYin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * Sets the value later read by isFreeTraffic.
     */
    public void setIsFreeTraffic(boolean isFreeTraffic) {
        this.isFreeTraffic = isFreeTraffic;
    }
}
