/*
 * Serializable provider entry: open type, minimum version, provider name and an intent described
 * by public action, data, package and component strings.
 */
package com.brarofen.entities.ebook;

import java.io.Serializable;

public class EbookProviderOpenInfo implements Serializable {
  public static class OpenIntent implements Serializable{
    public String action;
    public String data;
    public String packageName;
    public String component;
  }
  public String openType;
  public String minVersion;
  public String providerName;
  public OpenIntent intent;
}
