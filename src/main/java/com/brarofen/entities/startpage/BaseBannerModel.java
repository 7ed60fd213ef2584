/*
 * Declares the one method through which implementers supply a banner image URL.
 */
package com.brarofen.entities.startpage;

public interface BaseBannerModel {

  public abstract String getBannerImageUrl();

}
