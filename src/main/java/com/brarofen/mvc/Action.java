/*
 * Single-method command interface; EmptyAction is a no-op default.
 */
package com.brarofen.mvc;

public interface Action {

  void execute();
  
  class EmptyAction implements Action {

    @Override
    public void execute() {}
    
  }

}
