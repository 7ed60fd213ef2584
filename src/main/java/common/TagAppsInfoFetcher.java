/*
 * Requests the tag endpoint once for the given tag and returns its parsed TagAppsInfo as a
 * one-item page. Later pages are empty, which ends the list. TagAppsRequest shares parse() to read
 * the same endpoint's app lists.
 */
package common;

import com.brarofen.entities.app.TagAppsInfo;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.rpc.http.delegate.GZipHttpDelegate;
import com.brarofen.rpc.http.exception.ContentParseException;
import com.brarofen.rpc.http.processor.Processor;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import internal.AppRequestBuilder;

/**
 * Fetches a tag's category, with the sub-categories under it, as the one item of its page.
 */
public class TagAppsInfoFetcher extends DataFetcher<TagAppsInfo> {

  private final String tag;

  public TagAppsInfoFetcher(String tag) {
    this.tag = tag;
  }

  static TagAppsInfo parse(String input) throws ContentParseException {
    try {
      return new Gson().fromJson(input, TagAppsInfo.class);
    } catch (JsonParseException e) {
      throw new ContentParseException(e);
    }
  }

  @Override
  protected List<TagAppsInfo> loadItems(int offset, int limit) throws ExecutionException {
    // The tag info is a single object, so only the first page loads it. Any offset above zero ends
    // the list without making a request.
    if (offset > 0) {
      return Collections.emptyList();
    }
    TagAppsInfo info = RippleApplication.getInstance().getDataApi().execute(
        new GZipHttpDelegate<AppRequestBuilder, TagAppsInfo>(
            new AppRequestBuilder(TagAppsRequest.TAG_URL).putParam("tag", tag),
            new Processor<String, TagAppsInfo, ContentParseException>() {
              @Override
              public TagAppsInfo process(String input) throws ContentParseException {
                return parse(input);
              }
            }));
    return Collections.singletonList(info);
  }

  @Override
  protected String getCacheKey() {
    // The key includes the tag, so each tag's info is cached separately, and DataFetcher adds the
    // offset and limit.
    return TagAppsRequest.TAG_URL + "/" + tag;
  }
}
