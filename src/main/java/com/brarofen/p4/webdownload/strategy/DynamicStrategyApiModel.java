package com.brarofen.p4.webdownload.strategy;

/**
 * A page's strategy as the rules server sends it: the rules (the JSON of the url rules, kept as
 * the strategy file) of a source at a version. identity is set from source after reading.
 */
class DynamicStrategyApiModel {
  public String source;
  public String version;
  public String rules;
  public transient String identity;
}
