/*
 * Serializable pair of public fields linking a package name to its app details.
 */
package com.brarofen.entities.ebook;

import com.brarofen.entities.app.AppLiteInfo;

import java.io.Serializable;

public class EbookProviderInfo implements Serializable {
    public String packageName;
    public AppLiteInfo appInfo;
}
