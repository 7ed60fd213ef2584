package common;

import com.brarofen.entities.app.AppLiteInfo;
import com.brarofen.rpc.http.delegate.GZipHttpDelegate;

import java.util.List;

import internal.AppLiteInfoParser;
import internal.AppRequestBuilder;
import internal.ListParser;

/**
 * A list of apps the app-store API gives for a special (by its alias) at a path of its own, such
 * as "m/special_list", a page at a time.
 */
public class SpecialListRequest extends GZipHttpDelegate<AppRequestBuilder, List<AppLiteInfo>> {

  public SpecialListRequest(String alias, String path) {
    super(new AppRequestBuilder("http://api.example/apps/v1/" + path).putParam("alias", alias),
        new ListParser<AppLiteInfo>(new AppLiteInfoParser()));
  }
}
