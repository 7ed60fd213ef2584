/*
 * Plain public-field item with an image, its type, title texts and two click actions, one of them
 * the default.
 */
package com.brarofen.entities.startpage;

import java.io.Serializable;

public class SectionCustomItem implements Serializable {

  private static final long serialVersionUID = 3017821202999567663L;

  public String imageUrl;
  public String imageType;
  public String title;
  public String subTitle;
  public StartFeedActionInfo defaultAction;
  public StartFeedActionInfo action;

}
