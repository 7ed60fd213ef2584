/*
 * Non-instantiable holder for a deprecated static method that maps a model and an action to a
 * click listener.
 */
package com.brarofen.ripple_framework.action;

import android.view.View;

import com.brarofen.api.proto.Action;
import com.brarofen.ripple_framework.model.Model;

@Deprecated
public class ActionGenerator {

  private ActionGenerator() {
  }

  public static View.OnClickListener generate(Model entity, Action action) {
    return null;
  }
}
