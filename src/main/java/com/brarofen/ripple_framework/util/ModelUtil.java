/*
 * Formats app metadata text for display and looks up related app state. The text builders take the
 * follow count, install-count string and size from the model's AppDetail; convertToReadableSize
 * picks the size source they share. The remaining methods find a model's position in a page list
 * and fetch its upgrade or download record from the services that CommonDataContext returns.
 */
package com.brarofen.ripple_framework.util;

import android.content.Context;
import android.text.TextUtils;

import com.brarofen.api.proto.AppDetail;
import com.brarofen.appmanager.AppManager;
import com.brarofen.appmanager.LocalAppInfo;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.TextUtil;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.download.DownloadInfo;
import com.brarofen.ripple_framework.download.DownloadManager;
import com.brarofen.ripple_framework.download.DownloadUtils;
import com.brarofen.ripple_framework.model.Model;

public class ModelUtil {
  
  

  private ModelUtil() {
  }

  public static CharSequence getAppMetaString(Context context, AppDetail appDetail) {
    final String downloads= appDetail.installed_count_str;
    final String size = convertToReadableSize(appDetail);

    // If either the install count or the size is missing, nothing is shown; a size of "0" means
    // convertToReadableSize found no size.
    if ( TextUtils.isEmpty(downloads) || "0".equals(size)) return "";
    return String.format(context.getString(R.string.app_detail_meta_others), downloads, size);
  }

  public static CharSequence getAppMetaWithFollow(Context context, Model model) {
    // Convenience overload that reads the follow count from the model's own entity.
    return getAppMetaWithFollow(context, model, model.getEntity().follow_count);
  }

  
  public static CharSequence getAppMetaWithFollow(Context context, Model model,
      Long followCount) {
    final StringBuilder builder = new StringBuilder();
    final AppDetail appDetail = model.getAppDetail();
    // The follow count appears only for models that support ripple and have a non-null, non-zero
    // count.
    if (model.supportRipple() && followCount != null && followCount != 0) {
      builder.append(String.format(context.getString(R.string.app_detail_meta_follow_num),
          String.valueOf(followCount)));
    }
    final String downloads = appDetail.installed_count_str;
    // The value " - " is treated as missing, like an empty string, and is skipped.
    if (!TextUtils.isEmpty(downloads) && !" - ".equals(downloads)) {
      // A tab goes before each part except the first. For example, follow 12, installs "3k" and
      // size "5MB" give follow text, tab, install text, tab, "5MB"; with no follow count, the
      // install text comes first.
      if (builder.length() > 0) {
        builder.append("\t");
      }
      builder.append(String.format(context.getString(R.string.app_detail_meta_install_num), downloads));
    }

    final String size = convertToReadableSize(appDetail);
    if (!TextUtils.isEmpty(size) && !"0".equals(size)) {
      if (builder.length() > 0) {
        builder.append("\t");
      }
      builder.append(size);
    }

    return builder.toString();
  }

  public static String convertToReadableSize(AppDetail appDetail) {
    // The first extension pack's size wins over the first APK's byte count; "0" is the sentinel
    // when neither is present, and callers check for it.
    if (!CollectionUtils.isEmpty(appDetail.extension_pack) && appDetail.extension_pack.get(0).size != null) {
      return String.valueOf(TextUtil.formatSizeInfo(appDetail.extension_pack.get(0).size.longValue()));
    } else if (!appDetail.apk.isEmpty() && appDetail.apk.get(0).bytes_ != null) {
      return String.valueOf(TextUtil.formatSizeInfo(appDetail.apk.get(0).bytes_.intValue()));
    }
    return "0";
  }

  public static int getPositionInParent(DataList parent, Model model) {
    if (parent != null && !CollectionUtils.isEmpty(parent.getItems())) {
      // Returns -1 when the model is not in the list, and also when the parent is null or has no
      // items.
      return parent.getItems().indexOf(model);
    }
    return -1;
  }

  public static LocalAppInfo.UpgradeInfo getUpgradeInfo(Model model) {
    String packageName = model.getAppDetail().package_name;
    if (TextUtils.isEmpty(packageName)) {
      return null;
    }
    
    // Looks up the app manager under the "app" service key; returns null when the app is not
    // installed locally.
    AppManager appManager = (AppManager) CommonDataContext.getInstance().getServiceManager("app");
    LocalAppInfo localAppInfo = appManager.getAppInfo(packageName);
    if (localAppInfo != null) {
      return localAppInfo.getUpgradeInfo();
    } else {
      return null;
    }
  }
  
  public static DownloadInfo getDownloadInfo(Model model) {
    DownloadManager downloadManager = (DownloadManager) CommonDataContext.getInstance().getServiceManager("download");
    // Download records are keyed by the identity string that DownloadUtils generates from the
    // model, so the same model maps to the same record.
    return downloadManager.getDownloadInfo(DownloadUtils.generateIdentity(model));
  }
  
}
