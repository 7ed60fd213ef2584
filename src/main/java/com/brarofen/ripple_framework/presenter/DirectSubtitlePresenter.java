/*
 * Puts the model's subtitle straight into the TextView, with no null-to-empty conversion.
 */
package com.brarofen.ripple_framework.presenter;

import android.widget.TextView;

import com.brarofen.ripple_framework.model.Model;

public class DirectSubtitlePresenter extends BasePresenter {

  @Override
  protected void bind(Model model) {
    ((TextView) view()).setText(model.getSubTitle());
  }
}
