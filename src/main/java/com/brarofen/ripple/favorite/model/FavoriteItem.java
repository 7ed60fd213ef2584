/*
 * Holds one favorited entity with its id, type, timestamp and version, plus favorite and modified
 * flags, all as plain public fields.
 */
package com.brarofen.ripple.favorite.model;

import com.brarofen.api.proto.Entity;

public class FavoriteItem
{
  public Entity entity;
  public long id;
  public boolean favorite;
  public boolean modified;
  public long timestamp;
  public int type;
  public long version;

  @Override
  public String toString()
  {
    // The wrapped entity is left out of this text; only the scalar fields are printed.
    return "FavoriteItem{" +
            "id=" + id +
            ", type=" + type +
            ", timestamp=" + timestamp +
            ", version=" + version +
            ", favorite=" + favorite +
            ", modified=" + modified +
            '}';
  }
}
