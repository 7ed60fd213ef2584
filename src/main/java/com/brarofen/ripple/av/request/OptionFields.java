package com.brarofen.ripple.av.request;

/**
 * The fields of each app an app-store list asks the server for ("opt_fields"): a lite card, or a
 * card with what the list shows beside it.
 */
public enum OptionFields {
  LITE("lite"),
  FRIENDS("lite,friends"),
  AWARD("lite,award"),
  BANNER("lite,banner"),
  RECOMMEND("lite,recReason");

  private final String fields;

  OptionFields(String fields) {
    this.fields = fields;
  }

  public String getFields() {
    return fields;
  }
}
