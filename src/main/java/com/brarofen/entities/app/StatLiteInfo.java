/*
 * Read-only serializable pair of preformatted weekly and total strings, held in package-private
 * fields with no setters.
 */
package com.brarofen.entities.app;

import java.io.Serializable;

public class StatLiteInfo implements Serializable {

  String weeklyStr;
  String totalStr;

  public String getTotalStr() {
    return totalStr;
  }

  public String getWeeklyStr() {
    return weeklyStr;
  }

}
