/*
 * Extends BaseBannerModel with accessors for a banner's title, url, integer type, linked app and
 * special alias.
 */
package com.brarofen.entities.app;

import com.brarofen.entities.startpage.BaseBannerModel;

public interface IBannerInfo extends BaseBannerModel {

  public String getAppSpecialAlias();

  public AppLiteInfo getApp();

  public String getUrl();

  public String getTitle();

  public int getType();

}
