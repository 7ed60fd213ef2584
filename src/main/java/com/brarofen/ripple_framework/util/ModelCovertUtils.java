/*
 * Converts a locally installed app record into a Model whose entity describes that app. The
 * record's size, version, md5 and optional upgrade URL go into a single ApkDetail, which is nested
 * inside AppDetail and then Detail. The entity also gets an Action whose intent is built from the
 * package name.
 */
package com.brarofen.ripple_framework.util;

import com.brarofen.api.proto.Action;
import com.brarofen.api.proto.ApkDetail;
import com.brarofen.api.proto.AppDetail;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Detail;
import com.brarofen.api.proto.DownloadUrl;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.appmanager.LocalAppInfo;
import com.brarofen.ripple_framework.model.Model;

import java.util.ArrayList;
import java.util.List;

public class ModelCovertUtils {
  private static final long DEFAULT_ID = -1L;
  private static final ContentTypeEnum.ContentType DEFAULT_TYPE = ContentTypeEnum.ContentType.APP;

  public static Model convertLocalAppInfoToModel(LocalAppInfo localAppInfo,
      TemplateTypeEnum.TemplateType templateType) {
    // The download URL stays unset when the app has no upgrade info; otherwise it is the upgrade's
    // full URL.
    DownloadUrl.Builder downloadUrl = new DownloadUrl.Builder();
    if (localAppInfo.getUpgradeInfo() != null) {
      downloadUrl.url(localAppInfo.getUpgradeInfo().getFullUrl());
    }
    // The size is cast from the record's value to int before it is stored as the byte count.
    ApkDetail apkDetail = new ApkDetail.Builder().bytes_((int) localAppInfo.getSize())
        .version_name(localAppInfo.getVersionName())
        .version_code(localAppInfo.getVersionCode())
        .md5(localAppInfo.getMD5()).download_url(downloadUrl.build()).build();
    // The list always holds exactly this one ApkDetail.
    List<ApkDetail> apks = new ArrayList<ApkDetail>();
    apks.add(apkDetail);
    AppDetail appDetail = new AppDetail.Builder().apk(apks)
        .package_name(localAppInfo.getPackageName()).build();
    Detail detail = new Detail.Builder().app_detail(appDetail).build();
    // The intent is the fixed prefix followed by the package name, so the action points at this
    // app's page.
    Action action = new Action.Builder().intent("wdj://apps/" + localAppInfo.getPackageName())
        .build();
    // Both the numeric type and content_type are set to APP; the id is -1 because the entity is
    // built locally.
    Entity entity = new Entity.Builder().id(DEFAULT_ID)
        .type(DEFAULT_TYPE.getValue())
        .title(localAppInfo.getTitle())
        .content_type(ContentTypeEnum.ContentType.APP)
        .template(templateType.getValue())
        .action(action)
        .detail(detail)
        .build();
    return new Model(entity);
  }

}
