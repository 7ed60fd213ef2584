/*
 * Holds two string lists, s and l, read-only here. Each stays null until same-package code or
 * reflection fills it.
 */
package com.brarofen.entities.video;

import java.io.Serializable;
import java.util.List;

public class VideoPictures implements Serializable {

  List<String> s;
  List<String> l;
  
  public List<String> getS() {
    return s;
  }

  public List<String> getL() {
    return l;
  }
}
