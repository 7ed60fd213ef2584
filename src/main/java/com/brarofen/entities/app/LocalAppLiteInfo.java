/*
 * Holds a locally built app record behind the IAppLiteInfo interface; it is filled through its
 * setters and read through the interface getters. Every String field starts as an empty string and
 * every list as an empty ArrayList, so a field-backed getter returns null only if a setter was
 * given null. Interface members with no backing field here, such as the gift, feed and changelog
 * accessors, return fixed empty values: an empty string, 0, a new empty list, or null for
 * getUseInfo and getAppLiteAction. Setters keep the list references they are given and do not copy
 * them.
 */
package com.brarofen.entities.app;

import android.content.Context;

import com.brarofen.entities.startpage.StartFeedActionInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地应用轻量信息
 */
public class LocalAppLiteInfo implements Serializable, IAppLiteInfo {

    /**
     * Returned by getAppLiteTitle; the empty-string default keeps that getter non-null until
     * setTitle runs.
     */
    private String title = "";

    private String icon = "";

    /**
     * Returned unchanged by getAppLiteSize with no unit conversion; it stays 0 until setSize is
     * called.
     */
    private int size;

    private String downloadCountStr = "";

    private String downloadUrl = "";

    private String versionName = "";

    private int versionCode;

    private String packageName = "";

    private String verified = "";

    private boolean ad;

    private int adType;

    private String detailUrl = "";

    private String pinyin = "";

    private String cateAlias = "";

    private String cateName = "";

    /**
     * Defaults to true, so a record built without calling setIsRealApp reports itself as a real
     * app.
     */
    private boolean isRealApp = true;

    private String displayStatUrl = "";

    private String detailParam = "";

    private String awardBlogTitle = "";

    private int recReasonType;

    private String recReasonContent = "";

    /**
     * Empty by default; setRecReasonLabel replaces the reference, so later changes the caller
     * makes to its list show through getAppLiteRecReasonLabel.
     */
    private List<String> recReasonLabel = new ArrayList<String>();

    private String recReason = "";

    private String weeklyDownloadCountStr = "";

    private String banner = "";

    private boolean exclusiveBadge;

    private String md5 = "";

    /**
     * Backs getAppLiteEditorComment and is written by setEditorCommit.
     */
    private String editorCommit = "";

    /**
     * Returned unchanged by getAppLiteEditorDate; it is 0 until setEditorDate is called.
     */
    private long editorDate;

    private boolean isSuperior;

    /**
     * Starts true, so an entry counts as compatible unless setCompatible(false) is called;
     * incompatibleDetail is a separate field and stays empty unless it is set too.
     */
    private boolean compatible = true;

    private List<String> incompatibleDetail = new ArrayList<String>();

    private String paidStatus = "";

    private String description = "";

    private int likesRate;

    /**
     * Declared as List<ITag>, so setTags takes only that type, while getTags returns it as List<?
     * extends ITag> to match the interface.
     */
    private List<ITag> tags = new ArrayList<ITag>();

    /**
     * False by default, so isFreeTraffic reports false until setIsFreeTraffic(true) is called.
     */
    private boolean isFreeTraffic = false;

    private String type = "";

    private boolean isAward = false;

    private String appType = "";

    /**
     * Builds a new empty list on every call, so a caller that adds to it changes neither this
     * object nor the lists other callers get.
     */
    @Override
    public List<ApkObbInfo> getApkObbs() {
        return new ArrayList<ApkObbInfo>();
    }

    /**
     * Returns null, so interface callers must check for null before reading use info from a local
     * entry.
     */
    @Override
    public UseInfo getUseInfo() {
        return null;
    }

    @Override
    public String getAppLiteTitle() {
        return title;
    }

    @Override
    public String getAppLiteIcon() {
        return icon;
    }

