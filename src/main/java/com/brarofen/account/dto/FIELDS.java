/*
 * Names the field sets a request can ask for, buildable from JSON text by either Jackson version.
 */
package com.brarofen.account.dto;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum FIELDS {
  BASIC_DEVICE,
  COMPLETE_DEVICE,
  BASIC_SOCIAL,
  COMPLETE_SOCIAL,
  PRIVICY_SOCIAL,
  SIMPLE_INFO;

  @JsonCreator
  @org.codehaus.jackson.annotate.JsonCreator
  public static FIELDS forValue(String v) {
    if (v != null) {
      for (FIELDS e : FIELDS.values()) {
        if (v.equalsIgnoreCase(e.name())) {
          return e;
        }
      }
    }
    return null;
  }
}
