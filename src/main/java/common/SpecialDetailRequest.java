/*
 * A gzip HTTP request for one special's apps. The alias is URL-encoded into the path and the extra
 * parameters are appended as given. The JSON reply is parsed with Gson into a SpecialInfo, and its
 * app list is the result.
 */
package common;

import android.net.Uri;

import com.brarofen.entities.app.AppLiteInfo;
import com.brarofen.ripple.av.model.SpecialInfo;
import com.brarofen.rpc.http.delegate.GZipHttpDelegate;
import com.brarofen.rpc.http.exception.ContentParseException;
import com.brarofen.rpc.http.processor.Processor;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

import internal.AppRequestBuilder;

/**
 * The apps of one special (by its alias), a page at a time.
 */
public class SpecialDetailRequest extends GZipHttpDelegate<AppRequestBuilder, List<AppLiteInfo>> {

  public SpecialDetailRequest(String alias, String additionalParams) {
    super(new AppRequestBuilder("http://api.example/apps/v1/special/" + Uri.encode(alias))
            .addParams(additionalParams),
        new Processor<String, List<AppLiteInfo>, ContentParseException>() {
          @Override
          public List<AppLiteInfo> process(String input) throws ContentParseException {
            try {
              SpecialInfo info = new Gson().fromJson(input, SpecialInfo.class);
              // An empty reply parses to null and so gives a null list, which ApiFetcher turns
              // into an empty page.
              return info == null ? null : info.getApps();
            } catch (JsonParseException e) {
              // Malformed JSON surfaces as a ContentParseException, the processor's declared
              // failure.
              throw new ContentParseException(e);
            }
          }
        });
  }
}
