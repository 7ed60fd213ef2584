/*
 * Declares the favorites store: set up with a Context, then pull, add, delete, look up by id,
 * clean, sync and report changes.
 */
package com.brarofen.ripple_framework.manager;

import android.content.Context;

import com.brarofen.ripple_framework.model.Model;

public interface IFavoriteManager {
  void init(Context context);

  void pull(int limit);

  void add(Model model);

  void delete(Model model);

  boolean get(Long id);

  void clean();

  void sync();

  boolean changed();
}
