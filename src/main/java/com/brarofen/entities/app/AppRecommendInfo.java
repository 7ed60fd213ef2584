/*
 * Wraps one app summary and one recommendation reason so the pair can be used wherever the
 * app-summary interface is expected. Most getters forward to the wrapped app and return a default
 * (null, 0, false, or true for compatibility) when it is absent. The reason getters read the
 * reason object in the same guarded way. getDisplayRecReason combines the reason type, content and
 * first label with string resources from the given Context to build one line of text. Several
 * interface getters return fixed null or 0 and never consult the app.
 */
package com.brarofen.entities.app;

import android.content.Context;

import com.brarofen.entities.R;
import com.brarofen.entities.startpage.StartFeedActionInfo;

import java.io.Serializable;
import java.util.List;

public class AppRecommendInfo implements Serializable, IAppLiteInfo {
    /**
     * Reason-type codes matched in getDisplayRecReason; any other code leaves the display text
     * null.
     */
    public static final int RECOMMEND_TYPE_NONE = 0;
    public static final int RECOMMEND_TYPE_APP = 1;
    public static final int RECOMMEND_TYPE_HOT = 2;
    public static final int RECOMMEND_TYPE_FRIENDS = 3;

    /**
     * May be null, so every forwarding getter checks it first and returns a default instead of
     * throwing.
     */
    private AppLiteInfo app;
    /**
     * Supplies the reason type, content and labels; when null, the reason getters return 0 or null
     * and no display text is built.
     */
    private RecReasonLiteInfo recReason;

    public AppLiteInfo getApp() {
        return app;
    }

    @Override
    public String getAppLiteTitle() {
        return this.app != null ? this.app.getAppLiteTitle() : null;
    }

    /**
     * When no app is wrapped, the URL is dropped rather than stored on this object.
     */
    @Override
    public void setUpgradeUrl(String url) {
        if (app != null) {
            app.setUpgradeUrl(url);
        }
    }

    @Override
    public String getAppLiteIcon() {
        return this.app != null ? this.app.getAppLiteIcon() : null;
    }

