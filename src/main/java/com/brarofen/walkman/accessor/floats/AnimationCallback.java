package com.brarofen.walkman.accessor.floats;

/**
 * Told when an animation of a view has ended.
 */
public interface AnimationCallback {

  void onAnimationEnd();
}
