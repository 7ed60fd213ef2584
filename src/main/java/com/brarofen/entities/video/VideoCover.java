/*
 * Holds two cover strings, s and l, each with its own getter and setter.
 */
package com.brarofen.entities.video;

import java.io.Serializable;

public class VideoCover implements Serializable {

  String s;
  String l;

  public String getS() {
    return s;
  }

  public String getL() {
    return l;
  }

  public void setS(String s) {
    this.s = s;
  }

  public void setL(String l) {
    this.l = l;
  }
}
