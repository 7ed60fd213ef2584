package com.brarofen.mvc;

import android.view.View;

/**
 * Generic MVC View
 * 
 * View is rendering data of Model
 */
public interface BaseView {

  /**
   * Returns the Android view that renders this BaseView.
   */
  View getView();

}
