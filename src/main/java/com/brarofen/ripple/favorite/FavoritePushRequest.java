/*
 * Posts the locally modified favorite items to the push endpoint as a protobuf FavorLogRequest. It
 * wraps the decoded FavorLogResponse together with the pushed items and the storage db version.
 * The version is read when the body is built and carried into the parsed result, so the caller
 * reconciles storage against the same version the push used.
 */
package com.brarofen.ripple.favorite;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.squareup.wire.Wire;
import com.brarofen.api.proto.FavorLog;
import com.brarofen.api.proto.FavorLogRequest;
import com.brarofen.api.proto.FavorLogResponse;
import com.brarofen.base.log.Log;
import com.brarofen.nirvana.framework.network.ApiContext;
import com.brarofen.nirvana.framework.network.ApiRequest;
import com.brarofen.ripple.favorite.model.FavoriteItem;
import com.brarofen.ripple.favorite.model.WrappedFavorLogResponse;
import com.brarofen.ripple_framework.CommonDataContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FavoritePushRequest extends ApiRequest<WrappedFavorLogResponse> {
  private List<FavoriteItem> favoriteItemList;
  private final FavoriteStorage dataStore;
  /**
   * Set in getBody and read in parseResponse; it stays 0 until the body is built.
   */
  private int dbVersion;

  public FavoritePushRequest(List<FavoriteItem> favorLogs,
      Response.Listener<WrappedFavorLogResponse> listener, Response.ErrorListener errorListener,
      FavoriteStorage store) {
    super("http://api.reader.example/api/v1/favor/push.proto", null,
        (ApiContext) CommonDataContext.getInstance().getServiceManager("api_context"),
        listener, errorListener);
    this.favoriteItemList = favorLogs;
    this.dataStore = store;
  }

  @Override
  public int getMethod() {
    return Request.Method.POST;
  }

  @Override
  public String getBodyContentType() {
    return "application/octet-stream";
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
    // Read when the request is sent, not when it is created.
    this.dbVersion = dataStore.getDbVersion();
    List<FavorLog> favorLogList = new ArrayList<FavorLog>();
    for (FavoriteItem item : favoriteItemList) {
      // Each log asks to commit the row's next version: an item at version 3 is sent with
      // commit_version 4.
      FavorLog favorLog =
          new FavorLog.Builder().favor(item.favorite).feed_id(item.id).timestamp(item.timestamp)
              .commit_version(item.version + 1L).build();
      favorLogList.add(favorLog);
      Log.d("FAVORITE", "push favorLog = " + favorLog);
    }
    FavorLogRequest favorLogRequest =
        new FavorLogRequest.Builder().pb_version(1).log(favorLogList).build();
    return favorLogRequest.toByteArray();
  }

  @Override
  protected WrappedFavorLogResponse parseResponse(NetworkResponse response) throws IOException {
    WrappedFavorLogResponse wrappedFavorLogResponse = new WrappedFavorLogResponse();
    wrappedFavorLogResponse.favorLogResponse =
        new Wire().parseFrom(response.data, FavorLogResponse.class);
    // The pushed list itself is handed back, so the local cleanup works on exactly the items that
    // were sent.
    wrappedFavorLogResponse.favoriteItemList = favoriteItemList;
    wrappedFavorLogResponse.dbVersion = dbVersion;
    return wrappedFavorLogResponse;
  }
}
