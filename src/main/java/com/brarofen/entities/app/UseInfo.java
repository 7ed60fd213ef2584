/*
 * Serializable bag of two public strings: a use rate and its accompanying text.
 */
package com.brarofen.entities.app;

import java.io.Serializable;

public class UseInfo implements Serializable {

  public String useRate;
  public String text;
}
