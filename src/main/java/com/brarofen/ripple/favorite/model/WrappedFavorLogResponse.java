/*
 * Bundles a favor-log response with its parsed FavoriteItem list and a database version number.
 */
package com.brarofen.ripple.favorite.model;

import com.brarofen.api.proto.FavorLogResponse;

import java.util.List;

public class WrappedFavorLogResponse {
  public FavorLogResponse favorLogResponse;
  public List<FavoriteItem> favoriteItemList;
  public int dbVersion;

}
