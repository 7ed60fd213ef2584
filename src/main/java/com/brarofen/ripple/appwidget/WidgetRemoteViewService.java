/*
 * Hands the widget host a factory built from the application context and the request intent, which
 * carries the widget id set in onUpdate.
 */
package com.brarofen.ripple.appwidget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WidgetRemoteViewService extends RemoteViewsService {
  
  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    return new WidgetRemoteViewsFactory(getApplicationContext(), intent);
  }

}
