package com.brarofen.ripple.fragment;

/**
 * A page of the home screen that is told when it comes on top.
 */
public interface IPage {

  void shown();
}
