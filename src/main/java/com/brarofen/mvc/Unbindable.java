package com.brarofen.mvc;

/**
 * Remove all the listeners to avoid leaking memory
 * 
 */
public interface Unbindable {

  /**
   * remove all the listeners
   */
  void unbind();

}
