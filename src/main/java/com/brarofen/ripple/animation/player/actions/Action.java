package com.brarofen.ripple.animation.player.actions;

import android.view.View;

/**
 * A step applied to a view: init sets its starting state, animate runs it.
 */
public interface Action {

  void init(View view);

  void animate(View view);

}
