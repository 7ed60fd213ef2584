package common;

import android.text.TextUtils;

import com.android.volley.Response;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.nirvana.framework.network.ApiRequest;
import com.brarofen.ripple.model.SearchList;
import com.brarofen.ripple_framework.http.Urls;

/**
 * The content search's results for one query (a SearchList on Urls.URL_SEARCH_CONTENT); it asks
 * for nothing until a query is set.
 */
public class SearchDataList extends SearchList {

  private String query;

  public SearchDataList() {
    super(Urls.URL_SEARCH_CONTENT);
  }

  public void setQuery(String query) {
    this.query = query;
    setKeyword(query);
  }

  @Override
  protected ApiRequest<HttpResponse> onCreateRequest(HttpResponse latestPage,
      Response.Listener<HttpResponse> listener, Response.ErrorListener errorListener) {
    if (TextUtils.isEmpty(query)) {
      return null;
    }
    return super.onCreateRequest(latestPage, listener, errorListener);
  }
}