    @Override
    public int getAppLiteSize() {
        return size;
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
    public String getAppLiteVersionName() {
        return versionName;
    }

    @Override
    public int getAppLiteVersionCode() {
        return versionCode;
    }

    @Override
    public String getAppLitePackageName() {
        return packageName;
    }

    @Override
    public String getAppLiteVerified() {
        return verified;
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
    public String getDetailUrl() {
        return detailUrl;
    }

    /**
     * Ignores the argument; no field here holds an upgrade URL, so getAppLiteDownloadUrl and
     * getDetailUrl keep their values.
     */
    @Override
    public void setUpgradeUrl(String url) {

    }

    @Override
    public String getAppLitePinyin() {
        return pinyin;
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
    public boolean getAppLiteIsRealApp() {
        return isRealApp;
    }

    @Override
    public String getAppLiteDisplayStatUrl() {
        return displayStatUrl;
    }

    @Override
    public String getAppLiteDetailParam() {
        return detailParam;
    }

    @Override
    public String getAppLiteAwardBlogTitle() {
        return awardBlogTitle;
    }

    @Override
    public int getAppLiteRecReasonType() {
        return recReasonType;
    }

    @Override
    public String getAppLiteRecReasonContent() {
        return recReasonContent;
    }

    @Override
    public List<String> getAppLiteRecReasonLabel() {
        return recReasonLabel;
    }

    /**
     * Ignores the context and returns an empty string, whatever recommendation fields have been
     * set on this object.
     */
    @Override
    public String getDisplayRecReason(Context context) {
        return "";
    }

    @Override
    public String getAppLiteWeeklyDownloadCountStr() {
        return weeklyDownloadCountStr;
    }

    @Override
    public String getAppLiteBanner() {
        return banner;
    }

    @Override
    public boolean getAppLiteExclusiveBadge() {
        return exclusiveBadge;
    }

    @Override
    public String getAppLiteMd5() {
        return md5;
    }

    @Override
    public String getAppLiteEditorComment() {
        return editorCommit;
    }

    @Override
    public long getAppLiteEditorDate() {
        return editorDate;
    }

    @Override
    public boolean getAppLiteIsAward() {
        return isAward;
    }

    @Override
    public boolean getAppLiteIsSuperior() {
        return isSuperior;
    }

    @Override
    public boolean getAppLiteCompatible() {
        return compatible;
    }

    @Override
    public List<String> getAppLiteIncompatibleDetail() {
        return incompatibleDetail;
    }

    @Override
    public String getAppLitePaidStatus() {
        return paidStatus;
    }

    @Override
    public String getAppLiteDescription() {
        return description;
    }

    @Override
    public int getAppLiteLikesRate() {
        return likesRate;
    }

    /**
     * Returns the stored list itself, not a copy, so edits a caller makes reach this object.
     */
    @Override
    public List<? extends ITag> getTags() {
        return tags;
    }

    /**
     * 是否免流量
     */
    @Override
    public boolean isFreeTraffic() {
        return isFreeTraffic;
    }

    /**
     * This and the gift accessors below return fixed values because no gift field exists here: an
     * empty string, or 0 for the gift id and end-date stamp.
     */
    @Override
    public String getAppGiftType() {
        return "";
    }

    @Override
    public String getAppGiftCdKey() {
        return "";
    }

    @Override
    public String getAppGiftContent() {
        return "";
    }

    @Override
    public String getAppGiftDirections() {
        return "";
    }

    /**
     * Like getApkObbs, this returns a fresh empty list on each call, so callers cannot change
     * shared state through it.
     */
    @Override
    public List<ExtensionPack> getExtensionPacks() {
        return new ArrayList<ExtensionPack>();
    }

    @Override
    public long getAppGiftEndDateStamp() {
        return 0;
    }

    @Override
    public String getAppGiftCdKeyId() {
        return "";
    }

    @Override
    public String getAppGiftSubject() {
        return "";
    }

    @Override
    public long getAppGiftId() {
        return 0;
    }

    @Override
    public String getAppGiftProvideType() {
        return "";
    }

    @Override
    public String getAppGiftExchangeDateRange() {
        return "";
    }

    /**
     * Returns null, so callers must handle a missing action for local entries.
     */
    @Override
    public StartFeedActionInfo getAppLiteAction() {
        return null;
    }

    @Override
    public String getAppLiteGiftTitle() {
        return "";
    }

    @Override
    public String getAppType() {
        return appType;
    }

    /**
     * Fixed empty string; there is no changelog field to set.
     */
    @Override
    public String getAppLiteChangelog() {
        return "";
    }

    /**
     * These setters store values as given with no checks; passing null to a String setter replaces
     * its empty-string default with null.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setDownloadCountStr(String downloadCountStr) {
        this.downloadCountStr = downloadCountStr;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setCateAlias(String cateAlias) {
        this.cateAlias = cateAlias;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public void setIsRealApp(boolean isRealApp) {
        this.isRealApp = isRealApp;
    }

    public void setDisplayStatUrl(String displayStatUrl) {
        this.displayStatUrl = displayStatUrl;
    }

    public void setDetailParam(String detailParam) {
        this.detailParam = detailParam;
    }

    public void setAwardBlogTitle(String awardBlogTitle) {
        this.awardBlogTitle = awardBlogTitle;
    }

    public void setRecReasonType(int recReasonType) {
        this.recReasonType = recReasonType;
    }

    public void setRecReasonContent(String recReasonContent) {
        this.recReasonContent = recReasonContent;
    }

    /**
     * Keeps the given reference; passing null replaces the empty-list default, and
     * getAppLiteRecReasonLabel then returns null.
     */
    public void setRecReasonLabel(List<String> recReasonLabel) {
        this.recReasonLabel = recReasonLabel;
    }

    public void setRecReason(String recReason) {
        this.recReason = recReason;
    }

    public void setWeeklyDownloadCountStr(String weeklyDownloadCountStr) {
        this.weeklyDownloadCountStr = weeklyDownloadCountStr;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setExclusiveBadge(boolean exclusiveBadge) {
        this.exclusiveBadge = exclusiveBadge;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setEditorCommit(String editorCommit) {
        this.editorCommit = editorCommit;
    }

    public void setEditorDate(long editorDate) {
        this.editorDate = editorDate;
    }

    public void setIsSuperior(boolean isSuperior) {
        this.isSuperior = isSuperior;
    }

    public void setCompatible(boolean compatible) {
        this.compatible = compatible;
    }

    /**
     * Keeps the given reference as is, so a null argument makes getAppLiteIncompatibleDetail
     * return null.
     */
    public void setIncompatibleDetail(List<String> incompatibleDetail) {
        this.incompatibleDetail = incompatibleDetail;
    }

    public void setPaidStatus(String paidStatus) {
        this.paidStatus = paidStatus;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLikesRate(int likesRate) {
        this.likesRate = likesRate;
    }

    /**
     * Stores the caller's list directly; getTags then returns that same instance, or null if null
     * was passed.
     */
    public void setTags(List<ITag> tags) {
        this.tags = tags;
    }

    public void setIsFreeTraffic(boolean isFreeTraffic) {
        this.isFreeTraffic = isFreeTraffic;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIsAward(boolean isAward) {
        this.isAward = isAward;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    /**
     * Returns false for every instance, whatever fields have been set.
     */
    @Override
    public boolean isTrusted() {
        return false;
    }

    /**
     * This and the feed and date accessors below return fixed empty values: an empty string, or 0
     * for the long-valued creation and publish dates.
     */
    @Override
    public String getTagline() {
        return "";
    }

    @Override
    public String getFeedDetail() {
        return "";
    }

    @Override
    public long getCreation() {
        return 0;
    }

    @Override
    public long getPublishDate() {
        return 0;
    }

    @Override
    public String getAvailableInfo() {
        return "";
    }

}