    @Override
    public int getAppLiteSize() {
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

    /**
     * Not part of the interface; like setUpgradeUrl, it does nothing when the app is null.
     */
    public void setAppLitePinYin(String pinyin) {
        if (this.app != null) {
            this.app.setPinYin(pinyin);
        }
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
        return this.app != null ? this.app.getAppLiteAwardBlogTitle() : null;
    }

    public RecReasonLiteInfo getRecReason() {
        return recReason;
    }

    @Override
    public int getAppLiteRecReasonType() {
        // The default of 0 is the same value as RECOMMEND_TYPE_NONE.
        return recReason != null ? recReason.getReasonType() : 0;
    }

    @Override
    public String getAppLiteRecReasonContent() {
        return recReason != null ? recReason.getReasonContent() : null;
    }

    @Override
    public List<String> getAppLiteRecReasonLabel() {
        return recReason != null ? recReason.getLabel() : null;
    }

    /**
     * Builds text by reason type: NONE shows the content as is, APP puts the content into the
     * recommend_by format, HOT decodes the first label, FRIENDS uses a fixed string, and an
     * unknown type or a null reason returns null.
     */
    @Override
    public String getDisplayRecReason(Context context) {
        String displayString = null;
        if (recReason != null) {
            int recType = recReason.getReasonType();
            switch (recType) {
                case RECOMMEND_TYPE_NONE:
                    displayString = recReason.getReasonContent();
                    break;
                case RECOMMEND_TYPE_APP:
                    String packageName = recReason.getReasonContent();
                    // The reason content is the value substituted into the recommend_by resource
                    // string.
                    displayString = String.format(context.getString(R.string.recommend_by), packageName);
                    break;
                case RECOMMEND_TYPE_HOT:
                    // Only the first label is examined; a null or empty list, or a null first
                    // label, leaves the result null.
                    List<String> labelList = recReason.getLabel();
                    if (labelList != null && labelList.size() > 0) {
                        String labelString = labelList.get(0);
                        if (labelString != null) {
                            // The "hot" prefix is tested before any '#' parsing, so "hot#3" still
                            // yields the plain hot text.
                            if (labelString.startsWith("hot")) {
                                displayString = context.getString(R.string.recommend_hot);
                                break;
                            }
                            // label format: "<kind>#<number>"
                            int index = labelString.indexOf('#');
                            // Needs a non-empty prefix before '#' and at least one character
                            // after it; "award#5" gives 5 and "award#12" gives 12.
                            if (index > 0 && index + 1 < labelString.length()) {
                                String numString = labelString.substring(index + 1);
                                int num = -1;
                                if (numString != null) {
                                    // A non-numeric suffix such as "rating#4.5" leaves num at
                                    // -1, so nothing is shown.
                                    try {
                                        Integer integer = Integer.parseInt(numString);
                                        if (integer != null) {
                                            num = integer;
                                        }
                                    } catch (NumberFormatException e) {
                                        num = -1;
                                    }
                                }
                                // The prefix is checked only after the number parses, so "other#5"
                                // parses to 5 but matches no prefix and yields null.
                                if (num != -1) {
                                    if (labelString.startsWith("downloadChange")) {
                                        // For example, "downloadChange#7" formats 7 into the
                                        // download-change resource string.
                                        displayString = String.format(context.getString(R.string.recommend_download_change), num);
                                        break;
                                    } else if (labelString.startsWith("award")) {
                                        displayString = String.format(context.getString(R.string.recommend_award), num);
                                        break;
                                    } else if (labelString.startsWith("rating")) {
                                        // The rating branch has no break of its own; control falls
                                        // to the shared break below.
                                        displayString = String.format(context.getString(R.string.recommend_rating), num);
                                    }
                                }
                            }
                        }
                    }
                    // Ends the HOT case for every path that did not break earlier, including
                    // rating, a failed parse and a label with no usable '#'.
                    break;
                // Ignores both the reason content and the labels.
                case RECOMMEND_TYPE_FRIENDS:
                    displayString = context.getString(R.string.wan_recommend_card_content);
                    break;
            }
        }
        // Null when there is no reason, the type is unknown, or a HOT label could not be decoded.
        return displayString;
    }

    @Override
    public String getAppLiteWeeklyDownloadCountStr() {
        return this.app != null ? this.app.getAppLiteWeeklyDownloadCountStr() : null;
    }

    @Override
    public String getAppLiteBanner() {
        return app != null ? app.getAppLiteBanner() : null;
    }

    @Override
    public boolean getAppLiteExclusiveBadge() {
        return app != null ? app.getAppLiteExclusiveBadge() : false;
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
        // Returns 0 as the missing-date value when no app is wrapped.
        return app != null ? app.getAppLiteEditorDate() : 0;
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
     * Defaults to true when no app is wrapped, unlike the other boolean getters, which default to
     * false.
     */
    @Override
    public boolean getAppLiteCompatible() {
        return app != null ? app.getAppLiteCompatible() : true;
    }

    @Override
    public List<String> getAppLiteIncompatibleDetail() {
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

    @Override
    public boolean isFreeTraffic() {
        return app != null ? app.isFreeTraffic() : false;
    }

    @Override
    public List<? extends ITag> getTags() {
        return app != null ? app.getTags() : null;
    }

    @Override
    public String getAppGiftType() {
        return app != null ? app.getAppGiftType() : null;
    }

    @Override
    public String getAppGiftCdKey() {
        return app != null ? app.getAppGiftCdKey() : null;
    }

    @Override
    public String getAppGiftContent() {
        return app != null ? app.getAppGiftContent() : null;
    }

    @Override
    public String getAppGiftDirections() {
        return app != null ? app.getAppGiftDirections() : null;
    }

    /**
     * Returns null even when an app is wrapped, so extension packs are never exposed through this
     * wrapper.
     */
    @Override
    public List<ExtensionPack> getExtensionPacks() {
        return null;
    }

    @Override
    public long getAppGiftEndDateStamp() {
        return app != null ? app.getAppGiftEndDateStamp() : 0;
    }

    @Override
    public String getAppGiftCdKeyId() {
        return app != null ? app.getAppGiftCdKeyId() : null;
    }

    @Override
    public String getAppGiftSubject() {
        return app != null ? app.getAppGiftSubject() : null;
    }

    @Override
    public long getAppGiftId() {
        return app != null ? app.getAppGiftId() : 0;
    }

    @Override
    public String getAppType() {
        return app != null ? app.getAppType() : null;
    }

    /**
     * This getter and most of those after it return null or 0 without reading the app; getApkObbs
     * and isTrusted are the exceptions that still forward.
     */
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
        // Forwards to the app, unlike the fixed-value getters around it.
        return app != null ? app.getApkObbs() : null;
    }

    @Override
    public UseInfo getUseInfo() {
        return null;
    }

    /**
     * The creation and publish timestamps are both fixed at 0 here.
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
    public String getAvailableInfo() {
        return null;
    }

    @Override
    public boolean isTrusted() {
        // Reports false when no app is wrapped.
        return app != null ? app.isTrusted() : false;
    }

}
