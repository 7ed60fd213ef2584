/*
 * Shows when a followed app last updated, plus an unread marker until it is visited after that
 * update. bind renders once and subscribes to the event bus and unbind unsubscribes; follow-data
 * change events re-render only when the changed app's package equals this model's.
 */
package com.brarofen.ripple.presenter;

import android.view.View;

import com.brarofen.R;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.follow3.FollowItem;
import com.brarofen.ripple.follow3.FollowManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.util.TimeUtil;

import de.greenrobot.event.EventBus;

public class FollowVisitPresenter extends BasePresenter
{
  @Override
  protected void bind(Model model)
  {
    updateFollowText();
    ((EventBus)CommonDataContext.getInstance().getServiceManager("event_bus")).register(this);
  }

  @Override
  public void unbind()
  {
    super.unbind();
    ((EventBus)CommonDataContext.getInstance().getServiceManager("event_bus")).unregister(this);
  }

  public void onEventMainThread(EventBusManager.Event event)
  {
    if (event.type == EventBusManager.Type.FOLLOW_DATA_CHANGE)
    {
      // Events without a payload are ignored.
      EventBusManager.FollowChangedApp followChangedApp = (EventBusManager.FollowChangedApp)event.obj;
      if ((followChangedApp != null) && (model().getPackageName().equals(followChangedApp.app)))
        updateFollowText();
    }
  }

  private void updateFollowText()
  {
    FollowManager followManager = RippleApplication.getInstance().getFollowManager();
    FollowItem followItem = followManager.get(model().getPackageName());
    // A missing follow item or a zero timestamp means no known update, so the marker is hidden and
    // the time label cleared.
    if ((followItem == null) || (followItem.timestamp == 0L))
    {
      helper().id(R.id.unread).gone();
      helper().id(R.id.update_time).text("");
      return;
    }
    // The unread marker stays visible only while the item has not been visited since its last
    // update.
    helper().id(R.id.unread).visibility(followItem.wasVisitedAfterUpdate() ? View.GONE : View.VISIBLE);
    // Relative published-time text with a fixed suffix appended.
    helper().id(R.id.update_time).text(TimeUtil.getPublishedString(Long.valueOf(followItem.timestamp)) + "更新");
  }
}
