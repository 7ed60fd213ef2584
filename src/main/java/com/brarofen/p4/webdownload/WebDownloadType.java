/*
 * Enumerates the three download kinds and keeps a static map from each kind to a factory for its
 * downloader. The service fills the map, and createWebDownloader looks up the factory for the
 * constant it is called on.
 */
package com.brarofen.p4.webdownload;

import android.content.Context;

import com.brarofen.p4.webdownload.download.WebDownloader;

import java.util.HashMap;

public enum WebDownloadType {
  MUSIC, VIDEO, WEB_PAGE,;

  /**
   * Declaration order gives MUSIC 0, VIDEO 1 and WEB_PAGE 2, so reordering the constants changes
   * these indexes.
   */
  public int getTypeIndex() {
    return ordinal();
  }

  private static final HashMap<WebDownloadType, WebDownloaderGenerator> generatorMap =
      new HashMap<WebDownloadType, WebDownloaderGenerator>();

  /**
   * Exact, case-sensitive match on the constant name. An unknown or null name returns null instead
   * of throwing as valueOf would.
   */
  public static WebDownloadType getTypeByName(String name) {
    if (MUSIC.name().equals(name)) {
      return MUSIC;
    } else if (VIDEO.name().equals(name)) {
      return VIDEO;
    } else if (WEB_PAGE.name().equals(name)) {
      return WEB_PAGE;
    }
    return null;
  }
  
  /**
   * Each case maps the constant to itself. The result is null when no generator has been
   * registered for this type.
   */
  public synchronized WebDownloader createWebDownloader(Context context) {
    WebDownloadType type = null;
    switch (this) {
      case MUSIC:
        type = MUSIC;
        break;
      case VIDEO:
        type = VIDEO;
        break;
      case WEB_PAGE:
        type = WEB_PAGE;
        break;
      default:
        break;
    }
    if (type != null) {
      WebDownloaderGenerator generator = generatorMap.get(type);
      WebDownloader downloader = null;
      if (generator != null) {
        downloader = generator.generateDownloader(context);
      }
      return downloader;
    }
    return null;
    
  }

  public static void registerDownloadGenerator(WebDownloadType type, WebDownloaderGenerator generator) {
    // A later registration for the same type replaces the earlier one.
    generatorMap.put(type, generator);
  }

  public interface WebDownloaderGenerator {
    public WebDownloader generateDownloader(Context context);
  }

}
