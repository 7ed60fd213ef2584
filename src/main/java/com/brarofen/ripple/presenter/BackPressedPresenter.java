/*
 * On click, sends a back key-up event to the hosting activity and then calls onBackPressed. The
 * view's context must be an Activity, or the cast fails.
 */
package com.brarofen.ripple.presenter;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.CommonPresenter;

public class BackPressedPresenter extends CommonPresenter {
  @Override
  protected void bind(Model model) {
    view().setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ((Activity) view().getContext()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ((Activity) view().getContext()).onBackPressed();
      }
    });
  }
}
