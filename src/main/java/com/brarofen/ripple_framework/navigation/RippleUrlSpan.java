/*
 * Turns a clickable text link into in-app navigation: on click the span's URL becomes both the
 * intent and the url of an Action handed to the shared navigation service, and a null URL makes
 * the click do nothing.
 */
package com.brarofen.ripple_framework.navigation;

import android.content.Context;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.brarofen.api.proto.Action;
import com.brarofen.ripple_framework.CommonDataContext;

public class RippleUrlSpan extends URLSpan {

  public RippleUrlSpan(String url) {
    super(url);
  }

  public RippleUrlSpan(Parcel src) {
    super(src);
  }

  @Override
  public void onClick(View widget) {
    String url = getURL();
    if (url != null) {
      Context context = widget.getContext();
      Action action = new Action.Builder().intent(url).url(url).build();
      // The cast assumes the service registered as "navigation" is a BaseNavigationManager; any
      // other type throws ClassCastException.
      BaseNavigationManager navigationManager = (BaseNavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
      navigationManager.navigateToApp(context, action, context.getPackageName(), false);
    }
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    // Replaces URLSpan's drawing without calling super, so the text keeps its paint color rather
    // than the link color and only the underline is set.
    ds.setUnderlineText(true);
  }

}
