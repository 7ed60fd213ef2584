/*
 * A gzip HTTP request for a tag's apps. It reads the same tag endpoint as TagAppsInfoFetcher,
 * parses the reply the same way, and keeps only the app list from the parsed TagAppsInfo.
 */
package common;

import com.brarofen.entities.app.AppLiteInfo;
import com.brarofen.entities.app.TagAppsInfo;
import com.brarofen.rpc.http.delegate.GZipHttpDelegate;
import com.brarofen.rpc.http.exception.ContentParseException;
import com.brarofen.rpc.http.processor.Processor;

import java.util.List;

import internal.AppRequestBuilder;

/**
 * The apps filed under a tag ("game", or a sub-tag "game-Puzzle"), a page at a time.
 */
public class TagAppsRequest extends GZipHttpDelegate<AppRequestBuilder, List<AppLiteInfo>> {

  /**
   * TagAppsInfoFetcher also uses this for its request and its cache key.
   */
  static final String TAG_URL = "http://api.example/apps/v1/tag";

  public TagAppsRequest(String tag) {
    super(new AppRequestBuilder(TAG_URL).putParam("tag", tag),
        new Processor<String, List<AppLiteInfo>, ContentParseException>() {
          @Override
          public List<AppLiteInfo> process(String input) throws ContentParseException {
            return TagAppsInfoFetcher.parse(input).getApps();
          }
        });
  }
}
