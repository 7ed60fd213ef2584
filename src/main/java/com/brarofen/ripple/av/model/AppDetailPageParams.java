/*
 * Carries the options for opening an app's detail page. The package name is fixed at construction,
 * and the remaining public fields are flags and data that callers set.
 */
package com.brarofen.ripple.av.model;

import com.brarofen.entities.app.AppDetailInfo;

import java.io.Serializable;

public class AppDetailPageParams implements Serializable {

  public final String packageName;

  public boolean autoDownload;

  public boolean autoUpgrade;

  public boolean isFreeTraffic;

  public boolean showOperationBarInGameRec;

  public GiftModel giftModel;

  public String detailParam;

  public AppDetailInfo appDetailInfo;

  public boolean skipAward;

  public AppDetailPageParams(String packageName) {
    this.packageName = packageName;
    // skipAward is set to false here; the other booleans take Java's default of false.
    this.skipAward = false;
    } // AppDetailPageParams()

}
