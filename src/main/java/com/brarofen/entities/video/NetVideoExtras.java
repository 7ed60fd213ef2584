/*
 * Wraps type-specific extras for a video, holding only anime metadata.
 */
package com.brarofen.entities.video;

import java.io.Serializable;

public class NetVideoExtras implements Serializable {

  private static final long serialVersionUID = 2709938420876862770L;

  public AnimeExtras anime;

}
