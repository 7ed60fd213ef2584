/*
 * Groups three picture strings for a music item and can copy itself.
 */
package com.brarofen.entities.music;

import java.io.Serializable;

public class MusicPicture implements Serializable {

  private static final long serialVersionUID = -2616941304877652918L;

  /**
   * 小图
   */
  public String s;

  /**
   * 中图
   */
  public String l;

  /**
   * 大图
   */
  public String b;

  /**
   * Builds a new instance instead of calling super.clone, so no CloneNotSupportedException can
   * arise; the shared Strings are immutable, so the copy is independent.
   */
  @Override
  public MusicPicture clone() {
    MusicPicture pic = new MusicPicture();
    pic.s = s;
    pic.l = l;
    pic.b = b;
    return pic;
  }
}
