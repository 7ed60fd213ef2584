/*
 * Turns a view into a refresh trigger that ignores its bound model. Each click posts a
 * REFRESH_TO_LOAD_NEW_FEED event with no payload on the shared EventBus, then tags the view and
 * logs a REFRESH click.
 */
package com.brarofen.ripple.presenter;

import android.view.View;

import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.nirvana.framework.ui.Presenter;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;

import de.greenrobot.event.EventBus;

public class RefreshActionPresenter extends Presenter {

  @Override
  protected void bind(Object model) {
    helper().clicked(new LoggingClickListener() {
      @Override
      public boolean doClick(View v) {
        ((EventBus) CommonDataContext.getInstance().getServiceManager(
            "event_bus")).post(new EventBusManager.Event(
            EventBusManager.Type.REFRESH_TO_LOAD_NEW_FEED, null));
        CommonDataContext.getInstance().getLogger()
            .bindViewTagTo(v, Logger.Module.UI, ViewLogPackage.Element.LIST_ITEM,
                ViewLogPackage.Action.REFRESH, null, null).logClick(v);

        // Returns false even after posting and logging, unlike the listeners in the other
        // presenters here, which return true once they act.
        return false;
      }
    });
  }

}
